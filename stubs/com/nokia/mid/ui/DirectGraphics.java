package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: only the
 * member the game calls. Manipulation codes: 0, 90, 180, 270 (counter-clockwise turns), 8192
 * (flip horizontal), 16384 (flip vertical), and a flip added to a turn (8282, 8462), where the
 * turn comes first.
 */
public interface DirectGraphics {
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
