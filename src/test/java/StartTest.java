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
	}

	@Test
	public void packLoadsTheWantedAnimationsAndOnlyTheSpritesTheyUse() {
		final Animation[] animations = ResourceLoader.animations;
		final Sprite[] sprites = ResourceLoader.sprites;
		try {
			ResourceLoader.animations = null;
			ResourceLoader.sprites = null;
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
			ResourceLoader.loadResource("bin/anim.bin", new int[]{56});
			assertNotNull(ResourceLoader.animations[56]);
			assertNotNull(ResourceLoader.sprites[0]);
			assertTrue(panel == ResourceLoader.sprites[1]);
			assertEquals(180, panel.getFrameWidth(0));
			assertEquals(120, panel.getFrameHeight(0));

			// Animation 80 centres the 180 by 120 panel on the point it is drawn at.
			final Image image = Image.createImage(240, 320);
			final Graphics g = image.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			final AnimationPlayer player = new AnimationPlayer();
			player.setAnimation(ResourceLoader.animations[80], 0);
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
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * One part on sprite 1 and two sequences: steps with delays 2, 1, 2, and one step with delay
	 * 0 followed by another.
	 */
	private static Animation sequences() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(1);
		out.writeInt(1 << 16);
		out.writeShort(1);
		out.write(new byte[]{0, 0, 1});
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(1);
		out.writeInt(0);
		out.writeShort(2);
		out.write(new byte[]{3, 2, 3, 2});
		out.writeShort(0);
		out.writeShort(6);
		out.writeShort(10);
		out.writeShort(5);
		final int[] delays = {2, 1, 2, 0, 1};
		for (int i = 0; i < delays.length; i++) {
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
		final Animation animation = sequences();
		final Graphics g = Image.createImage(240, 320).getGraphics();
		final short[] counters = new short[2];
		final int[] expected = {0, 1, 2, 2, 0, 0};
		for (int i = 0; i < expected.length; i++) {
			animation.drawAndAdvance(g, 0, counters, 120, 160, false);
			assertEquals("after draw " + (i + 1), expected[i], counters[0]);
			assertEquals(expected[i] == 2, animation.isLastFrame(0, counters));
		}

		final short[] held = new short[2];
		for (int i = 0; i < 5; i++) {
			animation.drawAndAdvance(g, 1, held, 120, 160, false);
		}
		assertEquals(0, held[0]);
		assertFalse(animation.isLastFrame(1, held));
	}
}
