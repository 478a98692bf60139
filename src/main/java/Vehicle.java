/*
 * Builds PhysicsActor vehicles whose constructor takes size, speed, timer threshold, clamp margins
 * and push tables from a type number, and whose drawing, collisions and timed actions then branch
 * on that type. PhysicsActor.update calls handleInput, through which types 2 and 11 take over
 * steering via interactNearest, and advanceStep, which runs per-type timers that spawn pickups or
 * enemies through GameScreen. draw picks a frame from the static frameImages by facing, turn timer
 * and walk phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor whose size, speed, timers and interaction targets depend on type. The kind field itself
 * is always set to 5.
 */
public final class Vehicle extends PhysicsActor {
    public static int leftMargin;
    public static Image[][][][] frameImages;
    /**
     * Read by every switch here; the constructor gives types other than 2, 3, 5, 7, 8, 9 and 11
     * only the default settings.
     */
    private int type;
    /**
     * Set to 28 after a type 2 hit and lowered by handleInput's dt each update; while it is above
     * 0, accepts refuses contacts.
     */
    private int hitCooldown;
    /**
     * Frames per image row: row 0 is the walk row with 2 frames, and row 1 is the turn row with 1.
     */
    public static final byte[] frameCounts = {2, 1, 0};
    public static final int[] xForceValues = {768, 1024, 1280};
    public static final int[] yForceValues = {512, 768};

    public Vehicle(int type) {
        super();
        int startPosY;
        this.kind = 5;
        this.baseSpeed = 1024;
        this.interactCooldownLimit = 1536;

        switch (type) {
            case 2:
                this.width = 34;
                this.height = 23;
                this.targets = GameScreen.cannons;
                this.pushSpeed = 7;
                super.xForces = xForceValues;
                this.yForces = yForceValues;
                startPosY = -1;
                break;
            case 3:
                this.width = 27;
                this.height = 33;
                // Timers run in step units of 512 per tick, so 33280 is 65 ticks between pickup
                // drops; type 5's 110592 is 216 ticks and type 7's 716800 is 1400.
                this.threshold = 33280;
                this.baseSpeed = 1536;
                // Uses leftMargin as the left clamp, so this must be set before type 3
                // vehicles are built.
                this.leftBound = leftMargin;
                // Keeps the bottom third of the board out of reach, since update clamps y to
                // boardMaxY - height - bottomPad.
                this.bottomPad = GameScreen.boardHeight / 3;
                startPosY = 25;
                break;
            case 5:
                this.width = 33;
                this.height = 26;
                this.threshold = 110592;
                startPosY = -1;
                break;
            case 7:
                this.width = 32;
                this.height = 32;
                this.threshold = 716800;
                startPosY = -1;
                break;
            case 8:
                this.baseSpeed = 2048;
                this.width = 34;
                this.height = 28;
                startPosY = -1;
                break;
            case 9:
                this.width = 33;
                this.height = 28;
                startPosY = -1;
                break;
            case 11:
                this.targets = GameScreen.reserved;
                this.width = 24;
                this.height = 34;
                this.pushSpeed = 3;
                super.xForces = Swimmer.xForcesDefault;
                this.yForces = Swimmer.yForcesDefault;
                startPosY = -1;
                break;
            default:
                startPosY = -1;
                break;
        }

        this.place(-1, startPosY);
        // Two walk frames give a 20480 loop, matching frameCounts[0].
        this.setLoopLength(2);
        this.type = type;
    }

    @Override
    public final void draw(Graphics graphics) {
        // Faces right when moving right, or when stopped after last moving right; flags[1] mirrors
        // the result.
        boolean facingRight = this.horizontalSpeed >= 0 && (this.horizontalSpeed != 0 || this.prevSpeed >= 0);
        if (GameScreen.flags[1]) {
            facingRight = !facingRight;
        }

        int direction = facingRight ? 1 : 0;
        int frameIndex = 0;
        int row = 0;
        // A turn maps turnTimer onto 0..487: negative values get 10240 added, then all are divided
        // by 21, so 5120 and -5120 both give 243. flags[1] reverses this to 511 minus the value.
        if (this.turnTimer != 0) {
            frameIndex = this.turnTimer + (this.turnTimer < 0 ? 10240 : 0);
            frameIndex /= 21;
            if (GameScreen.flags[1]) {
                frameIndex = 511 - frameIndex;
            }

            row = 1;
            direction = 0;
        } else {
            // Scales animPhase, which stays below loopLength, onto 0..511.
            frameIndex = 512 * this.animPhase / this.loopLength;
        }

        int frameCount = frameCounts[row];
        // Widens row 0 the same way setLoopLength does, so 2 frames stay 2 and 3 would become 4.
        if (row == 0 && frameCount > 1) {
            frameCount += frameCount - 2;
        }

        // Maps a 0..511 phase onto frame indices 0..frameCount-1.
        int frame = frameCount * frameIndex >> 9;
        graphics.drawImage(frameImages[this.type][row][direction][frame], this.posX, this.posY, 0);
    }

