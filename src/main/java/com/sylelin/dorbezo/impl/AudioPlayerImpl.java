/*
 * Adapts an Android MediaPlayer to the MIDP Player interface. state only mirrors the MIDP
 * lifecycle constants: realize and prefetch just set it, and start plays from the beginning. stop
 * pauses and returns to PREFETCHED, and close stops and releases the MediaPlayer.
 */
package com.sylelin.dorbezo.impl;

import android.media.MediaPlayer;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 多媒体播放器的实现类
 */

public class AudioPlayerImpl implements Player {

	// 播放器状态
	private int state;

	// 播放器监听器
	private PlayerListener playerListener;

	private MediaPlayer mediaPlayer;

	private String path;

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public AudioPlayerImpl(MediaPlayer mp) {
		this.mediaPlayer = mp;
		this.state = UNREALIZED;
	}

	public String getPath() {
		return path;
	}

	public AudioPlayerImpl(MediaPlayer mMediaPlayer, String path) {
		this(mMediaPlayer);
		this.path = path;
	}

	/**
	 * Keeps a single listener, so adding another replaces the first.
	 */
	public void addPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	public void close() {
		state = CLOSED;
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void deallocate() {

	}

	public String getContentType() {
		return "audio/midi";
	}

	public long getDuration() {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public int getState() {
		return state;
	}

	public void prefetch() throws MediaException {
		state = PREFETCHED;
	}

	public void realize() throws MediaException {
		state = REALIZED;
	}

	public void removePlayerListener(PlayerListener playerListener) {

	}

	public void setLoopCount(int count) {
		// Only -1 turns on endless looping. Any other count turns looping off, so the sound plays
		// once.
		if (count == -1) {
			mediaPlayer.setLooping(true);
		} else {
			mediaPlayer.setLooping(false);
		}
	}

	public long setMediaTime(long time) throws MediaException {
		return 0;
	}

	public void start() throws MediaException {
		state = STARTED;
		try {
			// A player that is already playing is left alone. Otherwise it seeks to 0 first, so
			// start after stop restarts the sound rather than resuming it.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() throws MediaException {
		state = PREFETCHED;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Control getControl(String controlType) {
		Control control = null;
		// Each VolumeControl request gets a new VolumeControlImpl, and every other type gives
		// null.
		if (controlType.equals("VolumeControl"))
			control = new VolumeControlImpl();
		return control;
	}

	public Control[] getControls() {
		return null;
	}

}
