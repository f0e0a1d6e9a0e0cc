/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image turned
 * counter-clockwise by 90, 180 or 270 degrees, or flipped horizontally, through MIDP 2.0's
 * drawRegion (whose rotations are clockwise).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            // Any other value, such as a rotation combined with a flip, draws the image unturned
            // here. Nokia's DirectGraphics applies such combinations.
            default:
                transform = Sprite.TRANS_NONE;
                break;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
