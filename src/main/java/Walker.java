/*
 * A walker actor drops in from the top with an eased fall and wanders left and right in randomly
 * chosen modes. It spends a depth budget that counts down while no cannon is selected. When depth
 * runs low it steers toward enemies through interactNearest, and eating an accepted enemy refills
 * depth. When depth runs out it moves from activeActors to reserved and plays a 2000 ms drowning
 * bob, after which it leaves the walkers and reserved lists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker extends Actor {

	public static final byte[] frameCounts = new byte[] { 2, 2 };
	public int idleTimer;
	public int speedX;
	public int moveMode;
	public int dropTimer;

	public static int baseRow;
	public static Image[][][] frames;

	public int speed;

	public Walker() {
		super();
		kind = 3;
		interactCooldownLimit = 2560;
		width = 24;
		height = 30;
		// Random column within the board width.
		posX = Util2.randomBelow(GameScreen.boardWidth - width);
		fixedX = posX << 9;
		fixedY = posY << 9;
		// Two speed classes, 1382 or 1280, with equal odds.
		speed = Util2.randomBelow(2) == 0 ? 1382 : 1280;
		// Depth budget between 900 and 1099 in fixed point, drained by ticks.
		depth = (Util2.randomBelow(200) + 900) << 9;
		// Values 0 to 9; 9 matches no case in update, so speedX keeps its value until a new mode
		// is drawn, and redraws only give 0 to 8.
		moveMode = Util2.randomBelow(10);
		// 23040 ticks, about 1.3 s, for the entry fall.
		dropTimer = 23040;
		targets = GameScreen.enemies;
	}

	@Override
	public final void update(int dt) {
		int ticks = 512 * 35 * dt / 1000;
		// Once state is positive it runs from 1 to 2000 over dt milliseconds, then the walker
		// leaves the walkers and reserved lists and state stays at 2000.
		if (state > 0) {
			if (state < 2000) {
				state += dt;
				if (state >= 2000) {
					GameScreen.walkers.removeElement(this);
					GameScreen.reserved.removeElement(this);
					state = 2000;
				} else {
					// Speed decays each frame by ticks/5120 of itself.
					speedX += (-speedX * ticks) / 5120;
					// The bob offset rises from 0 to 10 px over the first second and falls back
					// over the second; fixedY becomes (baseRow - offset) in fixed point.
					int bobPhase = state < 1000 ? state * 10 / 1000 : (2000 - state) * 10 / 1000;
					fixedY = baseRow - bobPhase << 9;
				}
			}
		} else {
			// Depth only counts down while no cannon is selected.
			if (GameScreen.selectedCannon == -1) depth -= ticks;

			boolean hasInteraction = false;
			if (depth <= 0) {
				GameScreen.activeActors.removeElement(this);
				GameScreen.reserved.addElement(this);
				state = 1;
				if (GameScreen.world == 1 && GameScreen.subStage == 1 && GameScreen.starvedWalkerHints < 3 && !GameScreen.gameOver) {
					GameScreen.showMessage(GameScreen.starvedWalkerHints + 167);
					GameScreen.starvedWalkerHints++;
				}
				GameScreen.checkEmptyWaves();
			} else if (depth < 450 << 10) {
				hasInteraction = interactNearest(ticks);
			}

			if (!hasInteraction) {
				// Modes 0-2 stand still; 3-8 walk left or right at 1, 0.5 or 2.5 in fixed-point
				// units.
				switch (moveMode) {
					case 0:
					case 1:
					case 2:
						speedX = 0;
						break;
					case 3:
						speedX = -512;
						break;
					case 4:
						speedX = 512;
						break;
					case 5:
						speedX = -256;
						break;
					case 6:
						speedX = 256;
						break;
					case 7:
						speedX = -1280;
						break;
					case 8:
						speedX = 1280;
						break;
				}
			}
			interactCooldown += ticks;
			idleTimer += ticks;
			// Every 10240 ticks, or at a board edge, there is a one-in-ten chance of a new mode
			// from 0 to 8.
			if (idleTimer > 5120 * 2 | posX <= 0 | posX >= GameScreen.boardMaxX - width) {
				idleTimer = 0;
				if (Util2.randomBelow(10) == 0) {
					moveMode = Util2.randomBelow(9);
				}
			}
			if (dropTimer > 0) {
				dropTimer -= ticks;
				if (dropTimer < 0) {
					dropTimer = 0;
					fixedY = GameScreen.boardHeight - height << 9;
				} else {
					// eased fall: drop distance scaled by the squared progress
					int dropRange = GameScreen.boardHeight - height;
					// Progress runs 0..512 and is squared and scaled back to ease the fall:
					// halfway, progress 256 gives 128, a quarter of the drop range.
					int progress = (23040 - dropTimer << 9) / 23040;
					fixedY = dropRange * (progress * progress >> 9);
				}
			}
		}
		if ((fixedX >> 9) + 1 > GameScreen.boardMaxX - width) {
			fixedX = GameScreen.boardMaxX - width << 9;
		} else if (fixedX < 0) {
			fixedX = 0;
		}
		if (state == 0) {
			// Fast motion steps the walk cycle at full rate and slow motion at half rate; zero
			// speed falls into the last branch and winds it backwards at half rate.
			if (speedX >= 512) animPhase += ticks;
			else if (speedX <= -512) animPhase -= ticks;
			else if (speedX > 0) animPhase += ticks / 2;
			else animPhase -= ticks / 2;
			if (animPhase >= 512 * 20) animPhase = 0;
			else if (animPhase < 0) animPhase = (512 * 20) - 1;
		}
		int baseSpeed = speed * GameScreen.screenScale >> 9;
		int perTick = baseSpeed * 1000 / (35 * dt);
		fixedX += (speedX << 9) / perTick;
		syncPosition();
	}

	@Override
	public final void draw(Graphics g) {
		boolean useDrowned = state != 0;
		int imgGroup;
		int variant;
		int frame;
		if ((GameScreen.flags[2] | useDrowned)) {
			if (useDrowned) {
				imgGroup = 0;
				variant = 1;
				// Drowning uses frame 0 for the first half of the 2000 ms and frame 1 after it.
				frame = (state - 1) * 2 / 2000;
			} else {
				imgGroup = 0;
				variant = 1;
				frame = 0;
			}
		} else {
			// Walking frames switch to group 1 once depth is 153600 or less; animPhase*2/20>>9
			// gives frame 0 in the first half of the 10240 cycle and 1 in the second.
			imgGroup = depth <= 300 << 9 ? 1 : 0;
			variant = 0;
			frame = animPhase * 2 / 20 >> 9;
		}
		g.drawImage(frames[imgGroup][variant][frame], posX, posY, 0);
	}

	@Override
	public final void onCollide(Actor other) {
		((Enemy) other).remove();
		// Eating adds 460800 depth, capped at 665600.
		depth += 450 << 10;
		if (depth > 650 << 10) depth = 650 << 10;
		GameScreen.addEnemy(posX + ((width - 15) / 2), posY - 13, 2, true, false);
	}

	@Override
	public final boolean accepts(Actor other) {
		return ((Enemy) other).type == 3;
	}

	@Override
	public final void onInteract(Actor other, int ticks) {
		int myCenter = centerX();
		int otherCenter = other.centerX();
		int steerFactor = 512;
		if (isShallow()) steerFactor = 665;
		if (myCenter > otherCenter + 4) {
			// More than 4 px away it steers at 1792, within 4 px at 768; when shallow both scale
			// by 665/512, so 1792 becomes 2327.
			speedX = steerFactor * -1792 >> 9;
		} else if (myCenter < otherCenter - 4) {
			speedX = steerFactor * 1792 >> 9;
		} else if (myCenter > otherCenter) {
			speedX = steerFactor * -768 >> 9;
		} else if (myCenter < otherCenter) {
			speedX = steerFactor * 768 >> 9;
		}
	}

	@Override
	public final void remove() {
		// The reserved list is left untouched here.
		GameScreen.walkers.removeElement(this);
		GameScreen.activeActors.removeElement(this);
	}
}
