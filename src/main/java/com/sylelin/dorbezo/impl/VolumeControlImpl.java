/*
 * Implements VolumeControl with fixed answers: the level is always 0 and it is never muted, while
 * setLevel ignores its argument and returns 0 and setMute does nothing.
 */
package com.sylelin.dorbezo.impl;

import javax.microedition.media.control.VolumeControl;

public class VolumeControlImpl implements VolumeControl {

    public VolumeControlImpl(){
    }

    @Override
    public int getLevel() {

        return 0;
    }

    @Override
    public boolean isMuted() {

        return false;
    }

    @Override
    public int setLevel(int level) {
        return 0;
    }

    @Override
    public void setMute(boolean mute) {

    }

}
