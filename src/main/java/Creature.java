/*
 * Simulates one board creature whose whole behavior is chosen by type. The constructor sets size,
 * speed weight, start point and the GameScreen list it targets. update runs each frame with
 * elapsed time: it calls the inherited interactNearest and, when that reports no chase, applies a
 * wander velocity picked from a random mode. It then re-rolls modes, clamps to the board, animates
 * and moves in fixed point scaled by 512. The accepts, isNear, onInteract and onCollide overrides
 * supply per-type rules, and draw turns timers into an image. Type 1 never moves; it only drives
 * the shared bonus timer and coin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only types 0, 1, 4, 6 and 10 get sizes, targets and behavior here, while kind is 6 for every
 * type.
 */
public final class Creature extends Actor
{
    /**
     * Only type 4 code in this class changes it, so other types move vertically only through
     * clamping.
     */
    public int velocityY;
    /**
     * Wander speed chosen from mode and copied into velocityX when there is no chase; the edge
     * re-roll test in update also reads it.
     */
    public int targetVelocity;
    public int speedScale;
    /**
     * Counts step units up to 10240, then resets and gives a chance to re-roll mode.
     */
    public int idleTimer;
    /**
     * Type 0 turn countdown: +10240 for a turn to the left and -10240 for a turn to the right,
     * stepped toward zero; the walk cycle pauses while it is nonzero.
     */
    public int turnTimer;
    public int facing;
    public int mode;
    public int type;
    public int velocityX;
    /**
     * Type 6 stun, set to 28 after hitting a cannon and reduced by raw delta rather than step;
     * targets are refused while it is positive.
     */
    public int stunTimer;
    /**
     * Action timer in step units, charged to 9216 by type 0, run down from 20480 by type 6 and
     * from 10240 by type 10.
     */
    public int actionTimer;
    /**
     * Indexed [type][animIndex][direction][frame] by draw.
     */
    public static Image[][][][] images;
    /**
     * Frame count per animIndex for each type, scaled by draw's wf into a frame number.
     */
    public static final byte[] type0Frames = {2, 1, 2};
    public static final byte[] type1Frames = {2, 1, 1, 1};
    public static final byte[] type4Frames = {2};
    public static final byte[] type6Frames = {2, 1};
    public static final byte[] type10Frames = {0, 0};

    public Creature(int type)
    {
        kind = 6;
        this.type = type;
        interactCooldownLimit = 1024;
        int startX = -1;
        int startY = -1;
        // Types 0, 6 and 10 start on the floor at boardMaxY - height; a coordinate left at -1 is
        // passed to place as is.
        switch (this.type)
        {
        case 0:
            speedScale = 614;
            width = 34;
            height = 22;
            targets = GameScreen.enemies;
            startY = GameScreen.boardMaxY - height;
            break;

        case 4:
            speedScale = 768;
            width = 23;
            height = 33;
            targets = GameScreen.enemies;
            break;

        case 6:
            speedScale = 1024;
            width = 33;
            height = 27;
            targets = GameScreen.cannons;
            startY = GameScreen.boardMaxY - height;
            break;

        case 10:
            speedScale = 1024;
            width = 29;
            height = 33;
            targets = GameScreen.swimmers;
            startY = GameScreen.boardMaxY - height;
            break;

        case 1:
            width = 36;
            height = 36;
            switch (GameScreen.world)
            {
            case 0:
                startX = 15;
                startY = 95;
                break;

            case 1:
                startX = 15;
                startY = 95;
                break;

            case 2:
                startX = 15;
                startY = 95;
                break;
            }
            // The fixed point (15, 95) is shifted by boardLeft and flipped vertically: boardHeight
            // 200 and topBarHeight 20 give startY 220 - 95 = 125.
            startX -= GameScreen.boardLeft;
            startY = GameScreen.boardHeight + GameScreen.topBarHeight - startY;
            break;
        }
        place(startX, startY);
        facing = 1;
        // Starts in mode 0..9, a wider range than update's re-rolls; a mode with no case keeps the
        // previous targetVelocity.
        mode = Util2.randomBelow(10);
    }

    @Override
    public final boolean accepts(Actor target)
    {
        switch (type)
        {
        // Types 0 and 4 expect an Enemy: they skip enemy type 6 and take type 3 only once
        // GameScreen.walkers is empty.
        case 0:
        case 4:
            int enemyType = ((Enemy)target).type;
            return enemyType != 6 && (enemyType != 3 || GameScreen.walkers.size() == 0);

        case 6:
            return actionTimer == 0 && stunTimer <= 0;

        case 10:
            if (actionTimer != 0)
            {
                return false;
            }
            if (target instanceof Walker)
            {
                return false;
            } else
            {
                Swimmer swimmer = (Swimmer)target;
                return swimmer.hitTimer == 0 && swimmer.posY + swimmer.height > posY - 33;
            }
        }
        return true;
    }

