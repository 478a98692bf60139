/*
 * A falling collectible of four types, each with its own size and frame count. It drops on each
 * update until it reaches the board floor, then waits there and removes itself. Type 3 is the
 * exception: it vanishes with an effect as it lands. fadeTimer counts down from spawn, and Swimmer
 * accepts a pickup only once that timer is 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup extends Actor {
    public static final byte[] frameCounts = { 2, 2, 2, 2 };
    public static final byte[] widths = { 9, 10, 10, 16 };
    public static final byte[] heights = { 7, 10, 7, 15 };
    public static Image[][] images;

    public int type;
    public int fadeTimer;
    public int waitTimer;
    public boolean counted;

    public Pickup(int x, int y, int kindIndex, boolean counted) {
        kind = 1;
        type = kindIndex;
        this.counted = counted;
        fixedX = x << 9;
        fixedY = y << 9;
        posX = x;
        posY = y;
        width = widths[type];
        height = heights[type];
        fadeTimer = 10240;
    }

    @Override
    public final void update(int delta) {
        // Converts time into fixed-point ticks: delta 40 gives 40*512*35/1000 = 716.
        int contribution = delta * 512 * 35 / 1000;
        
        if (fadeTimer != 0) {
            fadeTimer -= contribution;
            
            if (fadeTimer < 0) {
                fadeTimer = 0;
            }
        }
        
        animPhase += contribution;
        
        if (animPhase >= 6144) {
            animPhase = 0;
        }
        
        // Once waiting, the pickup stops falling and the timer only counts down to removal.
        if (waitTimer > 0) {
            waitTimer -= contribution;
            
            if (waitTimer <= 0) {
                remove();
            }
        } else {
            fixedY += contribution * 768 / GameScreen.screenScale;
            
            // Reached the bottom of the board
            if (fixedY >> 9 > GameScreen.boardMaxY - height) {
                if (type == 3) {
                    remove();
                    GameScreen.addEffect((short)(posX + width / 2 - 6), (short)(posY + height / 2 - 6), (short)13, (short)13, (short)3, (short)14);
                    return;
                }
                
                if (waitTimer == 0) {
                    waitTimer = 7680;
                }
                
                fixedY = GameScreen.boardMaxY - height << 9;
            }
            
            syncPosition();
        }
    }

    @Override
    public final void draw(Graphics g) {
        int fc = frameCounts[type];
        int totalFrames = fc > 1 ? fc + (fc - 2) : fc;
        // With two frames, animPhase 0..3071 shows frame 0 and 3072..6143 shows frame 1.
        int frame = totalFrames * animPhase / 6144;
        g.drawImage(images[type][frame], posX, posY, 0);
    }

    @Override
    public final void remove() {
        // An uncounted pickup decrements GameScreen.placedCount when it is removed.
        if (!counted) {
            GameScreen.placedCount--;
        }
        
        GameScreen.pickups.removeElement(this);
    }
}
