/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas in
 * full-screen mode, so it takes the whole screen and the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here, unlike Nokia's FullCanvas, which throws IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
