package com.dorbezo.dorbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixmedor.a1276688497288.Host;
import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.util.Device;
import com.sylelin.dorbezo.util.MidletApp;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The activity around the MIDlet: platformRequest starts the browser or the dialer, the
 * screen-off timeout is off while the app runs and back on pause, and notifyDestroyed finishes the
 * activity and frees the MIDlet that the manifest named.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DorbeZoLifecycleTest {

	Host host = new Host();

	/** The MIDlet that MidletApp runs, or null. */
	static MIDlet midlet() throws Exception {
		// The field is private, so it is read reflectively; this lets the last test see it go back
		// to null.
		Field f = MidletApp.class.getDeclaredField("midlet");
		f.setAccessible(true);
		return (MIDlet) f.get(Device.getInstance().getMidletApp());
	}

	@Test
	public void platformRequestStartsTheBrowserAndTheDialer() throws Exception {
		Main main = host.start();
		// An http address becomes an ACTION_VIEW intent for the browser.
		assertTrue(midlet().platformRequest("http://example.com/buy"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/buy"), browser.getData());
		// A tel: address becomes ACTION_CALL, which dials at once, rather than ACTION_DIAL.
		assertTrue(midlet().platformRequest("tel:5551234"));
		Intent dialer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dialer.getAction());
		assertEquals(Uri.parse("tel:5551234"), dialer.getData());
		host.finish();
	}

	@Test
	public void screenTimeoutIsOffWhileRunningAndBackOnPause() throws Exception {
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		// Set before start: Host.start writes 60000 only when no value exists, so 30000 stands.
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		host.start();
		// -1 means the screen never turns off while the app runs.
		assertEquals(-1, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		host.controller.pause();
		// Pause puts back the value found at start.
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		// A second resume and pause put back the user's value again, not the -1.
		host.controller.resume();
		assertEquals(-1, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		host.controller.pause();
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		host.controller.stop().destroy();
	}

	@Test
	public void notifyDestroyedFinishesTheActivityAndFreesTheMidlet() throws Exception {
		Main main = host.start();
		MIDlet midlet = midlet();
		// The manifest's MIDlet-1 property names the running MIDlet's class.
		assertEquals(midlet.getAppProperty("MIDlet-1"), midlet.getClass().getName());
		// The game calls it from its own thread.
		new Thread(midlet::notifyDestroyed).start();
		// Finishing is asynchronous, so this waits for it in real time, up to 30 s.
		assertTrue(host.waitFor(main::isFinishing, 30000));
		// Robolectric does not run the lifecycle on finish; the controller drives it so the exit
		// path frees Display and the MIDlet.
		host.controller.pause().stop().destroy();
		assertNull(Display.getInstance());
		assertNull(midlet());
	}
}
