/*
 * Static helpers for drawing on a 240x320 screen. They load PNG images from the classpath, sort
 * arrays in place, pick random numbers, wrap and draw text, and draw parts of an image strip
 * through a clip. The clipped and rotated drawing methods set a clip around the target rectangle
 * and then reset it to the full 240x320 screen. Any clip the caller had set before the call is
 * therefore gone afterwards. The image drawing methods do nothing when given a null image, which
 * is what loadImage returns when loading fails.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
	private static Random random;
	public static Font font;

	static {
		GraphicsUtil.random = new Random();
		GraphicsUtil.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Builds the resource path "/" + name + ".png". On IOException it prints a message and returns
	 * null.
	 */
	public static Image loadImage(final String s) {
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer().append("/").append(s).append(".png").toString());
		} catch (IOException ex) {
			System.out.println(new StringBuffer().append("Can't load image ").append(s).toString());
		}
		return image;
	}

	/**
	 * Insertion sort: each element is swapped left while its left neighbour is smaller, so the
	 * largest values come first, e.g. {1, 3, 2} becomes {3, 2, 1}.
	 */
	public static void sortDescending(final int[] array) {

		for (int i = 0; i < array.length; ++i) {
			int j;
			for (j = i; j > 0 && array[j - 1] < array[j];) {
				final int tmp = array[j];

				array[j] = array[j - 1];
				array[j - 1] = tmp;

				--j;
			}
		}
	}

	/**
	 * The same insertion sort. The loops read only count and index from 0, so this always sorts
	 * indices 0 to count-1, largest first.
	 */
	public static void sortDescending(final byte[] array, final int start, final int count) {
		for (int i = 0; i < count; ++i) {
			int j;
			for (j = i; j > 0 && array[j - 1] < array[j];) {
				final byte b = array[j];

				array[j] = array[j - 1];
				array[j - 1] = b;

				--j;
			}
		}
	}

	/**
	 * Masking with Integer.MAX_VALUE clears the sign bit, so for a positive bound the result is in
	 * 0 to bound-1. A bound of 0 makes % throw ArithmeticException.
	 */
	public static int randomInt(final int bound) {
		return (GraphicsUtil.random.nextInt() & Integer.MAX_VALUE) % bound;
	}

	public static void fillRect(final Graphics g, final int x, final int y, final int width, final int height, final int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Splits s into lines no wider than maxWidth. A line is cut at an '&' when the text before it
	 * fits, otherwise at the widest prefix that fits. start stays 0, so each pass measures from
	 * the head of the remaining text. end carries over and serves as the first guess for the next
	 * line's length.
	 */
	public static String[] wrapText(String s, final Font font, final int maxWidth) {
		final Vector vector = new Vector();
		int end = 1;
		final int start = 0;
		while (!s.equals("")) {
			final int ampIndex;
			// '&' marks a forced line break
			if ((ampIndex = s.indexOf("&")) > 0 && font.stringWidth(s.substring(start, ampIndex)) <= maxWidth) {
				vector.addElement(s.substring(start, ampIndex));
				s = s.substring(ampIndex + 1);
				end = ampIndex + 1;
			} else {
				final int length;
				if (end >= (length = s.length())) {
					end = length;
				}
				// When the guess is too wide it shrinks one character at a time; otherwise it
				// grows while one more character still fits.
				if (font.stringWidth(s.substring(start, end)) > maxWidth) {
					while (end <= length && font.stringWidth(s.substring(start, end)) > maxWidth) {
						--end;
					}
				} else {
					while (end < length && font.stringWidth(s.substring(start, end + 1)) <= maxWidth) {
						++end;
					}
				}
				vector.addElement(s.substring(start, end));
				s = s.substring(end);
			}
		}
		final String[] array = new String[vector.size()];
		for (int j = 0; j < array.length; ++j) {
			// Trimming drops spaces left at the cut points, so a line can come out empty.
			array[j] = vector.elementAt(j).toString().trim();
		}
		return array;
	}

	public static void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color) {
		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Four copies in outlineColor, each shifted one pixel left, right, up or down, form the
	 * outline; the text in color is drawn on top of them.
	 */
	public static void drawOutlinedText(final Graphics graphics, final String s, final int x, final int y, final int color, final int outlineColor, final int anchor) {
		graphics.setColor(outlineColor);

		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.drawString(s, x, y - 1, anchor);

		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	public static void drawImage(final Graphics graphics, final Image image, final int x, final int y) {
		if (image != null) {
			// In MIDP an anchor of 0 is treated as TOP|LEFT.
			graphics.drawImage(image, x, y, 0);
		}
	}

	public static void drawImageAnchored(final Graphics graphics, final Image image, final int x, final int y, final int anchor) {
		if (image != null) {
			graphics.drawImage(image, x, y, anchor);
		}
	}

	/**
	 * (x2, y2) is the top-left corner of the source region inside img. Shifting the image back by
	 * it places that region under the clip at (x, y). For example, with width 8 and x2 16 the
	 * third 8-pixel cell is drawn.
	 */
	public static void drawImageClipped(final Graphics g, final Image img, final int x, final int y, final int x2, final int y2, final int width, final int height) {
		if (img != null && width > 0 && height > 0) {
			g.setClip(x, y, width, height);
			g.drawImage(img, x - x2, y - y2, 0);
			g.setClip(0, 0, 240, 320);
		}
	}

	public static void drawRotatedImage(final Graphics g, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int anchor) {
		if (image != null) {
			final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
			g.setClip(x, y, width, height);
			// The image is turned 180 degrees, so the region's offsets are measured from the
			// opposite edges. Image width minus srcX minus width gives the horizontal shift, and
			// the same formula with heights gives the vertical one.
			directGraphics.drawImage(image, x - (image.getWidth() - srcX - width), y - (image.getHeight() - srcY - height), anchor, 180);
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Glyph n of the strip sits at x = n * digitWidth. align 1 makes x the right edge and align 2
	 * the centre; any other value leaves x as the left edge. Example: value 42, digitWidth 8,
	 * spacing 2, no sign gives a total width of 2*10-2 = 18, so align 2 moves x left by 9.
	 */
	public static void drawNumber(final Graphics graphics, final Image image, final int value, int x, final int y, final int digitWidth, final int spacing, final int align, final boolean showSign) {
		final String string = Integer.toString(Math.abs(value));
		final int height = image.getHeight();
		int length = string.length();
		if (showSign) {
			++length;
		}
		if (align == 1) {
			x -= length * (digitWidth + spacing) - spacing;
		} else if (align == 2) {
			x -= (length * (digitWidth + spacing) - spacing) >> 1;
		}
		if (showSign) {
			// the strip holds digits 0-9, then the plus glyph (10) and the minus glyph (11)
			if (value < 0) {
				drawImageClipped(graphics, image, x, y, digitWidth * 11, 0, digitWidth, height);
			} else if (value > 0) {
				drawImageClipped(graphics, image, x, y, digitWidth * 10, 0, digitWidth, height);
			}

			// The sign slot is kept even when value is 0, in which case no sign glyph is drawn.
			x += digitWidth + spacing;
		}
		final int digitCount = string.length();
		for (int j = 0; j < digitCount; ++j) {
			drawImageClipped(graphics, image, x, y, (string.charAt(j) - '0') * digitWidth, 0, digitWidth, height);
			x += digitWidth + spacing;
		}
	}

	/**
	 * Puts the caller's colour back afterwards, unlike fillRect and drawText, which leave the new
	 * colour set.
	 */
	public static final void drawBorder(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
		final int previousColor = graphics.getColor();
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(previousColor);
	}
}
