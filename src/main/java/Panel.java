/*
 * Holds a size and a background color and paints a filled rectangle of that size; the default
 * 0xFFFFFFFF is -1 as an int, so nothing is filled until color is set nonnegative.
 */
import javax.microedition.lcdui.Graphics;

public class Panel
{
    public int color;

    public void paintBackground(Graphics g)
    {
        if (color >= 0)
        {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
    }

    public Object lookup(int x, int y)
    {
        return null;
    }

    public void tick()
    {
    }

    public void paint(Graphics g)
    {
        paintBackground(g);
    }

    public Panel(int width, int height)
    {
        this.width = width;
        this.height = height;
        color = 0xFFFFFFFF;
    }

    public Panel()
    {
        this(0, 0);
    }

    public int width;
    public int height;
}
