/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves: only the members the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares only drawImage and three constants, whereas Nokia's DirectGraphics also has ROTATE_90,
 * ROTATE_270 and polygon, triangle and pixel methods.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_180 = 180;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
