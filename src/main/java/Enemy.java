import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Actor
{
	public static int slopeNumerator;

	public int type;
	public boolean retreating;
	public static Image[][] frames;
	public int timer;
	public int lifetime;

	public final static byte[] frameCounts = new byte[]
	{
		3, 3, 2, 3, 3, 2, 1
	};

	public final static byte[] widths = new byte[]
	{
		13, 13, 15, 19, 20, 36, 11
	};

	public final static byte[] heights = new byte[]
	{
		13, 13, 13, 19, 22, 36, 21
	};

	public final static short[] scores = new short[]
	{
		15, 35, 200, 40, 2000, 250, 0
	};

	public Enemy(int gridX, int gridY, int type, boolean retreating)
	{
		kind = 0;
		this.type = type;
		// Positions are fixed-point with 9 fraction bits, so gridX 3 becomes 1536.
		this.fixedX = gridX << 9;
		this.fixedY = gridY << 9;
		posX = gridX;
		posY = gridY;
		width = widths[type];
		height = heights[type];
		this.retreating = retreating;
		timer = -1;

		// Type 6 starts timing at once. Other types start the timer only when they land, except a
		// bonus coin of type 5, which never sweeps.
		if (type == 6)
		{
			lifetime = 51200;
			timer = 0;
		}
		else if (GameScreen.slowCoins)
		{
			lifetime = 102400;
		}
		else if (GameScreen.stage == 0)
		{
			lifetime = 76800;
		}
		else
		{
			lifetime = 10240;
		}
	}

	private void awardScore()
	{
		GameScreen.coinCount += scores[type];
		remove();
	}

	public final void collect()
	{
		awardScore();
		if (type == 5)
		{
			GameScreen.bonusCoinShown = false;
		}
	}

	public final void update(int dt)
	{
		// This is the animation step in fixed point. For dt = 40 it is 40 * 512 * 35 / 1000 = 716.
		final int animDelta = dt * 512 * 35 / 1000;
		int animRate = GameScreen.slowCoins ? 2 : 1;
		// With slowCoins set the animation runs at half speed.
		this.animPhase += animDelta / animRate;
		if (this.animPhase >= 12288)
		{
			this.animPhase = 0;
		}

		boolean sweepDown = type != 5;

		if (timer != -1)
		{
			timer += animDelta;
			if (timer > lifetime)
			{
				remove();
				return;
			}
		}

		if (sweepDown)
		{
			if (type == 6)
			{
				if (posY < 12)
				{
					timer = lifetime - 1;
				}
				else
				{
					this.fixedY -= (animDelta << 9) / GameScreen.screenScale;
				}
			}
			else if (timer == -1)
			{
				if (type == 2 && retreating)
				{
					if (posY <= ((GameScreen.boardHeight + 2) * slopeNumerator >> 9) + 1)
					{
						retreating = false;
					}
					else
					{
						// A retreating type 2 moves upward until it reaches the slope line. It
						// moves faster the farther its fixedY is below that line.
						this.fixedY -= animDelta * (this.fixedY / GameScreen.boardHeight - slopeNumerator) * 8 / (512 - slopeNumerator);
					}
				}
				else
				{
					int moveSpeed = GameScreen.slowCoins ? 512 : 1024;
					this.fixedY += animDelta * moveSpeed / GameScreen.screenScale;
					// Landing clamps the actor to the bottom of the board and starts the lifetime
					// timer.
					if ((this.fixedY >> 9) > GameScreen.boardMaxY - height)
					{
						this.fixedY = GameScreen.boardMaxY - height << 9;
						timer = 0;
					}
				}
			}
		}

		syncPosition();
	}

	public final void draw(Graphics graphics)
	{
		int typeFrames = frameCounts[type];
		// For a type with more than one frame, the frame order goes up and back down: n frames
		// give 2n-2 phases, and a phase at n or higher counts back down from the last frame.
		int hoverFrames = typeFrames > 1 ? typeFrames + (typeFrames - 2) : typeFrames;
		int currentFrame = this.animPhase * hoverFrames / 12288;
		if (currentFrame >= typeFrames)
		{
			currentFrame = hoverFrames - currentFrame;
		}
		graphics.drawImage(frames[type][currentFrame], posX, posY, 0);
	}

	public final void remove()
	{
		if (type == 5)
		{
			GameScreen.bonusCoin = null;
		}
		else
		{
			// A type 5 actor lives in bonusCoin, not in enemies, so clearing that reference
			// removes it.
			GameScreen.enemies.removeElement(this);
		}
	}
}
