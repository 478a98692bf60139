/*
 * Keeps a board object's position in fixed point alongside whole-pixel copies that the centre,
 * proximity and targeting math read. Subclasses move fixedX and fixedY and call syncPosition to
 * refresh posX and posY. interactNearest ties the parts together: it picks the closest accepted
 * entry in targets, fires onInteract when the cooldown allows, and fires onCollide when isNear
 * holds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
    public Vector targets;
    public int posX;
    public int posY;
    public int width;
    public int height;
    // Position in fixed point with 9 fractional bits
    public int fixedX;
    public int fixedY;
    public int animPhase;
    public int interactCooldownLimit;
    public int depth;
    public int state;
    public int kind = -1;
    public int interactCooldown = 20480;

    public final int centerX() {
        return posX + width / 2;
    }

    public abstract void update(int delta);

    /**
     * A coordinate of -1 picks a random spot offset by 10 pixels from the edge using
     * Util2.randomBelow. Both forms are stored, so x = 5 gives fixedX = 2560.
     */
    public final void place(int x, int y) {
        if (x == -1) {
            x = Util2.randomBelow(GameScreen.boardWidth - (width + 20)) + 10;
        }
        
        if (y == -1) {
            y = Util2.randomBelow(GameScreen.boardHeight - (height + 20)) + 10;
        }
        
        fixedX = x << 9;
        fixedY = y << 9;
        posX = x;
        posY = y;
    }

    public abstract void draw(Graphics g);

    public void onCollide(Actor other) {}

    public void onInteract(Actor other, int amount) {}

    public boolean isShallow() {
        return depth <= 153600;
    }

    public final boolean interactNearest(int amount) {
        // A squared distance must be below this start value, so a target 10000 or more pixels away
        // is never chosen.
        int bestDist = 100000000;
        Actor nearest = null;
        
        int i = targets.size() - 1;
        while (i >= 0) {
            Actor target = (Actor)targets.elementAt(i);
            int cx = target.centerX();
            int cy = target.centerY();
            cx -= centerX();
            cy -= centerY();
            int dist = cx * cx + cy * cy;
            
            // The scan runs from the end and compares strictly, so on a tie the target with the
            // highest index wins.
            if (dist < bestDist && accepts(target)) {
                bestDist = dist;
                nearest = target;
            }
            i--;
        }
        
        if (nearest != null) {
            // Firing resets the cooldown to 0, so the next onInteract waits until interactCooldown
            // reaches interactCooldownLimit again.
            if (interactCooldown >= interactCooldownLimit) {
                interactCooldown = 0;
                onInteract(nearest, amount);
            }
            
            if (isNear(nearest)) {
                onCollide(nearest);
            }
        }
        
        return nearest != null;
    }

    /**
     * True when the other centre lies inside this box, shrunk on each side by the smaller of the
     * room to the board edge and size/2 - size/3. Example: width 30 at posX 100 on a 240-wide
     * board gives an inset of 5, so otherCx must fall in 105..124.
     */
    public boolean isNear(Actor other) {
        boolean r = true;
        int otherCx = other.centerX();
        int otherCy = other.centerY();
        
        int xLeft = width / 3;
        int xRight = width / 2 - xLeft;
        
        int gap = GameScreen.boardWidth - (posX + width);
        r = r && posX + (posX < xRight ? posX : xRight) <= otherCx;
        r = r && (gap < xRight ? gap : xRight) + gap < GameScreen.boardWidth - otherCx;
        
        int yLeft = height / 3;
        int yRight = height / 2 - yLeft;
        
        gap = GameScreen.boardHeight - (posY + height);
        r = r && posY + (posY < yRight ? posY : yRight) <= otherCy;
        return r && (gap < yRight ? gap : yRight) + gap < GameScreen.boardHeight - otherCy;
    }

    public final int centerY() {
        return posY + height / 2;
    }

    public abstract void remove();

    public boolean accepts(Actor other) {
        return true;
    }

    /**
     * The arithmetic shift rounds down, so negative fixed-point values floor toward the smaller
     * pixel.
     */
    public final void syncPosition() {
        posX = fixedX >> 9;
        posY = fixedY >> 9;
    }

    /**
     * Puts a reserved actor back into play by moving it to activeActors and setting depth to
     * 256000, which is 500 whole units.
     */
    public final void resetState() {
        state = 0;
        GameScreen.activeActors.addElement(this);
        GameScreen.reserved.removeElement(this);
        depth = 256000;
    }
}
