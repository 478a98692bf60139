/*
 * Static helpers: a lazily seeded random number source, an m:ss time formatter, and a gradient
 * filler that draws one-pixel lines on an MIDP Graphics.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Util2
{
    public static final int randomBelow(int upperBound)
    {
        // Seeded from the clock on first use; upperBound must be positive, and the result is the
        // remainder of the absolute value.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        return Math.abs(random.nextInt()) % upperBound;
    }

    public static final String formatTime(int totalSeconds)
    {
        // Minutes are not padded: 125 gives "2:05" and 600 gives "10:00".
        String minutes = Integer.toString(totalSeconds / 60);
        int seconds = totalSeconds % 60;
        String secondsString = seconds < 10 ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
        return minutes + ":" + secondsString;
    }

    public static final void fillGradient(Graphics gfx, boolean vertical, int x, int y, int width, int height,
                                          int topColor, int bottomColor, int perpendicularIncrement, int parallelIncrement, int fillDirection, int variance)
    {
        // Shifting left and then unsigned right by 24 isolates one 8-bit channel, so 0xFF8040
        // yields red 255, green 128 and blue 64.
        int topR = topColor << 8 >>> 24;
        int topG = topColor << 16 >>> 24;
        int topB = topColor << 24 >>> 24;
        int bottomR = bottomColor << 8 >>> 24;
        int bottomG = bottomColor << 16 >>> 24;
        int bottomB = bottomColor << 24 >>> 24;
        int lineCount = vertical ? height : width;
        int lineLength = vertical ? width : height;
        if (lineCount <= 0)
        {
            return;
        }
        for (int l = 0; l < lineCount; l++)
        {
            int r = topR;
            int g = topG;
            int b = topB;
            if (lineCount != 1)
            {
                r = topR + (bottomR - topR) * l / (lineCount - 1);
                g = topG + (bottomG - topG) * l / (lineCount - 1);
                b = topB + (bottomB - topB) * l / (lineCount - 1);
                if (variance > 0)
                {
                    int noise = randomBelow(variance * 2 + 1) - variance;
                    r += noise;
                    if (r > 255)
                    {
                        r = 255;
                    } else
                    if (r < 0)
                    {
                        r = 0;
                    }
                    g += noise;
                    if (g > 255)
                    {
                        g = 255;
                    } else
                    if (g < 0)
                    {
                        g = 0;
                    }
                    b += noise;
                    if (b > 255)
                    {
                        b = 255;
                    } else
                    if (b < 0)
                    {
                        b = 0;
                    }
                }
            }
            gfx.setColor(r << 16 | g << 8 | b);
            if (vertical)
            {
                gfx.fillRect(x + perpendicularIncrement * l, y + parallelIncrement * l, lineLength - 2 * (1 - fillDirection) * (perpendicularIncrement * l), 1);
            } else
            {
                gfx.fillRect(x + parallelIncrement * l, y + perpendicularIncrement * l, 1, lineLength - 2 * (1 - fillDirection) * (perpendicularIncrement * l));
            }
        }

    }

    public static Random random = null;
}
