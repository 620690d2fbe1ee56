/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), which no registry serves:
 * the DirectGraphics it hands out flips or rotates the image with the MIDP 2.0 Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                // Only a single flag is mapped: FLIP_HORIZONTAL|FLIP_VERTICAL draws unflipped
                // here, unlike Nokia, which applies both.
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (manipulation == FLIP_VERTICAL) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                } else if (manipulation == ROTATE_180) {
                    transform = Sprite.TRANS_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
