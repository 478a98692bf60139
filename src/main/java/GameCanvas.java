/*
 * Runs the game's main loop on its own thread and feeds it input. Key presses are mapped to action
 * values and stored in an eight-slot ring buffer. Each tick takes at most one action, advances the
 * soft-key timeline and passes the elapsed milliseconds and the action to the current GameState. A
 * different returned state is installed through changeState. Painting draws the state, then its
 * two soft-key labels, then a pause overlay while not running; hideNotify and the tick update both
 * lock the canvas, so they never run at the same time.
 */
import com.dorbezo.dorbezo.DorbeZo;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements CommandListener, Runnable
{
	public static GameCanvas instance;

	/**
	 * Clock time of the previous tick in milliseconds; run subtracts it from the current time to
	 * get each tick's elapsed time.
	 */
	public static long lastTickTime;

	/**
	 * While running is false the loop sleeps 100 ms per pass, keyPressed ignores every key but
	 * '*', and paint covers the screen with the pause message.
	 */
	public static boolean running = true;
	public static boolean resumed = false;
	public static boolean shouldExit = false;
	/**
	 * Cleared in this class only when shouldExit is seen, which ends run and destroys the app.
	 */
	public static boolean looping = true;

	public static int screenWidth, screenHeight;

	public static int hudY;
	public static int loadingProgress;
	public static int loadingTotal;
	public static int fontHeight;
	public static int hudHeight;
	public static int idleTicks;

	/**
	 * keyPressed writes at queueTail and run reads at queueHead; head equal to tail means empty,
	 * so at most seven of the eight slots hold actions. Every access locks keyQueue.
	 */
	public static int queueHead;
	public static int queueTail;
	public static int[] keyQueue;
	/**
	 * Gates queueKey; run clears it at the start of every tick that has elapsed time.
	 */
	public static boolean queueEnabled;

	public static GameState state;
	public static Timeline softKeyTimeline;
	public static Font font;
	public static Object fontRef;
	public static String loadingTitle;

	public static Thread thread;

	public GameCanvas()
	{
		instance = this;
		// The soft-key timeline has two segments, 1200 and 1000. drawSoftKey uses segment 1 to
		// slide the soft keys.
		softKeyTimeline = new Timeline(null, new int[]
		{
			1200, 1000
		}, false);

		setFullScreenMode(true);

		// Detect actual screen dimensions after fullscreen mode is set.
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Until initGame measures the font, the HUD starts at the bottom edge with no height.
		hudY = screenHeight;

		// Key input queue (8 entries)
		keyQueue = new int[8];

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final static String readProperty(String key)
	{
		return MainMidlet.instance.getAppProperty(key);
	}

	public final static void initGame()
	{
		// Record stores are opened first because the sound setting and spare count below are read
		// from them.
		RecordData.initStores();

		InputStream is = DorbeZo.getResourceAsStream(instance.getClass(), "/1.dat");
		// Strings.load updates loadingTotal, loadingProgress and loadingTitle while it reads; they
		// are set again just below.
		Strings.load(new DataInputStream(is));

		ResourceManager.init(instance);
		ResourceManager.loadAndReport();

		// Sound is on only when field 0 holds 1.
		MusicPlayer.setSoundEnabled(RecordData.readField(0, 0, 0) == 1);

		loadingProgress = 0;
		loadingTotal = 5;
		loadingTitle = Strings.getString(2);

		// The loop leaves loadingProgress equal to loadingTotal, both 5.
		int counter = 5;
		while (counter > 0)
		{
			loadingProgress++;
			counter--;
		}

		fontRef = font;
		fontHeight = TextUtil.getFontHeight(fontRef);
		// Two pixels of padding are added; the HUD band and the soft-key labels both use this
		// height.
		fontHeight += 2;
		hudHeight = fontHeight;
		hudY = screenHeight - hudHeight;
		MainMidlet.spareCount = RecordData.readField(3, 0, 0);
	}

	private void drawSoftKey(Graphics graphics, boolean isLeft, int labelIndex)
	{
		// Index -1 means the state has no label on that side; index 12 is not drawn either.
		if (labelIndex == -1 || labelIndex == 12)
		{
			return;
		}

		String label = Strings.getString(labelIndex);
		int textWidth = TextUtil.getTextWidth(fontRef, label);
		int keyHeight = fontHeight;
		int y = screenHeight - keyHeight;
		// The key box is one pixel wider than the text on each side: flush left at x 0, or flush
		// right ending at screenWidth.
		int keyWidth = textWidth + 2;
		int x2;
		if (isLeft)
		{
			x2 = 0;
		}
		else
		{
			x2 = screenWidth - keyWidth;
		}
		int x = x2 + 1;
		if (softKeyTimeline.segmentIndex == 1)
		{
			// While the timeline is in segment 1 the label slides down by the fraction of the
			// segment played, e.g. keyHeight 14 with offset 500 of 1000 moves it 7 px lower.
			y = keyHeight * softKeyTimeline.offset / softKeyTimeline.segmentLength + y;
		}
		// Only pinned states get a black box behind the label.
		if (state.pinned)
		{
			graphics.setColor(0);
			graphics.fillRect(x2, y, keyWidth, fontHeight);
		}
		// Text starts one pixel below the box top, and drawText adds 2 more.
		y++;
		TextUtil.drawText(fontRef, graphics, 0xFFFF00, label, x, y, Graphics.TOP | Graphics.LEFT, -1);
	}

	private void queueKey(int keyCode)
	{
		if (!queueEnabled || keyCode == 0)
		{
			return;
		}

		synchronized (keyQueue)
		{
			// Pushes the action back in front of the head so it is read again next. If the head
			// then meets the tail, the buffer was full; moving the tail back one slot drops the
			// newest queued action.
			queueHead = (queueHead + 8 - 1) % 8;
			keyQueue[queueHead] = keyCode;
			if (queueHead == queueTail)
			{
				queueTail = (queueTail + 8 - 1) % 8;
			}
		}
	}

	public final int mapKey(int keyCode)
	{
		int action;
		// Codes 6 and -6 are the left soft key and return the state's leftSoftKey action, or 0
		// when it is -1; 7 and -7 do the same for the right key.
		if (keyCode == -6 || keyCode == 6)
		{
			action = state.leftSoftKey != -1 ? state.leftSoftKey : 0;
			return action;
		}

		if (keyCode == -7 || keyCode == 7)
		{
			action = state.rightSoftKey != -1 ? state.rightSoftKey : 0;
			return action;
		}

		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			// Each digit sets its own bit, e.g. KEY_NUM3 gives 4194304 << 3 = 33554432.
			action = (0 | 4194304 << (keyCode - Canvas.KEY_NUM0));
		}
		else if (keyCode == Canvas.KEY_STAR)
		{
			action = 1048576;
		}
		else if (keyCode == Canvas.KEY_POUND)
		{
			action = 2097152;
		}
		else
		{
			// Any other key goes through the platform's game-action mapping; unmapped keys give 0,
			// which keyPressed drops.
			switch (super.getGameAction(keyCode))
			{
				case Canvas.UP:
					action = 67584;
					break;
				case Canvas.LEFT:
					action = 270336;
					break;
				case Canvas.RIGHT:
					action = 540672;
					break;
				case Canvas.DOWN:
					action = 135168;
					break;
				case Canvas.FIRE:
					action = 32768;
					break;
				default:
					action = 0;
					break;
			}
		}

		return action;
	}

	public final void setStatusText(int stringIndex)
	{
		// Status strings are looked up one entry past the given index.
		loadingTitle = Strings.getString(stringIndex + 1);
	}

	public final void setProgress(int progress, int total)
	{
		loadingTotal = total;
		loadingProgress = progress;
	}

	public final void finishProgress(int status, String text)
	{
		loadingProgress = loadingTotal;
	}

	public final void changeState(GameState newState)
	{
		synchronized (keyQueue)
		{
			// Actions queued for the old state are discarded, so they do not reach the new one.
			queueHead = 0;
			queueTail = 0;
		}

		softKeyTimeline.start(1);

		if (!newState.persistent)
		{
			softKeyTimeline.playbackSpeed = 0;
		}

		// Entering the pause menu stops playback; entering the game screen starts event 0x20005
		// with a loop count of 1000.
		if (newState == GameState.pauseMenuState)
		{
			MusicPlayer.stop();
		}
		else if (newState == GameState.gameScreen)
		{
			MainMidlet.sendEventWithValue(0x20005, 1000);
		}

		// state is assigned last, after the queue reset and music change.
		state = newState;
	}

	public final void addCommand(Command cmd)
	{
	}

	public final void startThread()
	{
		if (state == null)
		{
			// Starts on the splash state only when no state exists yet; a restarted thread keeps
			// the current state.
			state = GameState.createSplashState();
		}

		// Setting the last tick 1 ms back makes the first tick's elapsed time nonzero, so it is
		// not skipped.
		lastTickTime = System.currentTimeMillis() - 1L;
		thread = new Thread(this);
		thread.start();
	}

	public final void commandAction(Command command, Displayable displayable)
	{
	}

	public final synchronized void hideNotify()
	{
		// On pause, the game moves to the state's parentState before stopping. This lets run()
		// finish any chained state change while paused. It waits for a tick in progress, so the
		// two state changes do not overlap.
		if (state != state.parentState)
		{
			changeState(state.parentState);
		}

		running = false;
		MusicPlayer.stop();
	}

	public final void keyPressed(int keyCode)
	{
		try
		{
			if (!running)
			{
				// While paused, only '*' resumes the game. On mainMenuState the loop thread has returned,
				// so a new one is started.
				if (keyCode == Canvas.KEY_STAR)
				{
					lastTickTime = System.currentTimeMillis() - 1L;
					running = true;
					resumed = true;

					if (state == GameState.mainMenuState)
					{
						startThread();
					}
				}
				return;
			}

			int action = mapKey(keyCode);
			if (action != 0)
			{
				synchronized (keyQueue)
				{
					// When the buffer already holds seven actions, the new press is dropped.
					if ((queueTail + 1) % 8 != queueHead)
					{
						keyQueue[queueTail] = action;
						queueTail = (queueTail + 1) % 8;
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	public final void keyRepeated(int keyCode)
	{
		// Auto-repeat is handled as a stream of separate presses.
		keyPressed(keyCode);
	}

	public final void paint(Graphics graphics)
	{
		if (state == null)
		{
			return;
		}

		try
		{
			// The state draws first so the soft-key labels and the pause overlay lie on top of it.
			state.paintAll(graphics);

			drawSoftKey(graphics, true, state.leftSoftKey);
			drawSoftKey(graphics, false, state.rightSoftKey);

			if (!running)
			{
				graphics.setColor(0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xFFFFFF);
				graphics.setFont(font);
				graphics.drawString(Strings.getString(201), screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
			}
		}
		catch (Throwable ex)
		{
		}
	}

	public final void removeCommand(Command command)
	{
	}

	public final void run()
	{
		try
		{
			while (looping)
			{
				if (resumed)
				{
					resumed = false;
				}

				if (running)
				{
					// When nothing is playing on the game screen, the event is restarted on the
					// sixth such tick and the count is reset.
					if (!MusicPlayer.isPlaying() && state == GameState.gameScreen)
					{
						idleTicks++;
						if (idleTicks > 5)
						{
							MainMidlet.sendEventWithValue(0x20005, 1000);
							idleTicks = 0;
						}
					}

					long currentTime = System.currentTimeMillis();
					// Milliseconds since the last tick; this becomes the dt that handleKey
					// receives.
					int elapsed = (int) (currentTime - lastTickTime);
					lastTickTime = currentTime;

					// A tick with no elapsed time does no update or repaint, only the sleep.
					if (elapsed != 0)
					{
						queueEnabled = false;
						int heldKey = 0;
						// At most one queued action is taken per tick; heldKey stays 0 when the
						// queue is empty.
						synchronized (keyQueue)
						{
							if (queueHead != queueTail)
							{
								heldKey = keyQueue[queueHead];
								queueHead = (queueHead + 1) % 8;
							}
						}

						// Locking the canvas keeps hideNotify, a synchronized method, from
						// changing state in the middle of this update.
						synchronized (this)
						{
							softKeyTimeline.advance(elapsed);

							GameState newState = state.handleKey(elapsed, heldKey);
							// When the state keeps itself, the action is offered back to the queue
							// through queueKey.
							if (newState == state)
							{
								queueKey(heldKey);
							}
							else
							{
								changeState(newState);
							}
						}

						repaint();
						// serviceRepaints finishes the paint before the thread sleeps.
						serviceRepaints();
					}

					try
					{
						Thread.sleep(25L);
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					try
					{
						Thread.sleep(100L);
					}
					catch (Exception ex)
					{
					}

					repaint();
					serviceRepaints();

					// While paused, one parentState hop is taken every 100 ms. The thread ends once
					// paused on mainMenuState.
					if (state != state.parentState)
					{
						// Paused ticks climb one parentState step per pass until a state is its
						// own parent.
						changeState(state.parentState);
					}
					else if (state == GameState.mainMenuState)
					{
						return;
					}
				}

				if (shouldExit)
				{
					// Any Throwable from the loop also ends this thread, and the catch below hides
					// it.
					looping = false;
					MainMidlet.instance.destroyApp(true);
				}
			}
		}
		catch (Throwable ex)
		{
		}
	}

	public final void setCommandListener(CommandListener commandListener)
	{
	}

	public final void showNotify()
	{
		repaint();
		serviceRepaints();
	}

	public final void sizeChanged(int width, int height)
	{
		// Only the height is stored; screenWidth and hudY keep their earlier values.
		screenHeight = height;
	}
}
