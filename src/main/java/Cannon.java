/*
 * A cannon actor spawns at a random spot and slides out from an anchor point during a
 * three-segment windup. Once its reload timer runs out it steers through interactNearest, moving
 * in clamped fixed-point steps where 512 is one pixel. Firing spends health, sets the reload and
 * cooldown timers and pushes the cannon backwards, and a collision resets the reload. When remove
 * runs, it spawns an enemy and starts a 2000 ms sinking timeline; from then on update only sinks
 * the cannon until it drops out of the extras list. Frame tables are static and shared by all
 * cannons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cannon extends Actor {

	/**
	 * Indexed by the variant passed to the constructor, whose switch sets speed and health only
	 * for variants 0 and 1.
	 */
	public static final short[] imageIds = new short[] { 116, 125, -1, -1 };
	public static final byte[] widths = new byte[] { 46, 56, -1, -1 };
	public static final byte[] heights = new byte[] { 63, 63, -1, -1 };

	/**
	 * Windup timeline lengths in ms: 200 showing the windup frames, 800 sliding out, 200 showing
	 * them back.
	 */
	public static final int[] windupSegments = new int[] { 200, 800, 200 };
	public static Image[][][][][] cannonFrames;
	public static Image[] windupFrames;
	public static int[] frameDurations;

	public int fireCooldown;
	public int turnTimer;
	public int dirX;
	public int dirY;
	public int startX;
	public int startY;
	public int baseSpeed;
	public int phase;
	public int cycle;
	public int type;
	public int facing;
	public int targetDir;
	public Timeline windupAnim;
	public Timeline splatAnim;
	public int health;
	public int reloadTimer;

	public Cannon(int variant, boolean upgraded) {
		// Rebuilt on each construction: 50 segments of 40 ms make the 2000 ms sinking timeline
		// that update and draw divide positions by.
		frameDurations = new int[50];
		for (int i = 0; i < 50; i++) {
			frameDurations[i] = 40;
		}
		kind = 4;
		width = widths[variant];
		height = heights[variant];
		startX = Util2.randomBelow(GameScreen.boardWidth - 35);
		startY = Util2.randomBelow(GameScreen.boardHeight - 73);
		// Faces toward the board centre: a start on the left half faces right (1), otherwise left
		// (-1).
		facing = startX < ((GameScreen.boardWidth - 35) / 2) ? 1 : -1;
		dirX = facing << 9;
		// Starts behind the anchor at startX+17: facing right puts its right edge there (x =
		// startX+17-width), facing left its left edge (x = startX+17); the windup slide then moves
		// it out by one width.
		place((startX + 17 - ((facing + 1) * (width / 2))), (startY + 36) - (height / 2));
		type = variant;
		if (facing == 1) {
			dirX = 3 * 512;
			targetDir = 1 * 512;
		} else {
			dirX = 3 * -512;
			targetDir = -1 * 512;
		}
		phase = Util2.randomBelow(10);
		cycle = 512 * 20;
		windupAnim = new Timeline(null, windupSegments, false);
		windupAnim.start(1);
		// Reload counts down by ticks, about 17920 per second, so the first 51200 lasts roughly
		// 2.9 s before steering starts.
		reloadTimer = 51200;
		targets = GameScreen.activeActors;
		switch (type) {
			case 0:
				if (upgraded) {
					baseSpeed = 512 * 2;
					health = 50;
				} else {
					baseSpeed = 819;
					health = 60;
				}
				break;
			case 1:
				baseSpeed = 614;
				health = 130;
				break;
		}
	}

	@Override
	public final void update(int dt) {
		if (splatAnim != null) {
			// Lowers the cannon by one full height over the 2000 ms timeline, in fixed point.
			fixedY += (height * dt << 9) / 2000;
			posY = fixedY >> 9;
			int prevSplat = splatAnim.segmentIndex;
			splatAnim.advance(dt);
			if (splatAnim.position < 1700) {
				int curSplat = splatAnim.segmentIndex;
				if (curSplat != prevSplat) {
					// one splash effect per segment passed, along the sinking edge
					for (int i = 0; i < curSplat - prevSplat; i++) {
						int splatTop = posY + height - splatAnim.position * height / 2000;
						GameScreen.addEffect((short) (posX + Util2.randomBelow(width - 13)),
								(short) (Util2.randomBelow(11) - 5 + (splatTop - 13)), (short) 13, (short) 13,
								(short) 3, (short) 14);
					}
				}
			}
			// Once the sinking timeline finishes, the cannon leaves the extras list for good.
			if (splatAnim.playbackSpeed == 0) {
				GameScreen.extras.removeElement(this);
			}
			return;
		}
		// Elapsed time as fixed-point ticks at 35 per second: dt 40 ms gives 716.
		int ticks = 35 * 512 * dt / 1000;
		int shift = 0;
		if (windupAnim != null) {
			windupAnim.advance(dt);
			// During the 800 ms slide segment each step moves width pixels scaled by dt/800 in the
			// facing direction; width 46 and dt 40 give 1177 fixed units, about 2.3 px.
			shift = windupAnim.segmentIndex == 1 ? (facing * dt * width << 9) / windupAnim.segmentLength : 0;
			if (windupAnim.playbackSpeed == 0) {
				windupAnim = null;
			}
		}
		if (reloadTimer > 0) {
			reloadTimer -= ticks;
		} else if (windupAnim == null) {
			interactNearest(ticks);
		}
		if (windupAnim != null) {
			fixedX += shift;
		} else {
			// A larger baseSpeed or screenScale enlarges the divisor and shortens the step; the
			// clamps below hold the sprite between 0 and boardMaxX-width and between boardOrigin
			// and boardMaxY-height.
			int perTick = baseSpeed * GameScreen.screenScale >> 9;
			perTick = perTick * 1000 / (35 * dt);
			fixedX += (dirX << 9) / perTick;
			fixedY += (dirY << 9) / perTick;
			if ((fixedX >> 9) + 1 > GameScreen.boardMaxX - width) {
				fixedX = GameScreen.boardMaxX - width << 9;
			}
			if (fixedX < 0) fixedX = 0;
			if ((fixedY >> 9) + 1 > GameScreen.boardMaxY - height) {
				fixedY = GameScreen.boardMaxY - height << 9;
			}
			if (fixedY >> 9 < GameScreen.boardOrigin) {
				fixedY = GameScreen.boardOrigin << 9;
			}
		}
		if (fireCooldown > 0) {
			fireCooldown -= ticks;
		}
		syncPosition();

		// When dirX's sign disagrees with the remembered targetDir, a 5120-tick turn (about 0.29
		// s) starts, and the sign of turnTimer records the direction.
		if (targetDir > 0 && dirX < 0) {
			turnTimer = 512 * 10;
		} else if (targetDir < 0 && dirX > 0) {
			turnTimer = 512 * -10;
		}
		if (turnTimer > 0) {
			turnTimer -= ticks;
			if (turnTimer < 0) turnTimer = 0;
		} else if (turnTimer < 0) {
			turnTimer += ticks;
			if (turnTimer > 0) turnTimer = 0;
		}
		// The movement frame phase only advances outside a turn and wraps at 10240.
		if (turnTimer == 0) {
			animPhase += ticks;
			if (animPhase >= 512 * 20) {
				animPhase = 0;
			}
		}
		// targetDir is updated after the turn check, so the next sign change is measured against
		// this frame's direction.
		if (targetDir != dirX && dirX != 0 && targetDir != 0) {
			targetDir = dirX;
		}
	}

	@Override
	public final void draw(Graphics g) {
		int windupFrame = -1;
		boolean clipped = false;
		if (windupAnim != null) {
			switch (windupAnim.segmentIndex) {
				case 0:
					// Segment 0 shows frame 0, then frame 1 in its second half; segment 1 holds
					// frame 1; segment 2 shows frame 1, then frame 0 in its second half.
					windupFrame = windupAnim.offset * 2 / windupAnim.segmentLength;
					break;
				case 1:
					windupFrame = 1;
					break;
				case 2:
					windupFrame = 1 - windupAnim.offset * 2 / windupAnim.segmentLength;
					break;
			}
			g.drawImage(windupFrames[windupFrame], startX, startY, Graphics.TOP | Graphics.LEFT);
			clipped = true;
			// The clip runs from the anchor startX+17 to the cannon's far edge, so only the part
			// already past the anchor shows: facing right it starts at the anchor and is
			// posX-anchor+width wide; facing left it starts at posX and ends at the anchor.
			int clipX = (posX + (startX + 17) + facing * ((startX + 17) - posX)) / 2;
			int clipY = posY;
			int clipW = (posX - (startX + 17) + width / 2) * facing + width / 2;
			int clipH = height;
			g.setClip(clipX, clipY, clipW, clipH);
		} else if (splatAnim != null) {
			clipped = true;
			// The visible height shrinks with the timeline while update lowers the cannon, so it
			// looks as if it sinks below a fixed line.
			g.setClip(posX, posY, width, height - (height * splatAnim.position / 2000));
		}
		// Frame set 1 is used when moving right or standing still; flags[1] swaps the choice.
		int flipWhole = dirX < 0 ? 0 : 1;
		if (GameScreen.flags[1]) flipWhole = 1 - flipWhole;
		boolean turning = turnTimer != 0;
		int imgRow = 0;
		int drawPhase;
		int phaseMax;
		if (turning) {
			imgRow = 1;
			drawPhase = (turnTimer + (turnTimer < 0 ? 512 * 10 : 0)) / 11;
			if (GameScreen.flags[1]) {
				drawPhase = 511 - drawPhase;
			}
			flipWhole = 0;
			phaseMax = 1;
		} else {
			drawPhase = animPhase / 20;
			phaseMax = 6;
		}
		// Maps a 0..511 phase onto phaseMax frames: animPhase 5120 gives drawPhase 256 and frame
		// 6*256>>9 = 3.
		int idx = phaseMax * drawPhase >> 9;
		g.drawImage(cannonFrames[type][0][imgRow][flipWhole][idx], posX, posY, 0);
		if (clipped) {
			GraphicsUtil.resetClip(g);
		}
		// The marker image is centred on the selected cannon unless that cannon is sinking.
		if (splatAnim == null && this == GameScreen.cannons.elementAt(GameScreen.selectedCannon)) {
			g.drawImage(ResourceManager.getImage(10), centerX(), centerY(), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	@Override
	public final void onCollide(Actor other) {
		other.remove();
		GameScreen.checkEmptyWaves();
		// A hit resets the reload to 12800 ticks, about 0.7 s without steering.
		reloadTimer = 12800;
		short hitFx = (short)(other.posX + other.width / 2 - 6);
		short hitFy = (short)(other.posY + other.height / 2 - 5);
		GameScreen.addEffect(hitFx, hitFy, (short)13, (short)11, (short)3, (short)13);
	}

	@Override
	public final void onInteract(Actor other, int ticks) {
		int cx = centerX();
		int cy = centerY();
		int tx = other.centerX();
		int ty = other.centerY();
		// Moves toward the other actor on each axis at 921 fixed units (about 1.8 px); an equal
		// coordinate leaves that axis unchanged.
		if (cx > tx) dirX = -1 * 90 * 1024 / 100;
		else if (cx < tx) dirX = 90 * 1024 / 100;
		if (cy > ty) dirY = -1 * 90 * 1024 / 100;
		else if (cy < ty) dirY = 90 * 1024 / 100;
	}

	@Override
	public final void remove() {
		GameScreen.cannons.removeElement(this);
		// GameScreen.addEffect runs after the cannon leaves the cannons list and before the enemy and
		// sink setup.
		GameScreen.addEffect(this);
		// The spawned enemy is centred horizontally on the cannon, at half its height.
		GameScreen.addEnemy(posX + (width - 15) / 2, posY + height / 2, 2, false, true);
		windupAnim = null;
		// update checks splatAnim first, so from here on it only sinks the cannon until the
		// timeline stops and it leaves extras.
		splatAnim = new Timeline(null, frameDurations, false);
		splatAnim.start(1);
		GameScreen.extras.addElement(this);
	}

	public final void damage(int dmg) {
		health -= dmg;
		// Both damage and fire call remove once health reaches zero or below.
		if (health <= 0) {
			remove();
		}
	}

	public final void fire(int dx, int dy) {
		// Firing is blocked during the first two windup segments and while fireCooldown, set to
		// 5120 ticks per shot, runs.
		if (windupAnim != null && windupAnim.segmentIndex != 2) return;
		if (fireCooldown > 0) return;
		// Each shot costs health, growing with GameScreen.weaponLevel, so 0 costs 6 and 1 costs 9.
		health += -1 * 3 * (GameScreen.weaponLevel + 2);
		reloadTimer = 7680;
		fireCooldown = 5120;
		// The muzzle effect sits a quarter width or height from the centre, along the firing
		// direction.
		GameScreen.addEffect((short) (posX + width / 2 + (width / 4 * dx) - 11), (short) (posY + height / 2 + (height / 4 * dy) - 11), (short) 23, (short) 23, (short) 3, (short) 12);
		// recoil pushes the cannon away from the firing direction
		if (dx != 0) dirX = dx * -1 * 1894 * baseSpeed >> 9;
		if (dy != 0) dirY = dy * -1 * 1894 * baseSpeed >> 9;
		if (health <= 0) remove();
	}

	@Override
	public final boolean accepts(Actor other) {
		// Swimmers below level 2 are rejected while a wave is pending; any other actor is
		// accepted.
		return !((other instanceof Swimmer) && GameScreen.pendingWave != null && ((Swimmer)other).level < 2);
	}
}
