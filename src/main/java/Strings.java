/*
 * Holds the game's text table, read from the resource "/1.dat" as an int count followed by that
 * many UTF strings. load fills the table at startup, reports progress through GameCanvas's loading
 * fields and rewrites some entries once with fixed substitutions. getString serves entries from
 * the table and rereads the resource for any entry still null. formatString replaces "%U" markers
 * in the order they appear.
 */
import com.dorbezo.dorbezo.DorbeZo;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

public final class Strings
{
	public static String[] strings;

	public final static String getString(int stringIndex)
	{
		String str;
		// An index past the table returns "!" followed by the index, e.g. "!250".
		if (stringIndex < strings.length)
		{
			str = strings[stringIndex];
			if (str == null)
			{
				DataInputStream dis = null;
				try
				{
					dis = new DataInputStream(DorbeZo.getResourceAsStream("".getClass(), "/1.dat"));
					// Skips the count header and the stringIndex entries before the wanted one; if
					// reading fails, null is returned.
					dis.readInt();
					for (int i = 0; i < stringIndex; i++)
					{
						dis.readUTF();
					}
					str = dis.readUTF();
				}
				catch (IOException ex)
				{
				}
				finally
				{
					try
					{
						dis.close();
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		else
		{
			str = "!" + stringIndex;
		}
		return str;
	}

	public final static String formatWith(int stringIndex, String replacement)
	{
		return formatString(stringIndex, new String[]{replacement});
	}

	public final static String formatString(int stringIndex, String[] replacements)
	{
		String string = new String(getString(stringIndex));
		int matchIndex;
		// Each replacement fills the first "%U" still present; markers beyond the array stay, e.g.
		// "A %U B %U" with {"x"} gives "A x B %U".
		for (int i = 0; i < replacements.length; i++)
		{
			matchIndex = string.indexOf("%U");
			if (matchIndex != -1)
			{
				string = string.substring(0, matchIndex) + replacements[i] + string.substring(matchIndex + "%U".length());
			}
		}
		return string;
	}

	private static String wrapText(String text)
	{
		if (text != null)
		{
			Font font = Font.getFont(0, 0, 8);
			int charWidth = font.charWidth('M');
			int canvasWidth = MainMidlet.gameCanvas.getWidth();
			int totalWidth = font.stringWidth(text);
			int availableWidth = canvasWidth - charWidth;
			// Lines are cut by character count, treating each character as wide as 'M'. Example:
			// canvas 176 and 'M' 8 give 168 px and 21 chars per line, so a 50-char text becomes
			// three chunks (0-21, 21-42, 42-50), each prefixed by a space.
			if (totalWidth > availableWidth)
			{
				int charsPerLine = availableWidth / charWidth;
				int numLines = text.length() / charsPerLine + 1;
				String wrappedText = "";
				int line;
				for (line = 0; line < numLines - 1; line++)
				{
					wrappedText = new StringBuffer().append(wrappedText).append(" ").append(text.substring(line * charsPerLine, (line + 1) * charsPerLine)).toString();
				}
				text = new StringBuffer().append(wrappedText).append(" ").append(text.substring(line * charsPerLine)).toString();
			}
		}
		return text;
	}

	public final static void load(DataInputStream dis)
	{
		String string;
		try
		{
			int count = dis.readInt();
			strings = new String[count];
			GameCanvas.loadingTotal = count;
			for (int i = 0; i < count; i++)
			{
				// Progress goes from 0 to count-1 as entries are read, and entry 0 becomes the
				// loading title.
				GameCanvas.loadingProgress = i;
				strings[i] = string = dis.readUTF();
				if (i == 0)
				{
					GameCanvas.loadingTitle = string;
				}
			}

			String[] versionRev = new String[]{GameCanvas.readProperty("MIDlet-Version"), String.valueOf(114), "$Name:  $"};
			strings[15] = formatString(15, versionRev);
			string = new StringBuffer().append(strings[22]).append(" / ").append(strings[23]).toString();
			final int[] replacedGroups = new int[]{17, 19, 175, 129, 112};
			for (int i = 0; i < replacedGroups.length; i++)
			{
				int k = replacedGroups[i];
				// formatWith fills one marker per call, so the loop repeats until the entry has
				// none.
				while (strings[k].indexOf("%U") != -1)
				{
					strings[k] = formatWith(k, string);
				}
			}
			final String[] spareStrings = new String[]{"", ""};
			// Mode 1 fills only the URL; mode 2 also fills string 204. Otherwise both replacements
			// are empty and the markers in entry 203 disappear.
			if (MainMidlet.demoMode == 1)
			{
				if (!MainMidlet.demoUrl.equals(""))
				{
					spareStrings[0] = wrapText(MainMidlet.demoUrl);
				}
			}
			else if (MainMidlet.demoMode == 2 && !MainMidlet.demoUrl.equals(""))
			{
				spareStrings[0] = wrapText(MainMidlet.demoUrl);
				spareStrings[1] = getString(204);
			}
			strings[203] = formatString(203, spareStrings);
		}
		catch (Exception ex)
		{
		}
	}
}