    @Override
    public final boolean isNear(Actor target)
    {
        switch (type)
        {
        case 0:
        case 4:
            return super.isNear(target);

        case 6:
        case 10:
            // Horizontal test: centers closer than half this width, so width 33 gives hw 16, and a
            // 15-pixel offset passes while 16 fails. Vertical test: target bottom below posY +
            // yoff, with yoff -5 for type 6.
            int tcx = target.centerX();
            int cx = centerX();
            int hw = width / 2;
            int yoff = -5;
            if (type == 10)
            {
                // Vertical reach for type 10 grows while a cannon is selected: 3*33/6 = 16 pixels
                // normally, 4*33/6 = 22 when selected.
                yoff = GameScreen.selectedCannon == -1 ? 3 : 4;
                yoff = -(yoff * 33) / 6;
            }
            return cx < tcx + hw && cx > tcx - hw && target.posY + target.height > posY + yoff;
        }
        return false;
    }

    @Override
    public final void onInteract(Actor target, int delta)
    {
        int cx = centerX();
        int cy = centerY();
        int tcx = target.centerX();
        int tcy = target.centerY();
        switch (type)
        {
        case 0:
            // More than 12 pixels off moves at ±921, 5 to 12 pixels at ±665, and within 4 it
            // stops, so type 0 slows before settling on the target.
            if (cx > tcx + 12)
            {
                velocityX = -921;
            } else
            if (cx < tcx - 12)
            {
                velocityX = 921;
            } else
            if (cx > tcx + 4)
            {
                velocityX = -665;
            } else
            if (cx < tcx - 4)
            {
                velocityX = 665;
            } else
            {
                velocityX = 0;
            }
            return;

        case 4:
            // Type 4 steers on both axes at 1024; an axis whose centers already match keeps its
            // old velocity.
            if (cx > tcx)
            {
                velocityX = -1024;
            } else
            if (cx < tcx)
            {
                velocityX = 1024;
            }
            if (cy > tcy)
            {
                velocityY = -1024;
            } else
            if (cy < tcy)
            {
                velocityY = 1024;
            }
            return;

        case 6:
        case 10:
            // Fast horizontal run at 1792; matching centers keep the old velocityX.
            if (cx > tcx)
            {
                velocityX = -1792;
            } else
            if (cx < tcx)
            {
                velocityX = 1792;
            }
            break;
        }
    }

