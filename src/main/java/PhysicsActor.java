/**
 * Moves an actor on the board in fixed point, with 512 as one unit, steering it by a random mode,
 * a hit kick and pushes from other actors. Each update first lets the subclass's handleInput take
 * over steering. If it does not, the mode switch sets the speeds. Then timers advance, advanceStep
 * runs while state is 0 and no cannon is selected, the position is clamped, the turn and
 * walk-animation counters move on, and only then do the speeds move the position. onInteract
 * nudges the speeds toward another actor's center, within a limit set by pushSpeed. Vehicle's draw
 * reads horizontalSpeed, prevSpeed, turnTimer and animPhase.
 */
public abstract class PhysicsActor extends Actor {
    /**
     * Length of one walk-animation cycle in animPhase units; setLoopLength sets it and update
     * wraps animPhase to 0 on reaching it.
     */
    public int loopLength;
    public int wanderTimer;
    public int timer;
    public int cooldown;
    /**
     * Starts at +10240 after the speed turns negative and at -10240 after it turns positive, then
     * counts toward 0 by step; the walk animation is frozen while it is nonzero.
     */
    public int turnTimer;
    /**
     * Steering pattern read by update's switch; every value from 5 up shares the default case.
     */
    public int mode;
    public int threshold;
    public int leftBound;
    public int bottomPad;
    public int horizontalSpeed;
    public int verticalSpeed;
    /**
     * Side, +1 or -1, that the default mode is accelerating toward; it flips once the actor is
     * fully past the board's horizontal middle.
     */
    public int bounceDir;
    /**
     * Last nonzero horizontal speed, used to detect turns and to pick a facing while stopped.
     */
    public int prevSpeed;
    public int baseSpeed;
    public int pushSpeed;
    /**
     * While positive, replaces verticalSpeed with an upward kick that fades as it counts down; the
     * mode cases only set verticalSpeed when it is 0.
     */
    public int hitTimer;
    /**
     * Push strengths indexed like hitOffsetsX, with yForces indexed like hitOffsetsY; a subclass
     * must set arrays at least that long before onInteract runs.
     */
    public int[] xForces;
    public int[] yForces;
    /**
     * Center distances in pixels, tried from widest to narrowest by onInteract; the first index
     * that matches picks the force.
     */
    public static final byte[] hitOffsetsX = {0, 1, 3};
    public static final byte[] hitOffsetsY = {0, 2};

    public PhysicsActor() {
        this.verticalSpeed = 512 * (Util2.randomBelow(3) + 5);
        // direction is -1 or +1 for a randomBelow(2) result of 0 or 1; the speed starts at 51
        // toward it, and bounceDir points the other way.
        int direction = Util2.randomBelow(2) * 2 - 1;
        this.horizontalSpeed = 51 * direction;
        // Starting prevSpeed opposite the speed means the first update with state 0 sees a sign
        // change and starts a turn.
        this.prevSpeed = -this.horizontalSpeed;
        this.bounceDir = -direction;
        this.mode = Util2.randomBelow(10);
    }

    public final void setLoopLength(int frames) {
        // With frames > 1 the cycle holds frames + (frames - 2) slots of 10240, the same widening
        // Vehicle.draw applies to row 0; 2 frames give 20480, 3 give 40960 and 1 gives 10240.
        this.loopLength = 10240 * ((frames > 1 ? frames - 2 : 0) + frames);
    }

