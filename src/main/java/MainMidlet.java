/*
 * Application entry point, which sets up shared statics and hands control to GameCanvas. The
 * constructor stores the instance and display, reads options from application properties, gives
 * the display to MusicPlayer, then creates the canvas and shows it. startApp starts the loop
 * thread and pauseApp pauses through the canvas's hideNotify. Strings.load later reads demoMode
 * and demoUrl, so loadConfig must run before the canvas loads strings.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	public static MainMidlet instance;

	public static String demoUrl;
	public static int demoMode;
	public static int demoTime;
	public static int demoDuration;
	public static int spareCount;

	public static GameCanvas gameCanvas;
	public static Display display;

	public static boolean skPlacement = false;
	public static boolean cheatsEnabled = false;
	public static boolean soundDisabled = false;
	public static boolean bypassIntro = false;
	public static boolean spareFlag = false;

	public MainMidlet()
	{
		instance = this;
		display = Display.getDisplay(instance);

		loadConfig();
		MusicPlayer.setDisplay(display);

		gameCanvas = new GameCanvas();
		display.setCurrent(gameCanvas);
	}

	public final static String getTrimmedProperty(String key)
	{
		String val = instance.getAppProperty(key);
		if (val != null)
		{
			val = val.trim();
		}
		return val;
	}

	public final static void loadConfig()
	{
		String val = null;

		if ((val = getTrimmedProperty("SWP-Carrier-Id")) != null)
		{
			// A present but non-numeric value throws NumberFormatException, which escapes the
			// constructor.
			Integer.parseInt(val);
		}

		if ((val = getTrimmedProperty("SWP-Device-Id")) != null)
		{
			Integer.parseInt(val);
		}

		if ((val = getTrimmedProperty("JAD_SK_PLACEMENT")) != null
				&& Integer.parseInt(val) == 1)
		{
			// Only the value 1 enables it.
			skPlacement = true;
		}

		if ((val = getTrimmedProperty("CHEATS_ENABLED")) == null)
		{
			val = "";
		}
		// A missing property becomes the empty string, so the case-insensitive compare gives
		// false.
		cheatsEnabled = val.toLowerCase().equals("true");

		val = getTrimmedProperty("DISABLE_GAME_SOUND");
		soundDisabled = false;
		// Unlike the cheat and intro flags, this comparison is case sensitive.
		if (val != null
				&& val.equals("true"))
		{
			soundDisabled = true;
		}

		if ((val = getTrimmedProperty("BYPASS_INTRO")) == null)
		{
			val = "";
		}
		bypassIntro = val.toLowerCase().equals("true");

		if ((val = getTrimmedProperty("ms-demoMode")) != null)
		{
			// Missing demo settings default to mode 0, time 3, duration 60 and an empty URL.
			demoMode = Integer.valueOf(val).intValue();
		}
		else
		{
			demoMode = 0;
		}

		if ((val = getTrimmedProperty("ms-demoTime")) != null)
		{
			demoTime = Integer.valueOf(val).intValue();
		}
		else
		{
			demoTime = 3;
		}

		if ((val = getTrimmedProperty("ms-demoDuration")) != null)
		{
			demoDuration = Integer.valueOf(val).intValue();
		}
		else
		{
			demoDuration = 60;
		}

		if ((val = getTrimmedProperty("ms-demoUrl")) != null)
		{
			demoUrl = val;
		}
		else
		{
			demoUrl = "";
		}
	}

	public final static void sendEvent(int event)
	{
		sendEventWithValue(event, 1);
	}

	public final static void sendEventWithValue(int event, int loopCount)
	{
		// With sound disabled, only event 0x20001 is played; each play stops the current one
		// first.
		if (!soundDisabled || event == 0x20001)
		{
			MusicPlayer.stop();
			MusicPlayer.play(event, loopCount);
		}
	}

	public final void launchUrl(String url)
	{
		try
		{
			platformRequest(url);
		}
		catch (Exception ex)
		{
		}

		// The app exits whether or not the platform request succeeded.
		notifyDestroyed();
	}

	public final void destroyApp(boolean unconditional)
	{
		MusicPlayer.stop();
		notifyDestroyed();
	}

	public final void pauseApp()
	{
		gameCanvas.hideNotify();
	}

	public final void startApp()
	{
		gameCanvas.repaint();
		gameCanvas.startThread();
	}
}
