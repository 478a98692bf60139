/*
 * Each test starts Main through Host, drives the MIDP sound or record-store API, then finishes the
 * activity and checks what its exit left behind. In the store test one Host is finished and a
 * second is started within the same test, so the records must outlive the first activity's exit.
 * The store file is deleted before and after that test so that a leftover from another run cannot
 * satisfy it.
 */
package com.sylelin.dorbezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.ixmedor.a1276688497288.Host;
import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;
import com.sylelin.dorbezo.impl.AudioPlayerImpl;

import java.io.File;
import java.util.Arrays;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Sound and saved data around the app's life: a Player made by Manager plays through a
 * MediaPlayer, SoundControl closes the players and deletes the sound files at exit, and record
 * stores keep their records across an exit and a new start.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundAndStoresTest {

	Host host = new Host();

	@Test
	public void soundPlaysAndExitClosesThePlayers() throws Exception {
		Main main = host.start();
		// Host.start made the media service report every source as 500 ms long, which is why this
		// player reaches its end within the wait below.
		Player once = Manager.createPlayer(main.getAssets().open("1.mid"), "audio/midi");
		once.prefetch();
		once.start();
		assertEquals(Player.STARTED, once.getState());
		// The cast holds because Manager returned an AudioPlayerImpl; it checks that the Android
		// MediaPlayer underneath is really playing, not only the MIDP state.
		assertTrue(((AudioPlayerImpl) once).getMediaPlayer().isPlaying());
		// The media lasts 500 ms; its end leaves STARTED.
		assertTrue(host.waitFor(() -> once.getState() == Player.PREFETCHED, 30000));

		AudioPlayerImpl looping = (AudioPlayerImpl) Manager.createPlayer(
				main.getAssets().open("2.mid"), "audio/midi");
		// A loop count of -1 loops without end, so the player is still playing after the 1000 ms
		// idle although its media lasts 500 ms.
		looping.setLoopCount(-1);
		looping.start();
		// The player wrote the MIDI data to a temporary file under Const.sound_Tmp_Path; the exit
		// is expected to remove it.
		File file = new File(looping.getPath());
		assertTrue(file.getPath().startsWith(Const.sound_Tmp_Path) && file.exists());
		host.idle(1000);
		MediaPlayer mp = looping.getMediaPlayer();
		assertTrue(mp.isPlaying());

		host.finish();
		// END is the MediaPlayer state after release, so exit released this player rather than
		// only stopping it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertFalse(file.exists());
	}

	@Test
	public void recordStoresKeepTheirRecordsAcrossRestart() throws Exception {
		host.start();
		File file = new File(Const.rms_Tmp_Path, "fwtests-store.rms");
		// Deleting first makes the store new, so the record ids below start at 1.
		file.delete();
		try {
			byte[] a = { 1, 2, 3 }, b = { 4 }, c = { 5, 6 };
			RecordStore store = RecordStore.openRecordStore("fwtests-store", true);
			// Ids follow the order of adding: a gets 1 and b gets 2; setRecord then replaces
			// record 1's bytes with c, so after restart record 1 must read 5, 6.
			assertEquals(1, store.addRecord(a, 0, a.length));
			assertEquals(2, store.addRecord(b, 0, b.length));
			store.setRecord(1, c, 0, c.length);
			store.closeRecordStore();

			host.finish();
			Host again = new Host();
			again.start();
			assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("fwtests-store"));
			// With false the store must already exist, so this fails if the first run's records
			// were not kept.
			store = RecordStore.openRecordStore("fwtests-store", false);
			assertArrayEquals(c, store.getRecord(1));
			assertArrayEquals(b, store.getRecord(2));
			again.finish();
		} finally {
			file.delete();
		}
	}
}