    @Override
    public final void update(int delta)
    {
        boolean shouldMove = false;
        // delta scaled to fixed-point movement units
        int step = (delta * 512 * 35) / 1000;
        // For delta 40, step is 40·512·35 / 1000 = 716; every timer and animPhase here counts in
        // step units except stunTimer.
        switch (type)
        {
            case 0:
                // Type 0 only chases while no cannon is selected, while type 6 only chases while
                // one is, so the two act in opposite phases.
                if (GameScreen.selectedCannon == -1)
                {
                    shouldMove = interactNearest(step);
                }
                break;

            case 4:
                shouldMove = interactNearest(step);
                break;

            case 6:
                if (stunTimer > 0)
                {
                    stunTimer -= delta;
                }
                if (GameScreen.selectedCannon != -1)
                {
                    shouldMove = interactNearest(step);
                }
                break;

            case 10:
                shouldMove = interactNearest(step);
                break;

            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            default:
                break;
        }
        switch (type)
        {
            case 0:
                // With no chase, modes 0, 1 and 2 mean stop, left at 256 or right at 256.
                if (!shouldMove)
                {
                    switch (mode)
                    {
                        case 0:
                            targetVelocity = 0;
                            break;

                        case 1:
                            targetVelocity = -256;
                            break;

                        case 2:
                            targetVelocity = 256;
                            break;
                    }
                    velocityX = targetVelocity;
                }
                if (actionTimer != 0)
                {
                    velocityX = 0;
                }
                if (GameScreen.selectedCannon != -1)
                {
                    // actionTimer charges up to 9216 while a cannon is selected and drains back to
                    // zero otherwise; draw divides it by 9217 so the frame index stays below the
                    // sequence length.
                    if (actionTimer < 9216)
                    {
                        actionTimer += step;
                        if (actionTimer > 9216)
                        {
                            actionTimer = 9216;
                        }
                    }
                } else
                if (actionTimer > 0)
                {
                    actionTimer -= step;
                    if (actionTimer < 0)
                    {
                        actionTimer = 0;
                    }
                }
                break;

            case 1:
                // Type 1 only drives shared bonus objects, and the bonus timer pauses while a
                // cannon is selected.
                if (GameScreen.bonusCoin != null)
                {
                    GameScreen.bonusCoin.update(delta);
                }
                if (GameScreen.selectedCannon == -1)
                {
                    GameScreen.bonusTimer.advance(delta);
                }
                break;

            case 4:
                if (!shouldMove)
                {
                    if (mode == 0)
                    {
                        targetVelocity = 0;
                    } else
                    if (mode == 1)
                    {
                        targetVelocity = -256;
                    } else
                    if (mode == 2)
                    {
                        targetVelocity = 256;
                    }
                    velocityX = targetVelocity;
                }
                // Type 4 flaps up only while animPhase is in 1024..2047 of its 20480 cycle,
                // pushing harder lower down. With step 716, velocityY drops 71 per frame when posY
                // is under boardHeight/4 (while above -768), 213 under boardHeight/2 (while above
                // -1024) and 237 otherwise; outside the flap it sinks by 6.
                if (animPhase >= 1024 && animPhase < 2048)
                {
                    if (posY < GameScreen.boardHeight / 4)
                    {
                        if (velocityY > -768)
                        {
                            velocityY -= (step * 51) >> 9;
                        }
                    } else
                    if (posY < GameScreen.boardHeight / 2)
                    {
                        if (velocityY > -1024)
                        {
                            velocityY -= (step * 153) >> 9;
                        }
                    } else
                    {
                        velocityY -= (step * 170) >> 9;
                    }
                } else
                {
                    velocityY += (step * 5) >> 9;
                }
                break;

            case 6:
            case 10:
                // Modes 3 and 4 move at ±512 and modes 7 and 8 at ±1280. Modes 5 and 6 stand still
                // for type 6, which plays its action there, and move at ±768 for type 10.
                if (!shouldMove)
                {
                    switch (mode)
                    {
                        case 0:
                            targetVelocity = 0;
                            break;

                        case 1:
                            targetVelocity = -256;
                            break;

                        case 2:
                            targetVelocity = 256;
                            break;

                        case 3:
                            targetVelocity = -512;
                            break;

                        case 4:
                            targetVelocity = 512;
                            break;

                        case 7:
                            targetVelocity = -1280;
                            break;

                        case 8:
                            targetVelocity = 1280;
                            break;

                        case 5:
                            if (type == 6)
                            {
                                targetVelocity = 0;
                            } else
                            {
                                targetVelocity = 768;
                            }
                            break;

                        case 6:
                            if (type == 6)
                            {
                                targetVelocity = 0;
                            } else
                            {
                                targetVelocity = -768;
                            }
                            break;
                    }
                    velocityX = targetVelocity;
                }
                // When the timer crosses below zero, type 6 in mode 5 or 6 restarts its action at
                // 20480; landing exactly on zero ends it.
                if (actionTimer > 0)
                {
                    actionTimer -= step;
                    if (actionTimer < 0)
                    {
                        if (type == 6 && (mode == 5 || mode == 6))
                        {
                            actionTimer = 20480;
                        } else
                        {
                            actionTimer = 0;
                        }
                    }
                }
                break;
        }
        if (type != 1)
        {
            interactCooldown += step;
            idleTimer += step;
            // The re-roll check runs after 10240 of idle time, or on every frame spent at the left
            // edge not heading right or at the right edge not heading left; each check has a 1 in
            // 10 chance of a new mode.
            if (idleTimer > 10240 || (posX <= 0 && targetVelocity <= 0) || (posX >= GameScreen.boardMaxX && targetVelocity >= 0))
            {
                idleTimer = 0;
                if (Util2.randomBelow(10) == 0)
                {
                    if (type == 6 || type == 10)
                    {
                        mode = Util2.randomBelow(9);
                        // Picking mode 5 or 6 starts type 6's looping action; any other pick, and
                        // every pick by type 10, clears actionTimer.
                        if (type == 6 && (mode == 5 || mode == 6))
                        {
                            actionTimer = 20480;
                        } else
                        {
                            actionTimer = 0;
                        }
                    } else
                    {
                        mode = Util2.randomBelow(3);
                    }
                }
            }
            // Hitting the right wall clamps to boardMaxX - width and, when heading right, switches
            // to mode 1 (left); the left wall clamps to 0 and switches to mode 2.
            if ((fixedX >> 9) + 1 > GameScreen.boardMaxX - width)
            {
                fixedX = GameScreen.boardMaxX - width << 9;
                if (velocityX > 0)
                {
                    mode = 1;
                }
            } else
            if (fixedX >> 9 < 0)
            {
                fixedX = 0;
                if (velocityX < 0)
                {
                    mode = 2;
                }
            }
            if ((fixedY >> 9) + 1 > GameScreen.boardMaxY - height)
            {
                fixedY = GameScreen.boardMaxY - height << 9;
            } else
            if (fixedY >> 9 < GameScreen.boardOrigin)
            {
                fixedY = GameScreen.boardOrigin << 9;
            }
            switch (type)
            {
                case 0:
                    // A reversal against facing starts a 10240 turn; facing follows velocityX at
                    // the end of this case, so each reversal starts one turn.
                    if (facing > 0 && velocityX < 0)
                    {
                        turnTimer = 10240;
                    } else
                    if (facing < 0 && velocityX > 0)
                    {
                        turnTimer = -10240;
                    }
                    if (turnTimer > 0)
                    {
                        turnTimer -= step;
                        if (turnTimer < 0)
                        {
                            turnTimer = 0;
                        }
                    } else
                    if (turnTimer < 0)
                    {
                        turnTimer += step;
                        if (turnTimer > 0)
                        {
                            turnTimer = 0;
                        }
                    }
                    if (turnTimer == 0)
                    {
                        // The walk cycle runs at half speed when |velocityX| is below 153.
                        int slowdown = velocityX < 153 && velocityX > -153 ? 2 : 1;
                        animPhase += step / slowdown;
                        if (animPhase >= 10240)
                        {
                            animPhase = 0;
                        }
                    }
                    // facing takes velocityX itself; the update is skipped while charging, so the
                    // charge keeps its facing.
                    if (velocityX != 0 && facing != 0 && actionTimer == 0)
                    {
                        facing = velocityX;
                    }
                    break;

                case 4:
                    animPhase += step;
                    if (animPhase >= 20480)
                    {
                        animPhase = 0;
                    }
                    break;

                case 6:
                case 10:
                    if (actionTimer == 0)
                    {
                        animPhase += step;
                        if (animPhase >= 10240)
                        {
                            animPhase = 0;
                        }
                    }
                    break;
            }
            // Turns velocity into fixed-point distance for this frame. speedScale 1024,
            // screenScale 512 and delta 40 give 1024·1000 / 1400 = 731, so velocityX 256 adds
            // 131072 / 731 = 179 to fixedX, about 0.35 pixel; delta must be positive.
            int speedDivisor = ((speedScale * GameScreen.screenScale) >> 9) * 1000 / (delta * 35);
            fixedX += (velocityX << 9) / speedDivisor;
            fixedY += (velocityY << 9) / speedDivisor;
            syncPosition();
        }
    }

