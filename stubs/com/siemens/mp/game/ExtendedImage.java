/*
 * Stand-in for the Siemens phone's game API (com.siemens.mp.game), which no registry serves: an
 * image that takes a 1-bit bitmap. Only the members that the game calls.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ExtendedImage {
	private Image image;

	public ExtendedImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Draws a bitmap of one bit a pixel at (x, y): rows of width/8 bytes, high bit first, a set bit
	 * dark and a clear bit white.
	 */
	public void setPixels(byte[] pixels, int x, int y, int width, int height) {
		Graphics g = image.getGraphics();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				boolean dark = (pixels[row * (width / 8) + col / 8] & (0x80 >> (col % 8))) != 0;
				g.setColor(dark ? 0x000000 : 0xFFFFFF);
				g.fillRect(x + col, y + row, 1, 1);
			}
		}
	}
}