    @Override
    public final void update(int dt) {
        // accelScale turns speeds into per-update position deltas and shrinks as dt grows; with
        // baseSpeed 1024, screenScale 512 and dt 40 it is 1024 * 1000 / 1400 = 731. dt must be
        // nonzero or this divides by zero.
        int accelScale = (this.baseSpeed * GameScreen.screenScale >> 9) * 1000 / (dt * 35);
        // step is elapsed time at 35 ticks per second with 512 per tick: dt 40 gives 716, so the
        // 20480 pacing below is reached after 29 such updates.
        int step = dt * 512 * 35 / 1000;

        boolean cannonSelected = GameScreen.selectedCannon != -1;
        // A true return skips only the mode switch; the timers, clamping and movement below still
        // run.
        if (this.handleInput(dt, step, cannonSelected)) {
            // the subclass handled this step itself
        } else {
            switch (this.mode) {
                // Mode 0 sinks at 256 and, once per pacing period, cuts a horizontal speed above
                // 256 in magnitude by 256 toward zero; for example, 600 becomes 344 and then 88.
                case 0:
                    if (this.hitTimer == 0) {
                        this.verticalSpeed = 256;
                    }

                    // interactCooldown is the pacing clock for every mode: it grows by step each
                    // update and returns to 0 whenever a mode adjusts a speed.
                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;

                        if (this.horizontalSpeed > 0) {
                            if (this.horizontalSpeed > 256) {
                                this.horizontalSpeed -= 256;
                            }
                        } else if (this.horizontalSpeed < 0 && this.horizontalSpeed < -256) {
                            this.horizontalSpeed += 256;
                        }
                    }
                    break;
                // Modes 1 and 2 rise at 256 and move horizontalSpeed by 512 per period toward +512
                // (mode 1) or -512 (mode 2).
                case 1:
                    if (this.hitTimer == 0) {
                        this.verticalSpeed = -256;
                    }

                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;

                        if (this.horizontalSpeed > 512) {
                            this.horizontalSpeed -= 512;
                        } else if (this.horizontalSpeed < 512) {
                            this.horizontalSpeed += 512;
                        }
                    }
                    break;
                case 2:
                    if (this.hitTimer == 0) {
                        this.verticalSpeed = -256;
                    }

                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;

                        if (this.horizontalSpeed > -512) {
                            this.horizontalSpeed -= 512;
                        } else if (this.horizontalSpeed < -512) {
                            this.horizontalSpeed += 512;
                        }
                    }
                    break;
                // Modes 3 and 4 drive the horizontal speed toward -512 or +512 and the vertical
                // speed toward 1536, then drop to mode 0 once posY passes half the board height.
                case 3:
                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;
                        if (this.horizontalSpeed > -512) {
                            this.horizontalSpeed -= 512;
                        } else if (this.horizontalSpeed < -512) {
                            this.horizontalSpeed += 512;
                        }

