/*
 * Measures, splits, wraps and draws text through an Object font that must be an lcdui Font.
 * tokenize splits text into words and single-character delimiter tokens. wrapText uses those
 * tokens and getTextWidth to break text greedily into lines no wider than a given width. drawText
 * renders a string with an optional one-pixel outline.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text measurement, tokenization, rendering, and word wrap helpers.
 */
public final class TextUtil
{
	public static final int getFontHeight(Object font)
	{
		return ((Font) font).getHeight();
	}

	public static final int getTextWidth(Object font, String str)
	{
		return ((Font) font).stringWidth(str);
	}

	public static final Vector tokenize(String text, String delimiters, String skipChars)
	{
		String allDelimiters = delimiters + skipChars;
		Vector tokens = new Vector();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (allDelimiters.indexOf(ch) != -1)
			{
				if (sb.length() > 0)
				{
					tokens.addElement(sb.toString());
					sb.delete(0, sb.length());
				}

				// Delimiters become one-character tokens; skip characters only end a word.
				// Example: tokenize("a  b\nc", "\t\n", " ") gives "a", "b", "\n", "c", with no
				// empty tokens for repeated spaces.
				if (delimiters.indexOf(ch) != -1)
				{
					tokens.addElement("" + ch);
				}
			}
			else
			{
				sb.append(ch);
			}
		}

		if (sb.length() > 0)
		{
			tokens.addElement(sb.toString());
		}

		return tokens;
	}

	/**
	 * 文本渲染
	 * @param fontRef 字体
	 * @param g 画布
	 * @param fillColor 填充色
	 * @param text 字符串
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param anchor flag
	 * @param outlineColor 轮廓色
	 */
	public final static void drawText(Object fontRef, Graphics g, int fillColor, String text, int x, int y, int anchor, int outlineColor)
	{
		// Any other kind of font draws nothing.
		if (fontRef instanceof Font)
		{
			g.setFont((Font) fontRef);
			if (outlineColor != -1)
			{
				g.setColor(outlineColor);
				// The outline colour is drawn at all nine offsets from -1 to 1, then the fill copy
				// is drawn over the centre. Every copy is shifted down 2 px.
				for (int ox = -1; ox < 2; ox++)
				{
					for (int oy = -1; oy < 2; oy++)
					{
						g.drawString(text, x + ox, y + 2 + oy, anchor);
					}
				}
			}

			g.setColor(fillColor);
			g.drawString(text, x, y + 2, anchor);
		}
	}

	/**
	 * Word-wrap text into lines fitting width
	 * @param fontRef 字体
	 * @param text 字符串
	 * @param maxWidth 最大宽度
	 * @return 分割后字符数组
	 */
	public final static String[] wrapText(Object fontRef, String text, int maxWidth)
	{
		Vector tokens = tokenize(text, "\t\n", " ");

		StringBuffer line = new StringBuffer();
		Vector lines = new Vector();
		int spaceWidth = getTextWidth(fontRef, " ");
		int lineWidth = 0;

		for (int i = 0; i < tokens.size(); i++)
		{
			String word = (String) tokens.elementAt(i);

			// A newline always ends the line, even an empty one.
			if (word.equals("\n"))
			{
				lines.addElement(line.toString());
				line.delete(0, line.length());
				lineWidth = 0;
			}
			else
			{
				if (word.equals("\t"))
				{
					word = "  ";
				}

				int wordWidth = getTextWidth(fontRef, word);
				// A space is counted only when the line already has text. Example: maxWidth 50,
				// space 4, words 20 wide: the first takes 20, the second 24 (total 44), and the
				// third needs 24 with 6 left, so it starts a new line.
				int neededSpace = (lineWidth == 0 ? 0 : spaceWidth) + wordWidth;

				if (maxWidth - lineWidth >= neededSpace)
				{
					if (lineWidth != 0)
					{
						line.append(' ');
					}

					line.append(word);
					lineWidth += neededSpace;
				}
				else
				{
					// A word is never split; one wider than maxWidth is put on a new line and
					// exceeds the width.
					lines.addElement(line.toString());
					line.delete(0, line.length());
					line.append(word);
					lineWidth = wordWidth;
				}
			}
		}

		// A trailing empty line is not added.
		if (line.length() > 0)
		{
			lines.addElement(line.toString());
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
