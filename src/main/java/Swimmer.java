/*
 * A swimming creature whose depth value drains each step and rises when it eats. Levels 0 to 3
 * seek falling Pickups and grow by eating; level 4 hunts untouched level-0 swimmers. Every level
 * above 0 spawns enemies on a timer. handleInput drives each step: it drains depth, sinks the
 * swimmer out when depth runs too low, pulls small swimmers toward a pending wave while the cannon
 * is selected, and otherwise calls interactNearest, which leads to onCollide. A sinking swimmer
 * sits in reserved until it reaches the floor and leaves its lists.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Swimmer extends PhysicsActor {
    public static final byte[] widths = { 17, 24, 31, 31, 35 };
    public static final byte[] heights = { 15, 21, 28, 28, 29 };
    public static final int[] xForcesDefault = { 25, 51, 512 };
    public static final int[] xForcesBoss = { 51, 102, 768 };
    public static final int[] yForcesDefault = { 256, 512 };
    public static final int[] yForcesBoss = { 256, 512 };
    /**
     * Gives the enemy type spawned by advanceStep, indexed by level; level 0 never spawns.
     */
    public static final byte[] enemyTypes = { -1, 0, 1, 3, 2 };
    public static Image[][][][][] images;

    public int level;
    public int stepsPerLevel;
    public int stepProgress;
    public Vector ownList;
    public boolean caught;

    public Swimmer(int level) {
        kind = 2;
        width = widths[level];
        height = heights[level];
        place(-1, 0);
        setLoopLength(2);
        // Starting depth is a random amount added to 400 whole units, shifted into fixed point.
        depth = (Util2.randomBelow(200) + 400) << 9;
        interactCooldownLimit = 1024;
        
        if (this.level == 4) {
            depth += 102400;
        }
        
        // baseSpeed becomes 1024, 921 or 819, which is 100, 90 or 80 percent of 1024.
        switch (Util2.randomBelow(3)) {
            case 0:
                baseSpeed = 1024;
                break;
            case 1:
                baseSpeed = 921;
                break;
            case 2:
                baseSpeed = 819;
                break;
            default:
                break;
        }
        
        // Addition binds before the shift, so the spawn threshold is (random + 150) << 9.
        threshold = Util2.randomBelow(200) + 150 << 9;
        this.level = level;
        stepsPerLevel = Util2.randomBelow(3) + 4;
        caught = false;
        
        // Small swimmers live in swimmers and eat pickups. Level 4 lives in props, targets
        // swimmers, and uses stronger horizontal forces.
        if (this.level <= 3) {
            ownList = GameScreen.swimmers;
            targets = GameScreen.pickups;
            pushSpeed = 3;
            xForces = xForcesDefault;
            yForces = yForcesDefault;
        } else if (this.level == 4) {
            ownList = GameScreen.props;
            targets = GameScreen.swimmers;
            pushSpeed = 4;
            xForces = xForcesBoss;
            yForces = yForcesBoss;
        }
        
        mode = Util2.randomBelow(2) + 3;
        verticalSpeed = 2560;
        
        if (MainMidlet.cheatsEnabled && this.level <= 3) {
            unlockForLevel();
        }
    }

    /**
     * Fires GameScreen actions for the level just reached; only levels 1 and 2 trigger anything.
     * Example: level 2 in world 1, subStage 0 fires actions 1, 2, 3 and 6.
     */
    public final void unlockForLevel() {
        int world = GameScreen.world;
        int subStage = GameScreen.subStage;
        
        if (level == 1) {
            GameScreen.triggerAction(0);
        } else if (level == 2) {
            if (world == 0) {
                if (subStage == 0) {
                    GameScreen.triggerAction(6);
                } else if (subStage == 1) {
                    GameScreen.triggerAction(1);
                } else {
                    GameScreen.triggerAction(1);
                    GameScreen.triggerAction(2);
                    GameScreen.triggerAction(3);
                }
            } else if (world == 1) {
                GameScreen.triggerAction(1);
                GameScreen.triggerAction(2);
                GameScreen.triggerAction(3);
                
                if (subStage == 0) {
                    GameScreen.triggerAction(6);
                } else {
                    GameScreen.triggerAction(4);
                }
            }
        }
    }

    @Override
    public final void draw(Graphics g) {
        if (!caught) {
            int animSet = isShallow() ? 1 : 0;
            // Faces right (1) while moving right, or while stopped after last moving right;
            // flags[1] mirrors the choice.
            int direction = horizontalSpeed >= 0 && (horizontalSpeed != 0 || prevSpeed >= 0) ? 1 : 0;
            
            if (GameScreen.flags[1]) {
                direction = 1 - direction;
            }
            
            boolean fading = state != 0;
            int animIndex;
            int totalFrames;
            int percent;
            
            // percent is the animation progress scaled to 0..511
            if (GameScreen.flags[2] | fading) {
                // Sinking maps state 1..500 onto 0..510, so the two-frame animation switches to
                // its second frame halfway through.
                percent = fading ? (state - 1 << 9) / 500 : 510;
                animIndex = 3;
                animSet = 0;
                totalFrames = 2;
            } else if (turnTimer != 0) {
                // A negative turn timer is raised by 10240 before scaling. For example, -5120
                // gives percent 243, which is frame 1 of 3.
                percent = (turnTimer + (turnTimer < 0 ? 10240 : 0)) / 21;
                
                if (GameScreen.flags[1]) {
                    percent = 511 - percent;
                }
                
                animIndex = 1;
                direction = 0;
                totalFrames = 3;
            } else if (cooldown != 0) {
                // Eating sets cooldown to 10240, which gives percent 487 and frame 1 until
                // cooldown falls below 5376.
                percent = cooldown / 21;
                totalFrames = 2;
                animIndex = 2;
            } else {
                percent = (animPhase << 9) / loopLength;
                totalFrames = 2;
                animIndex = 0;
            }
            
            int actualFrames = animIndex == 0 && totalFrames > 1 ? totalFrames + (totalFrames - 2) : totalFrames;
            int frame = actualFrames * percent >> 9;
            g.drawImage(images[level][animSet][animIndex][direction][frame], posX, posY, 0);
        }
    }

    @Override
    public final void onCollide(Actor other) {
        // Level 4 gains 900 whole units of depth per catch, capped at 1300.
        if (level == 4) {
            depth += 460800;
            
            if (depth > 665600) {
                depth = 665600;
            }
            
            // The effect appears on the side the swimmer faces, half a width from its centre.
            int offsetX = horizontalSpeed >= 0 && (horizontalSpeed != 0 || prevSpeed >= 0) ? 1 : -1;
            int centerX = posX + width / 2;
            GameScreen.addEffect((short)(centerX + offsetX * (width / 2) - 6), (short)(posY + height / 2 - 5), (short)13, (short)11, (short)3, (short)13);
        } else {
            int pickupType = ((Pickup)other).type;
            
            // Type 3 ends levels 0 and 1: the swimmer sinks out, and this early return skips the
            // cooldown set below.
            if (pickupType == 3 && (level == 0 || level == 1)) {
                if (GameScreen.stage == 4 && GameScreen.potionHints < 4 && !GameScreen.gameOver) {
                    GameScreen.showMessage(GameScreen.potionHints + 160);
                    GameScreen.potionHints++;
                }
                
                sinkOut();
                other.remove();
                GameScreen.addEffect((short)(other.posX + other.width / 2 - 6), (short)(other.posY + other.height / 2 - 6), (short)13, (short)13, (short)3, (short)14);
                return;
            }
            
            int stepGain;
            int depthCap;
            int bonus;
            int depthGain;
            
            switch (pickupType) {
                case 0:
                    depthGain = 500;
                    stepGain = 1;
                    depthCap = 800;
                    bonus = 200;
                    break;
                case 1:
                    depthCap = 1000;
                    bonus = 0;
                    depthGain = 700;
                    stepGain = 2;
                    break;
                case 2:
                    depthCap = 1400;
                    bonus = 0;
                    depthGain = 1100;
                    stepGain = 3;
                    break;
                case 3:
                    depthCap = 1400;
                    bonus = 0;
                    depthGain = 1100;
                    stepGain = 0;
                    break;
                default:
                    depthCap = 0;
                    bonus = 0;
                    depthGain = 0;
                    stepGain = 0;
                    break;
            }
            
            // Only stage 0 adds the bonus, and only type 0 has one. Example: type 1 at stage 2
            // adds 700 units, and a depth of 600 becomes 1000 after the cap. The cap also lowers a
            // depth that is already above it.
            int gain = GameScreen.stage == 0 ? bonus + depthGain : depthGain;
            depth += gain << 9;
            
            if (depth > depthCap << 9) {
                depth = depthCap << 9;
            }
            
            stepProgress += stepGain;
            
            // Eating grows only levels 0 and 1, and leftover steps are dropped when the level
            // rises.
            if (stepProgress >= stepsPerLevel && level < 2) {
                level++;
                width = widths[level];
                height = heights[level];
                unlockForLevel();
                stepProgress = 0;
            }
            
            if (pickupType == 3 && level == 2) {
                level++;
            }
        }
        
        other.remove();
        cooldown = 10240;
    }

    @Override
    public final boolean handleInput(int delta, int step, boolean cannonSelected) {
        // A positive state means sinking. state counts up to 500 while the speeds ease, horizontal
        // toward 0 and vertical toward 1280, closing step/51200 of the gap on each call.
        if (state > 0) {
            if (state < 500) {
                state += delta;
                
                if (state > 500) {
                    state = 500;
                }
            }
            
            horizontalSpeed += -horizontalSpeed * step / 51200;
            verticalSpeed += (1280 - verticalSpeed) * step / 51200;
            
            // The swimmer leaves its lists only once it is fully sunk and resting on the floor.
            if (state == 500 && posY >= GameScreen.boardMaxY - height) {
                ownList.removeElement(this);
                GameScreen.reserved.removeElement(this);
            }
            
            return true;
        }
        
        // This is the normal step. It is skipped only for level 0 and 1 swimmers while the cannon
        // is selected and a wave is pending.
        if (!cannonSelected || GameScreen.pendingWave == null || level >= 2) {
            int prevDepth = depth;
            
            if (!cannonSelected) {
                depth -= step;
            }
            
            // Stage 0 lets depth fall to -500 whole units before the swimmer sinks out; other
            // stages stop at 0.
            if (depth <= (GameScreen.stage == 0 ? -256000 : 0)) {
                if (level == 4 && GameScreen.world == 0 && GameScreen.subStage == 2 && GameScreen.starvedSwimmerHints < 3 && !GameScreen.gameOver) {
                    GameScreen.showMessage(GameScreen.starvedSwimmerHints + 164);
                    GameScreen.starvedSwimmerHints++;
                }
                
                sinkOut();
                return false;
            }
            
            // In stage 0 with two or fewer swimmers left, one warning shows as depth crosses 0 and
            // another as it crosses -200 units.
            if (!GameScreen.gameOver && GameScreen.stage == 0 && GameScreen.swimmers.size() <= 2 && depth < 0) {
                if (depth < -102400 && prevDepth >= -102400) {
                    GameScreen.showMessage(157);
                } else if (depth < 0 && prevDepth >= 0) {
                    GameScreen.showMessage(158);
                }
            }
            
            // A depth of 500 units or more blocks seeking, so a swimmer reset to 256000 waits
            // until it drains below that.
            return depth < 256000 && interactNearest(step);
        }
        
        // Pulled towards the pending wave until it is reached
        if (!caught) {
            Vehicle wave = GameScreen.pendingWave;
            int ownX = centerX();
            int ownY = centerY();
            int waveX = wave.centerX();
            int waveY = wave.centerY();
            wave.cooldown = 10240;
            
            if (hitTimer == 0) {
                verticalSpeed = 0;
            }
            
            // Moves 2*step fixed-point units on each axis toward the wave centre; caught turns
            // true once both centres are within 4 pixels.
            fixedX += (ownX > waveX ? -1 : 1) * 2 * step;
            fixedY += (ownY > waveY ? -1 : 1) * 2 * step;
            caught = ownX < waveX + 5 && ownX > waveX - 5 && ownY < waveY + 5 && ownY > waveY - 5;
        }
        
        return true;
    }

    @Override
    public final void advanceStep(int amount) {
        // The timer accumulates and, each time it reaches the threshold, spawns this level's
        // enemyTypes entry at the swimmer's centre, then restarts from 0.
        if (level > 0) {
            timer += amount;
            // While a kind-7 vehicle's flag is on, levels up to 3 spawn on a fixed 35-unit threshold.
            int currentThreshold = level <= 3 && GameScreen.headerAnimating ? 17920 : threshold;
            
            if (timer >= currentThreshold) {
                timer = 0;
                GameScreen.addEnemy(centerX(), centerY(), enemyTypes[level], false, false);
            }
        }
    }

    @Override
    public final boolean accepts(Actor other) {
        // Small swimmers accept a pickup only once its fadeTimer has reached 0.
        if (level <= 3) {
            return ((Pickup)other).fadeTimer == 0;
        }
        
        Swimmer otherSwimmer = (Swimmer)other;
        // Level 4 accepts only level-0 swimmers that are neither sinking nor caught.
        return level != 4 || otherSwimmer.level == 0 && otherSwimmer.state == 0 && !otherSwimmer.caught;
    }

    /**
     * Moves the swimmer to the reserved list and starts the sink-out count at 1.
     */
    public final void sinkOut() {
        GameScreen.activeActors.removeElement(this);
        GameScreen.reserved.addElement(this);
        state = 1;
        // Runs after the list move and the state change, so the check sees this swimmer already in
        // reserved.
        GameScreen.checkEmptyWaves();
    }

    @Override
    public final void remove() {
        ownList.removeElement(this);
        GameScreen.activeActors.removeElement(this);
    }
}
