/*
 * Starts the game once with sound on and checks the main menu. It then tests the drawing code with
 * the emulator's MIDP Image and Graphics: partial loading of bin/anim.bin by ResourceLoader,
 * GraphicsUtil's border and turned image, AnimationPlayer's mirroring, and Animation's step
 * timing. sequences() writes a small animation stream by hand in the order Animation.load reads
 * it, and two tests share it. Tests that swap the static animations, sprites or Animation's sprite
 * table restore them in finally blocks, because the running game uses them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(true);
	}

	@Test
	public void startsToTheMainMenuWithTheSoundAnswered() throws Exception {
		// start(true) answered the sound question with the left soft key, which turns sound on.
		assertTrue(SoundManager.soundEnabled);
		assertEquals(4, Play.round.maxLines);
		for (int i = 0; i < 5; i++) {
			Play.step(Play.DOWN);
		}
		assertEquals(3, Play.round.step);
		Play.step(Play.UP);
		assertEquals(2, Play.round.step);
		for (int i = 0; i < 3; i++) {
			Play.step(Play.UP);
		}
		assertEquals(0, Play.round.step);

		// The table's green behind the menu and the chosen line's red (smoothed at the glyphs'
		// edges), in a frame the canvas drew.
		final Image screen = Image.createImage(240, 320);
		// Polls, because the canvas loop may not yet have drawn the menu; each try paints a fresh
		// frame into an offscreen 240 by 320 image.
		Play.waitFor("the menu in its colours", new Play.Condition() {
			public boolean holds() {
				Play.canvas.paint(screen.getGraphics());
				final int[] rgb = rgb(screen);
				boolean red = false;
				for (int i = 0; i < rgb.length; i++) {
					// Pixels are masked to 24 bits, so >> 16 is the red channel: red above 0xC0
					// with green below 0x80.
					red |= rgb[i] >> 16 > 0xC0 && (rgb[i] >> 8 & 0xFF) < 0x80;
				}
				return red && rgb[0] == 0x204820;
			}
		});
	}

	@Test
	public void packLoadsTheWantedAnimationsAndOnlyTheSpritesTheyUse() {
		final Animation[] animations = ResourceLoader.animations;
		final Sprite[] sprites = ResourceLoader.sprites;
		try {
			ResourceLoader.animations = null;
			ResourceLoader.sprites = null;
			// Asking for animations 80 and 3 sizes the array for the whole pack (86) but fills
			// only those two. Only sprites 1 and 2, which they use, are loaded.
			ResourceLoader.loadResource("bin/anim.bin", new int[]{80, 3});
			assertEquals(86, ResourceLoader.animations.length);
			assertEquals(3, ResourceLoader.sprites.length);
			assertNotNull(ResourceLoader.animations[3]);
			assertNotNull(ResourceLoader.animations[80]);
			assertNull(ResourceLoader.animations[56]);
			assertNull(ResourceLoader.animations[79]);
			assertNull(ResourceLoader.sprites[0]);
			assertNotNull(ResourceLoader.sprites[1]);
			assertNotNull(ResourceLoader.sprites[2]);

			final Sprite panel = ResourceLoader.sprites[1];
			// A second call adds animation 56 and sprite 0 into the same arrays and keeps the
			// sprite 1 object already loaded.
			ResourceLoader.loadResource("bin/anim.bin", new int[]{56});
			assertNotNull(ResourceLoader.animations[56]);
			assertNotNull(ResourceLoader.sprites[0]);
			assertTrue(panel == ResourceLoader.sprites[1]);
			assertEquals(180, panel.getFrameWidth(0));
			assertEquals(120, panel.getFrameHeight(0));

			// Animation 80 centres the 180 by 120 panel on the point it is drawn at.
			final Image image = white();
			final Graphics g = image.getGraphics();
			final AnimationPlayer player = new AnimationPlayer();
			player.setAnimation(ResourceLoader.animations[80], 0);
			// Drawn at (120, 160), the 180 by 120 panel spans x 30 to 209 and y 100 to 219. The
			// checks take points just inside two corners and just outside the left and top edges.
			player.draw(g, 120, 160, false);
			assertEquals(0x202850, pixel(image, 31, 101));
			assertEquals(0x202850, pixel(image, 208, 218));
			assertEquals(0xFFFFFF, pixel(image, 29, 160));
			assertEquals(0xFFFFFF, pixel(image, 120, 99));
		} finally {
			ResourceLoader.animations = animations;
			ResourceLoader.sprites = sprites;
		}
	}

	private static int pixel(final Image image, final int x, final int y) {
		// Masks off alpha so results compare with plain 0xRRGGBB values.
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	private static int[] rgb(final Image image) {
		// Assumes a 240 by 320 image, the screen size used throughout.
		final int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	private static Image white() {
		final Image image = Image.createImage(240, 320);
		final Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		return image;
	}

	@Test
	public void bordersAndTurnedImagesAreDrawnWhereAndInTheColourAsked() {
		final Image image = white();
		GraphicsUtil.drawBorder(image.getGraphics(), 10, 20, 30, 40, 0xFF0000);
		// bin/corner is 3 by 2, red in its top left pixel and blue elsewhere; half a turn puts the
		// red bottom right.
		GraphicsUtil.drawRotatedImage(image.getGraphics(), GraphicsUtil.loadImage("bin/corner"), 100, 100, 0, 0, 3, 2, 0);
		// The border reaches from (10, 20) to (10+30, 20+40); both corners are red, and the far
		// point stays white.
		assertEquals(0xFF0000, pixel(image, 10, 20));
		assertEquals(0xFF0000, pixel(image, 40, 60));
		assertEquals(0xFFFFFF, pixel(image, 0, 0));
		// The 3 by 2 image drawn at (100, 100) covers x 100 to 102 and y 100 to 101, so after the
		// turn the red sits at (102, 101).
		assertEquals(0x0000FF, pixel(image, 100, 100));
		assertEquals(0xFF0000, pixel(image, 102, 101));
	}

	/**
	 * Nodes in each of the eight transforms side by side: drawn mirrored at x, they are the mirror
	 * image about x of the plain drawing, and drawStep draws the step where draw does.
	 */
	@Test
	public void mirroredPartsMirrorThePlainDrawing() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("bin/corner");
		out.writeShort(1);
		out.write(new byte[]{0, 0, 0, 0, 0, 3, 0, 2});
		// Sprite stream in the order Sprite.load reads it: the image path, a record count of 1,
		// then the record's bytes.
		final Sprite corner = Sprite.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		final int[] nodes = new int[8];
		for (int i = 0; i < nodes.length; i++) {
			// Transform i (0 to 7) goes in the top four bits, and a 9-bit two's-complement value
			// goes at bit 9: -20 to 15 in steps of 5, so i = 0 stores -20 & 0x1ff = 492.
			nodes[i] = i << 28 | ((5 * i - 20) & 0x1ff) << 9;
		}
		final AnimationPlayer player = new AnimationPlayer();
		player.setAnimation(sequences(nodes), 0);
		final Image plain = white();
		final Image mirrored = white();
		final Image centred = white();
		// The animation's part uses sprite 1, so the corner must sit at index 1 of the table.
		Animation.setSprites(new Sprite[]{null, corner});
		try {
			player.draw(plain.getGraphics(), 60, 100, false);
			player.draw(mirrored.getGraphics(), 60, 100, true);
			player.drawStep(centred.getGraphics(), 60, 100, 0, false);
		} finally {
			Animation.setSprites(ResourceLoader.sprites);
		}
		final int[] a = rgb(plain);
		final int[] b = rgb(mirrored);
		// A pixel at (40, 100) must be drawn, so that two blank images cannot pass the mirror
		// check.
		assertTrue(a[100 * 240 + 40] != 0xFFFFFF);
		assertArrayEquals(a, rgb(centred));
		for (int y = 0; y < 320; y++) {
			for (int x = 0; x < 120; x++) {
				// Columns x and 119-x sum to 119, a reflection about x = 59.5, one column left of
				// the draw point 60. Only the left half of the screen is compared.
				assertEquals("at " + x + ", " + y, a[y * 240 + x], b[y * 240 + 119 - x]);
			}
		}
	}

	/**
	 * One part on sprite 1, one frame of the given nodes and two sequences: steps with delays 2,
	 * 1, 2, and one step with delay 0 followed by another.
	 */
	private static Animation sequences(final int[] nodes) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(1);
		out.writeInt(1 << 16);
		out.writeShort(1);
		// The node count is written as one byte, so more than 127 nodes would not be stored as
		// given.
		out.write(new byte[]{0, 0, (byte) nodes.length});
		out.writeShort(0);
		out.writeShort(nodes.length);
		out.writeShort(nodes.length);
		for (int i = 0; i < nodes.length; i++) {
			out.writeInt(nodes[i]);
		}
		out.writeShort(2);
		out.write(new byte[]{3, 2, 3, 2});
		out.writeShort(0);
		out.writeShort(6);
		out.writeShort(10);
		out.writeShort(5);
		final int[] delays = {2, 1, 2, 0, 1};
		for (int i = 0; i < delays.length; i++) {
			// Each delay sits above bit 10 of its short, and the low bits are zero.
			out.writeShort(delays[i] << 10);
			out.writeShort(0);
		}
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		return Animation.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void sequencesStepAfterTheirDelayAndWrap() throws Exception {
		final Animation animation = sequences(new int[1]);
		final Graphics g = Image.createImage(240, 320).getGraphics();
		final short[] counters = new short[2];
		// Step 0 (delay 2) is held for draws 1 and 2, step 1 (delay 1) for draw 3, and step 2
		// (delay 2) for draws 4 and 5. The counter then wraps to 0, and draw 6 begins step 0
		// again.
		final int[] expected = {0, 1, 2, 2, 0, 0};
		for (int i = 0; i < expected.length; i++) {
			animation.drawAndAdvance(g, 0, counters, 120, 160, false);
			assertEquals("after draw " + (i + 1), expected[i], counters[0]);
			assertEquals(expected[i] == 2, animation.isLastStep(0, counters));
		}

		// The second sequence starts with a delay-0 step, and five draws leave it on step 0, which
		// is never the last.
		final short[] held = new short[2];
		for (int i = 0; i < 5; i++) {
			animation.drawAndAdvance(g, 1, held, 120, 160, false);
		}
		assertEquals(0, held[0]);
		assertFalse(animation.isLastStep(1, held));
	}
}
