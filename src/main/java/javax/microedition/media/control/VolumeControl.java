/*
 * Control for a player's volume level and mute state, fetched through Player.getControl.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

	public int getLevel();

	public boolean isMuted();

	public int setLevel(int level);

	public void setMute(boolean mute);
}
