/*
 * Static drawing and formatting helpers for the canvas: bit counting, frame-sequence building,
 * image loading with a cache release, localized currency text, and clipped drawing of bars, image
 * windows and tiled rows. drawImageClipped restores the full-screen clip through resetClip when it
 * finishes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Counts unsigned right shifts until n is zero. 1 gives 0, 8 gives 3, 0 gives 0, and any
     * negative value gives 31.
     */
    public static final int highestBitIndex(int n) {
        int bits = 0;
        
        for (n >>>= 1; n != 0; n >>>= 1) {
            bits++;
        }
        
        return bits;
    }

    /**
     * With mirror on and count 3, the result has 4 entries taken from src at offset plus 0, 1, 2,
     * 1. A looping animation then plays back and forth without repeating its end frames.
     */
    public static final Image[] buildPingPong(Image[] src, int offset, int count, boolean mirror) {
        int length = mirror && count > 1 ? (count - 1) * 2 : count;
        Image[] result = new Image[length];
        
        for (int i = 0; i < length; i++) {
            result[i] = src[(i < count ? i : length - i) + offset];
        }
        
        return result;
    }

    public static final Image loadCachedImage(int id) {
        Image image = ResourceManager.getImage(id);
        ResourceManager.releaseResource(1, id & 65535);
        return image;
    }

    /**
     * 150 becomes $150 by default, or 150$ when the second property is the string true.
     */
    public static final String formatCurrency(int amount) {
        String symbol = GameCanvas.readProperty("LOCALIZE_CURRENCY_SYMBOL");
        
        if (symbol == null) {
            symbol = "$";
        }
        
        String amt = Integer.toString(amount);
        return "true".equals(GameCanvas.readProperty("LOCALIZE_CURRENCY_SYMBOL_RIGHT")) ? 
                amt + symbol : 
                symbol + amt;
    }

    public static final void resetClip(Graphics g) {
        // Subtracting the translation makes the clip cover the whole screen whatever origin is in
        // effect.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static final void drawBar(Graphics g, int centerX, int y, int w, int h, int val, int max, int color1, int color2, int borderColor, int borderThick) {
        int x = centerX - w / 2;
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
        
        if (max > 0) {
            borderThick++;
            // Example: w 50 with border 1 (raised to 2) leaves a 46-pixel span, and val 30 of max
            // 60 fills 23 of it.
            int barWidth = (w - borderThick * 2) * val / max;
            
            // With a non-negative borderThick, only a val above max reaches this clamp.
            if (barWidth > w - 1 - borderThick) {
                barWidth = w - 2 - borderThick;
            }
            
            Util2.fillGradient(g, true, x + borderThick, y + borderThick, barWidth, h - borderThick * 2, color1, color2, 0, 1, 0, 0);
        }
    }

    public static final void drawImageClipped(Graphics g, Image img, int clipX, int clipY, int clipW, int clipH, int ox, int oy) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(img, clipX - ox, clipY - oy, 0);
        resetClip(g);
    }

    public static final void drawTiledRow(Graphics g, Image img, int x, int y, int w, int offset, boolean clip) {
        if (clip) {
            g.setClip(x, y, w, img.getHeight());
        }
        
        int tileWidth = img.getWidth();
        int tileX = offset + x;
        
        do {
            // Tiles are anchored at their top right corner; they continue until one starts past
            // the right end of the row.
            g.drawImage(img, tileX, y, Graphics.TOP | Graphics.RIGHT);
            tileX += tileWidth;
        } while (tileX - tileWidth <= x + w);
    }
}
