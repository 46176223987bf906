import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image and the rectangles of its frames. A body in the sprite section of the animation pack
 * holds the image name (as GraphicsUtil.loadImage takes it), a frame count and four shorts per
 * frame: x, y, width and height within the image.
 */
public final class Sprite {
	private Image image;
	private short[] frames;

	public static Sprite load(final DataInputStream dataInputStream) throws IOException {
		final Sprite sprite = new Sprite();
		sprite.image = GraphicsUtil.loadImage(dataInputStream.readUTF());
		sprite.frames = new short[dataInputStream.readShort() << 2];
		for (int i = 0; i < sprite.frames.length; i++) {
			sprite.frames[i] = dataInputStream.readShort();
		}
		return sprite;
	}

	public final int getFrameWidth(final int frame) {
		return this.frames[(frame << 2) + 2];
	}

	public final int getFrameHeight(final int frame) {
		return this.frames[(frame << 2) + 3];
	}

	/**
	 * Draws a width by height region of the frame at (x, y) under one of the eight transforms of
	 * RotatedImageDrawer. A width or height of -1 takes the frame's own size.
	 */
	public final void drawFrame(final Graphics g, final int frame, final int x, final int y, final int width, final int height, final int anchor, final int transform) {
		if (this.image == null) {
			return;
		}
		final int w = width == -1 ? this.getFrameWidth(frame) : width;
		final int h = height == -1 ? this.getFrameHeight(frame) : height;
		RotatedImageDrawer.drawRotated(g, this.image, this.frames[frame << 2], this.frames[(frame << 2) + 1], w, h, x, y, anchor, transform);
	}

	/**
	 * A variant sprite keeps its own frame table and draws from the base sprite's image. value
	 * would pick a palette of that image; the art has one palette, so it changes nothing.
	 */
	public final void applyVariant(final Sprite base, final int value) {
		this.image = base.image;
	}
}
