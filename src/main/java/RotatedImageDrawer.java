/*
 * Draws a dstwidth by dstheight region of an image, taken from (srcimageX, srcimageY), at (dstx,
 * dsty) under one of eight transforms numbered 0 to 7. It clips to the output rectangle and uses
 * Nokia DirectGraphics for rotations and flips. In DirectGraphics, 8192 and 16384 are
 * FLIP_HORIZONTAL and FLIP_VERTICAL, and 8282 and 8462 combine the horizontal flip with a 90 or
 * 270 degree turn. Transforms 1, 3, 6 and 7 turn the region a quarter, so their clip swaps width
 * and height. An unknown transform draws nothing. The clip is reset to the full 240x320 screen
 * afterwards.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatedImageDrawer {
	private static final int[] transformTable = new int[]{0, 6, 3, 5, 2, 1, 7, 4};
	private static final int[] ROTATIONS = new int[]{0, 90, 180, 270, 8192, 16384, 8282, 8462};

	public static final void drawRotated(final Graphics g, final Image img, final int srcimageX, final int srcimageY, final int dstwidth, final int dstheight, final int dstx, final int dsty, final int anchor, final int transform) {
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

		switch (transform) {
		case 0: {
			g.setClip(dstx, dsty, dstwidth, dstheight);
			g.drawImage(img, dstx - srcimageX, dsty - srcimageY, anchor);
			break;
		}
		case 1: {
			g.setClip(dstx, dsty, dstheight, dstwidth);
			// After a 90 degree turn, the horizontal shift is srcimageY and the vertical shift is
			// measured from the opposite edge: image width minus srcimageX minus dstwidth.
			directGraphics.drawImage(img, dstx - srcimageY, dsty - (img.getWidth() - srcimageX - dstwidth), anchor, 90);
			break;
		}
		case 2: {
			g.setClip(dstx, dsty, dstwidth, dstheight);
			directGraphics.drawImage(img, dstx - (img.getWidth() - srcimageX - dstwidth), dsty - (img.getHeight() - srcimageY - dstheight), anchor, 180);
			break;
		}
		case 3: {
			g.setClip(dstx, dsty, dstheight, dstwidth);
			directGraphics.drawImage(img, dstx - (img.getHeight() - srcimageY - dstheight), dsty - srcimageX, anchor, 270);
			break;
		}
		case 4: {
			g.setClip(dstx, dsty, dstwidth, dstheight);
			directGraphics.drawImage(img, dstx - (img.getWidth() - srcimageX - dstwidth), dsty - srcimageY, anchor, 8192);
			break;
		}
		case 5: {
			g.setClip(dstx, dsty, dstwidth, dstheight);
			directGraphics.drawImage(img, dstx - srcimageX, dsty - (img.getHeight() - srcimageY - dstheight), anchor, 16384);
			break;
		}
		case 6: {
			g.setClip(dstx, dsty, dstheight, dstwidth);
			directGraphics.drawImage(img, dstx - (img.getHeight() - srcimageY - dstheight), dsty - (img.getWidth() - srcimageX - dstwidth), anchor, 8282);
			break;
		}
		case 7: {
			g.setClip(dstx, dsty, dstheight, dstwidth);
			directGraphics.drawImage(img, dstx - srcimageY, dsty - srcimageX, anchor, 8462);
			break;
		}
		}

		g.setClip(0, 0, 240, 320);
	}
}
