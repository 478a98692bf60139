/*
 * Contract for screen views: setScreen binds the model, and showScreen displays it.
 */
package com.sylelin.dorbezo.impl;

import javax.microedition.lcdui.Screen;

public interface ScreenImpl {
    public void setScreen(Screen screen);

    public void showScreen();

}