    @Override
    public final void remove() {
    }

    @Override
    public final void onCollide(Actor actor) {
        switch (this.type) {
            case 2:
                // Type 2 only has cannons as targets, so the cast relies on that list.
                ((Cannon) actor).damage(1);
                this.hitCooldown = 28;
                return;
            case 11:
                actor.resetState();
                return;
            default:
                return;
        }
    }

    @Override
    public final boolean isShallow() {
        return this.type == 11;
    }

    @Override
    public final boolean accepts(Actor actor) {
        // Only type 2 ever refuses, and only while hitCooldown is above 0.
        return this.type != 2 || this.hitCooldown <= 0;
    }

    @Override
    public final void advanceStep(int dt) {
        int spawnX;

        switch (this.type) {
            case 3:
                this.timer += dt;
                if (this.timer >= this.threshold) {
                    // Searches the swimmers from the end for one that reports isShallow; if none
                    // does, the timer goes back by dt so the check repeats on the next step.
                    int i = GameScreen.swimmers.size() - 1;
                    boolean found = false;

                    while(true) {
                        if (i >= 0) {
                            Swimmer s = (Swimmer)GameScreen.swimmers.elementAt(i);
                            if (!s.isShallow()) {
                                --i;
                                continue;
                            }

                            found = true;
                            break;
                        }
                        break;
                    }
                    if (found) {
                        // The pickup spawns 11 pixels left of the vehicle when it moves left,
                        // otherwise one pixel past its right edge, and 16 pixels below its top.
                        spawnX = super.posX + (super.horizontalSpeed < 0 ? -11 : super.width + 1);
                        GameScreen.dropPickup(spawnX, super.posY + 16, 1, true);
                        this.timer = 0;
                    } else {
                        this.timer -= dt;
                    }
                }
                break;
            case 5:
                this.timer += dt;

                // Every 216 ticks, addEnemy is called at an offset of 2 pixels across and 4 down
                // from the vehicle's corner.
                if (this.timer >= this.threshold) {
                    this.timer = 0;
                    GameScreen.addEnemy(super.posX + 2, super.posY + 4, 1, false, false);
                }
                break;
            // The timer keeps running throughout. 51200 step units (100 ticks) before the
            // threshold it calls addEnemy with 6 just above the center and sets
            // GameScreen.headerAnimating; at the threshold it clears the flag and restarts. The
            // flag is a GameScreen static shared by every type 7 vehicle.
            case 7:
                this.timer += dt;
                if (!GameScreen.headerAnimating) {
                    if (this.timer >= this.threshold - 51200) {
                        GameScreen.headerAnimating = true;
                        spawnX = super.centerX();
                        GameScreen.addEnemy(spawnX, super.posY - 2, 6, false, false);
                    }
                } else if (this.timer >= this.threshold) {
                    GameScreen.headerAnimating = false;
                    this.timer = 0;
                }
        }
    }

    @Override
    public final boolean handleInput(int dt, int scrollAmount, boolean isDragging) {
        boolean handled = false;

        switch (this.type) {
            case 2:
                if (this.hitCooldown > 0) {
                    // The cooldown drops on every update whether or not steering is taken over,
                    // and it can go below 0.
                    this.hitCooldown -= dt;
                }

                if (isDragging) {
                    handled = true;
                    this.interactNearest(scrollAmount);
                }
                break;
            case 11:
                if (GameScreen.reserved.size() != 0) {
                    handled = true;
                    this.interactNearest(scrollAmount);
                }
        }

        return handled;
    }
}