    @Override
    public final void draw(Graphics gfx)
    {
        int frameIndex = 0;
        int wf = 0;
        int animIndex = 0;
        int direction = 0;
        byte frameCounts[] = null;
        switch (type)
        {
        case 0:
            direction = 1;
            // direction selects the mirrored image set for left-facing type 0, inverted again when
            // flags[1] is set.
            if (velocityX < 0 || (velocityX == 0 && facing < 0))
            {
                direction = 0;
            }
            if (GameScreen.flags[1])
            {
                direction = 1 - direction;
            }
            frameCounts = type0Frames;
            // Charging gives wf = actionTimer·512 / 9217, which tops out at 511; the two-frame
            // sequence shows frame 1 from actionTimer 4609.
            if (actionTimer != 0)
            {
                animIndex = 2;
                wf = (actionTimer << 9) / 9217;
            } else
            if (turnTimer != 0)
            {
                // Turns use the unmirrored set. turnTimer 10240→1 gives wf 487→0 and -10240→-1
                // gives 0→487, so the two directions run in opposite order.
                animIndex = 1;
                direction = 0;
                wf = (turnTimer + (turnTimer >= 0 ? 0 : 10240)) / 21;
                if (GameScreen.flags[1])
                {
                    wf = 511 - wf;
                }
            } else
            {
                animIndex = 0;
                wf = animPhase / 20;
            }
            break;

        case 4:
            frameCounts = type4Frames;
            animIndex = 0;
            // Phase 0..3072 advances at half rate, 3073..8192 holds at 2048, and later phases use
            // a quarter. Frame 1 of 2 therefore shows only from phase 10240: 12000 → af 3000 → wf
            // 300 → frame 1, while 2000 → af 1000 → wf 100 → frame 0.
            int af = animPhase;
            if (af <= 3072)
            {
                af /= 2;
            } else
            if (af <= 8192)
            {
                af = 2048;
            } else
            {
                af /= 4;
            }
            wf = af / 10;
            break;

        case 6:
            frameCounts = type6Frames;
            if (actionTimer > 0)
            {
                // The 20480 timer is folded so a rises from -1 to 10239 over the first half and
                // falls back to 0 over the second. wf holds at 0 below 3413, ramps through
                // 3413..6825 to 511 and holds at 511 above.
                int a = actionTimer;
                if (a >= 10240)
                {
                    a = 20480 - (a + 1);
                }
                if (a < 3413)
                {
                    animIndex = 1;
                    wf = 0;
                } else
                if (a < 6826)
                {
                    animIndex = 1;
                    wf = ((a - 3413) * 6) / 40;
                } else
                {
                    animIndex = 1;
                    wf = 511;
                }
            } else
            {
                animIndex = 0;
                wf = animPhase / 20;
            }
            break;

        case 10:
            frameCounts = type10Frames;
            if (actionTimer > 0)
            {
                animIndex = 1;
                // wf grows from 0 to 511 as the 10240 hit action drains.
                wf = (10240 - actionTimer) / 20;
            } else
            {
                animIndex = 0;
                wf = animPhase / 20;
            }
            break;

        // Type 1 frames follow the bonus timeline segment; segment 3 plays in reverse once the
        // bonus coin is shown.
        case 1:
            frameCounts = type1Frames;
            switch (GameScreen.bonusTimer.segmentIndex)
            {
                // Segments 0 and 2 repeat every 1000 units of offset, while segments 1 and 3 span
                // their whole segment once; offset 250 of 500 gives wf 256.
                case 0:
                    animIndex = 0;
                    wf = (GameScreen.bonusTimer.offset % 1000 << 9) / 1000;
                    break;

                case 1:
                    animIndex = 1;
                    wf = (GameScreen.bonusTimer.offset << 9) / GameScreen.bonusTimer.segmentLength;
                    break;

                case 2:
                    animIndex = 2;
                    wf = (GameScreen.bonusTimer.offset % 1000 << 9) / 1000;
                    break;

                case 3:
                    animIndex = 3;
                    if (GameScreen.bonusCoinShown)
                    {
                        animIndex = 1;
                        wf = ((GameScreen.bonusTimer.segmentLength - 1 - GameScreen.bonusTimer.offset) << 9) / GameScreen.bonusTimer.segmentLength;
                    } else
                    {
                        wf = (GameScreen.bonusTimer.offset << 9) / GameScreen.bonusTimer.segmentLength;
                    }
                    break;

                default:
                    animIndex = -1;
                    wf = -1;
                    break;
            }
        // Type 1 falls through to default; other types not listed leave frameCounts null.
        default:
            break;
        }
        // For animIndex 0 a count n > 1 becomes 2n - 2 (3 → 4, 2 stays 2). Then (n·wf) >> 9 with
        // wf in 0..511 picks frame 0..n-1; n 2 and wf 300 give frame 1.
        frameIndex = frameCounts[animIndex];
        if (animIndex == 0 && frameIndex > 1)
        {
            frameIndex += frameIndex - 2;
        }
        frameIndex = (frameIndex * wf) >> 9;
        // MIDP treats anchor 0 as TOP | LEFT, so posX, posY is the image's top-left corner.
        gfx.drawImage(images[type][animIndex][direction][frameIndex], posX, posY, 0);
    }

    @Override
    public final void remove()
    {
    }

    @Override
    public final void onCollide(Actor target)
    {
        // Types 0 and 4 collect the Enemy they touch.
        switch (type)
        {
        case 0:
            ((Enemy)target).collect();
            return;

        case 4:
            ((Enemy)target).collect();
            return;

        case 6:
            ((Cannon)target).damage(2);
            // After damaging the cannon, type 6 stuns itself, halts, starts its 20480 action
            // unless one is running, and drops to mode 0 so the action does not loop.
            stunTimer = 28;
            velocityX = 0;
            targetVelocity = 0;
            if (actionTimer == 0)
            {
                actionTimer = 20480;
            }
            mode = 0;
            return;

        case 10:
            ((Swimmer)target).hitTimer = 25600;
            // The swimmer's hitTimer makes type 10's accepts skip it, and this 10240 action blocks
            // new targets until it drains.
            actionTimer = 10240;
            break;
        }
    }


}