                        if (this.verticalSpeed > 1536) {
                            this.verticalSpeed -= 512;
                        } else if (this.verticalSpeed < 1536) {
                            this.verticalSpeed += 512;
                        }
                    }

                    if (this.posY > GameScreen.boardHeight / 2) {
                        this.mode = 0;
                    }
                    break;
                case 4:
                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;
                        if (this.horizontalSpeed > 512) {
                            this.horizontalSpeed -= 512;
                        } else if (this.horizontalSpeed < 512) {
                            this.horizontalSpeed += 512;
                        }

                        if (this.verticalSpeed > 1536) {
                            this.verticalSpeed -= 512;
                        } else if (this.verticalSpeed < 1536) {
                            this.verticalSpeed += 512;
                        }
                    }

                    if (this.posY > GameScreen.boardHeight / 2) {
                        this.mode = 0;
                    }
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                default:
                    // Modes 5 to 9 rise while steering toward bounceDir's side: the speed grows by
                    // 512, or by 1024 while still moving the other way, and crossing the middle
                    // reverses bounceDir with an immediate 1024 kick back.
                    if (this.hitTimer == 0) {
                        // Near the top limit (boardOrigin), the actor rises slowly at -51
                        // instead of -256.
                        if (this.posY < GameScreen.boardOrigin + 16) {
                            this.verticalSpeed = -51;
                        } else {
                            this.verticalSpeed = -256;
                        }
                    }

                    if (this.interactCooldown >= 20480) {
                        this.interactCooldown = 0;
                        if (this.bounceDir == 1) {
                            if (this.horizontalSpeed >= 0) {
                                this.horizontalSpeed += 512;
                            } else {
                                this.horizontalSpeed += 1024;
                            }

                            if (this.posX > GameScreen.boardWidth / 2) {
                                this.bounceDir = -1;
                                this.horizontalSpeed -= 1024;
                            }
                        } else if (this.bounceDir == -1) {
                            if (this.horizontalSpeed <= 0) {
                                this.horizontalSpeed -= 512;
                            } else {
                                this.horizontalSpeed -= 1024;
                            }
                            if (this.posX + this.width < GameScreen.boardWidth / 2) {
                                this.bounceDir = 1;
                                this.horizontalSpeed += 1024;
                            }
                        }
                    }
            }
        }

        this.interactCooldown += step;
        this.wanderTimer += step;

        // Each time wanderTimer passes 10240 it restarts, and a randomBelow(10) result of 0
        // replaces the mode with randomBelow(9) + 1.
        if (this.wanderTimer > 10240) {
            this.wanderTimer = 0;
            if (Util2.randomBelow(10) == 0) {
                this.mode = Util2.randomBelow(9) + 1;
            }
        }

        // advanceStep is given step, not dt, so subclass timers count in the same units as the
        // thresholds they compare against.
        if (this.state == 0 && !cannonSelected) {
            this.advanceStep(step);
        }
        if (this.hitTimer > 0) {
            // hitTimer 10240 gives -20 * 10240 * 20 / 2500 = -1638; the kick shrinks roughly with
            // the square of hitTimer as it counts down.
            this.verticalSpeed = -20 * this.hitTimer * (this.hitTimer >> 9) / 2500;
            this.hitTimer -= step;
            if (this.hitTimer < 0) {
                this.hitTimer = 0;
            }
        }

        // Only a horizontalSpeed in 0..2047 matches. It adds downward drift equal to a
        // verticalSpeed of (4 - speed / 512) * 128: 512 when nearly still and 128 at 1536..2047.
        // Negative speeds get none.
        switch (this.horizontalSpeed >> 9) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.fixedY += 512 * (4 - (this.horizontalSpeed >> 9) << 9) / 4 / accelScale;
        }

        // Clamps x to [leftBound, boardMaxX - width - leftBound] and y to [boardOrigin,
        // boardMaxY - height - bottomPad].
        if ((this.fixedX >> 9) + 1 > GameScreen.boardMaxX - (this.width + this.leftBound)) {
            this.fixedX = GameScreen.boardMaxX - (this.width + this.leftBound) << 9;
        } else if (this.fixedX >> 9 < this.leftBound) {
            this.fixedX = this.leftBound << 9;
        }

        if ((this.fixedY >> 9) + 1 > GameScreen.boardMaxY - (this.height + this.bottomPad)) {
            this.fixedY = GameScreen.boardMaxY - (this.height + this.bottomPad) << 9;
        } else if (this.fixedY >> 9 < GameScreen.boardOrigin) {
            this.fixedY = GameScreen.boardOrigin << 9;
        }

        // Within 5 pixels of either side of boardWidth, a speed still heading outward is trimmed
        // by 51 per update while it exceeds 51.
        if (this.fixedX >> 9 > GameScreen.boardWidth - this.width - 5 && this.horizontalSpeed > 51) {
            this.horizontalSpeed -= 51;
        } else if (this.fixedX >> 9 < 5 && this.horizontalSpeed < -51) {
            this.horizontalSpeed += 51;
        }

        if (this.state == 0) {
            // A sign change against prevSpeed starts a turn, which Vehicle.draw shows as turn
            // frames while turnTimer is nonzero.
            if (this.prevSpeed > 0 && this.horizontalSpeed < 0) {
                this.turnTimer = 10240;
            } else if (this.prevSpeed < 0 && this.horizontalSpeed > 0) {
                this.turnTimer = -10240;
            }

            if (this.turnTimer > 0) {
                this.turnTimer -= step;
                if (this.turnTimer < 0) {
                    this.turnTimer = 0;
                }
            } else if (this.turnTimer < 0) {
                this.turnTimer += step;
                if (this.turnTimer > 0) {
                    this.turnTimer = 0;
                }
            }

            // The walk phase advances only with no turn running and cooldown drained. A speed
            // below 1024 in magnitude counts as 1024, so step 716 adds 1432 and a 20480 loop wraps
            // after 15 updates.
            if (this.turnTimer == 0) {
                if (this.cooldown > 0) {
                    this.cooldown -= step;
                    if (this.cooldown < 0) {
                        this.cooldown = 0;
                    }
                } else {
                    int speedCalc = this.horizontalSpeed > 0 ? this.horizontalSpeed : -this.horizontalSpeed;
                    speedCalc = speedCalc < 1024 ? 1024 : speedCalc;
                    this.animPhase = (step * speedCalc >> 9) + this.animPhase;
                    if (this.animPhase >= this.loopLength) {
                        this.animPhase = 0;
                    }
                }
            }

            // Zero speeds never overwrite prevSpeed, so it keeps the last direction of travel
            // through a stop.
            if (this.prevSpeed != this.horizontalSpeed && this.horizontalSpeed != 0 && this.prevSpeed != 0) {
                this.prevSpeed = this.horizontalSpeed;
            }
        }


        // Movement comes after the clamp, so this update's move is clamped on the next update.
        this.fixedX += 512 * this.horizontalSpeed / accelScale;
        this.fixedY += 512 * this.verticalSpeed / accelScale;

        this.syncPosition();
    }

    @Override
    public final void onInteract(Actor actor, int dx) {
        // Shallow actors push 3/2 as hard and allow one more 512 of speed: the limit is 512 *
        // (pushSpeed + 1) for them and 512 * pushSpeed otherwise.
        boolean shallow = this.isShallow();
        int forceScale = shallow ? 3 : 1;
        int forceDivisor = shallow ? 2 : 1;
        int speedLimit = 512 * (this.pushSpeed + (shallow ? 1 : 0));
        int centerX = this.centerX();
        int centerY = this.centerY();
        int actorCenterX = actor.centerX();
        int actorCenterY = actor.centerY();

        int step;
        int offset;
        // At most one push per axis, always toward the other actor's center: being right of it
        // lowers horizontalSpeed, and being left raises it. A 4-pixel gap uses xForces[2] and a
        // 2-pixel gap xForces[1]. Equal centers, or a speed already at the limit in the push
        // direction, change nothing.
        for(step = hitOffsetsX.length - 1; step >= 0; --step) {
            offset = hitOffsetsX[step];
            int force = this.xForces[step];
            if (centerX > actorCenterX + offset && this.horizontalSpeed > -speedLimit) {
                this.horizontalSpeed -= forceScale * force / forceDivisor;
                break;
            }

            if (centerX < actorCenterX - offset && this.horizontalSpeed < speedLimit) {
                this.horizontalSpeed += forceScale * force / forceDivisor;
                break;
            }
        }

        // Vertical pushes work the same way, but upward ones use 3/5 of the force and stop at 512
        // - speedLimit; for example, pushSpeed 7 (not shallow) gives a floor of -3072 and turns a
        // force of 768 into 460.
        for(step = hitOffsetsY.length - 1; step >= 0; --step) {
            offset = hitOffsetsY[step];
            int force = this.yForces[step];
            if (centerY > actorCenterY + offset && this.verticalSpeed > 512 - speedLimit) {
                this.verticalSpeed -= 3 * forceScale * force / (5 * forceDivisor);
                break;
            }

            if (centerY < actorCenterY - offset && this.verticalSpeed < speedLimit) {
                this.verticalSpeed += forceScale * force / forceDivisor;
                break;
            }
        }

    }

    /**
     * Called first in every update with update's own dt, step and cannonSelected; returning true
     * skips the mode switch.
     */
    public abstract boolean handleInput(int dt, int step, boolean cannonSelected);

    /**
     * Receives update's step, and runs only while state is 0 and no cannon is selected.
     */
    public abstract void advanceStep(int dt);
}
