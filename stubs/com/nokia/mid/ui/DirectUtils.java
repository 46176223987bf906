package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: only the member
 * the game calls. It draws for real through MIDP 2.0 Graphics.drawRegion.
 */
public final class DirectUtils {
	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
				final int transform;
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
				case 8192:
					transform = Sprite.TRANS_MIRROR;
					break;
				case 16384:
					transform = Sprite.TRANS_MIRROR_ROT180;
					break;
				case 8282:
					transform = Sprite.TRANS_MIRROR_ROT90;
					break;
				case 8462:
					transform = Sprite.TRANS_MIRROR_ROT270;
					break;
				default:
					transform = Sprite.TRANS_NONE;
					break;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			}
		};
	}
}
