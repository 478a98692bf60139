/*
 * Keeps every registered audio player so the app can pause, resume or release their Android
 * MediaPlayers together. On close it then deletes the temporary sound folder.
 */
package com.sylelin.dorbezo.util;

import android.media.MediaPlayer;

import com.sylelin.dorbezo.impl.AudioPlayerImpl;

import java.util.Vector;

import javax.microedition.media.Player;

public class SoundControl {
	private Vector<AudioPlayerImpl> pool = new Vector<AudioPlayerImpl>();

	public SoundControl() {}

	public void pause() {
		int size = pool.size();
		for (int i = 0; i < size; i++) {
			AudioPlayerImpl player = pool.elementAt(i);
			this.pauseAudioPlayer(player);
		}
	}

	/**
	 * Errors are caught per player, so one failing player does not stop the loop over the rest.
	 */
	private void pauseAudioPlayer(AudioPlayerImpl player) {
		try {
			MediaPlayer mp = player.getMediaPlayer();
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restart() {
		int size = pool.size();
		for (int i = 0; i < size; i++) {
			AudioPlayerImpl player = pool.elementAt(i);
			this.restartAudioPlayer(player);
		}
	}

	private void restartAudioPlayer(AudioPlayerImpl player) {
		try {
			// Only players whose state is STARTED are resumed, so players the MIDlet stopped
			// itself stay silent.
			if (player.getState() == Player.STARTED) {
				MediaPlayer mp = player.getMediaPlayer();
				if (mp != null) {
					if (!mp.isPlaying()) {
						mp.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		int size = pool.size();
		for (int i = 0; i < size; i++) {
			AudioPlayerImpl player = pool.elementAt(i);
			this.closeAudioPlayer(player);
		}
		// Deleted only after every player in the pool has been released.
		Util.delFolder(Const.sound_Tmp_Path);
	}

	private void closeAudioPlayer(AudioPlayerImpl player) {
		try {
			MediaPlayer mp = player.getMediaPlayer();
			if (mp != null) {
				// Players that are playing are stopped first; every player is released.
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same player may be added more than once, and nothing in this class removes entries from
	 * the pool.
	 */
	public void add(AudioPlayerImpl player) {
		pool.addElement(player);
	}
}
