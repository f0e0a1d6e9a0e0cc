/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The emulator's own
 * mutable images are RGB only, so createImage returns a mutable image backed by an ARGB buffer:
 * its alpha counts both when the game draws into it and when it is drawn.
 */
package com.nokia.mid.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Images from createImage keep their alpha: each one draws into an ARGB buffer that starts filled
 * with the given colour, and the screen reads that same buffer back.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics(graphics);
    }

    public static Image createImage(int width, int height, int argb) {
        return new AlphaImage(width, height, argb);
    }

    private static class AlphaImage extends J2SEMutableImage {

        private final BufferedImage buffer;

        AlphaImage(int width, int height, int argb) {
            super(1, 1);
            buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffer.createGraphics();
            g.setComposite(AlphaComposite.Src);
            g.setColor(new Color(argb, true));
            g.fillRect(0, 0, width, height);
            g.dispose();
        }

        public Graphics getGraphics() {
            Graphics2D g = buffer.createGraphics();
            g.setClip(0, 0, getWidth(), getHeight());
            Graphics graphics = new J2SEDisplayGraphics(g, this);
            graphics.setColor(0);
            return graphics;
        }

        public java.awt.Image getImage() {
            return buffer;
        }

        public int getWidth() {
            return buffer.getWidth();
        }

        public int getHeight() {
            return buffer.getHeight();
        }
    }
}
