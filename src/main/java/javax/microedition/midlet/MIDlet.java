package javax.microedition.midlet;

import com.dorbezo.dorbezo.DorbeZo;
import com.sylelin.dorbezo.util.Device;

/**
 * Base class of the MIDlet, created by reflection (MidletApp.init). The framework drives the
 * protected lifecycle hooks through the public *_System methods.
 */
public abstract class MIDlet {

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public void startApp_System() throws MIDletStateChangeException {
		startApp();
	}

	public void pauseApp_System() {
		pauseApp();
	}

	public void destroyApp_System(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	/**
	 * Returns the value of the key in the MIDlet manifest, or null.
	 */
	public final String getAppProperty(String key) {
		// This goes through Device, so Device must be initialised before it is called.
		return Device.getInstance().getAppProperty(key);
	}

	public final boolean platformRequest(String URL) {
		return Device.getInstance().platformRequest(URL);
	}

	/**
	 * Only finishes the activity; its onDestroy then pauses and frees the MIDlet. It must not
	 * call MidletApp.exit, which calls destroyApp, which calls this again.
	 */
	public final void notifyDestroyed() {
		final DorbeZo activity = Device.getInstance().getActivity();
		// This may be called from any thread, including the MIDlet's own. runOnUiThread makes
		// finish run on the UI thread, and the call returns before the activity finishes.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
