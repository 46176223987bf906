/*
 * Loads the requested animations from a packed resource file, then only the sprites those
 * animations reference. The file holds an animation count, a sprite count, animation offsets, the
 * animation blocks, sprite offsets and the sprite blocks. Unwanted blocks are skipped by offset
 * difference. Results go into static arrays that are created on the first call and shared by later
 * calls. Any exception is printed and swallowed.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {
	public static Animation[] animations;
	public static Sprite[] sprites;

	/**
	 * Ascending in-place sort; it reorders the caller's array, which the load loop relies on to
	 * meet the ids in order.
	 */
	private static void sort(int[] ids) {
		for (int i = 1; i < ids.length; i++) {
			for (int j = ids.length - 1; j >= i; j--) {
				if (ids[j] < ids[j - 1]) {
					int id = ids[j - 1];
					ids[j - 1] = ids[j];
					ids[j] = id;
				}
			}
		}
	}

	public static void loadResource(String filename, int[] animationIds) {
		DataInputStream dataInputStream = null;
		try {
			InputStream inputStream = ResourceLoader.class
					.getResourceAsStream(new StringBuffer("/").append(filename).toString());
			dataInputStream = new DataInputStream(inputStream);
			short animationCount = dataInputStream.readShort();
			if (animations == null) {
				animations = new Animation[animationCount];
			}
			short spriteCount = dataInputStream.readShort();
			if (sprites == null) {
				sprites = new Sprite[spriteCount];
			}
			// one bit per sprite, set for sprites used by the loaded animations
			long[] usedSprites = new long[(sprites.length >> 6) + 1];

			// There are count+1 offsets, so block k spans offsets[k+1]-offsets[k] bytes; offsets
			// 120 and 300 skip 180 bytes.
			int[] animationOffsets = new int[animationCount + 1];
			for (int i = 0; i < animationOffsets.length; i++) {
				animationOffsets[i] = dataInputStream.readInt();
			}
			
			sort(animationIds);
			
			int i = 0;

			for (int k = 0; k < animations.length; k++) {
				if (animationIds.length > 0 && k == animationIds[i]) {
					animations[k] = Animation.load(dataInputStream);
					if (++i >= animationIds.length - 1) {
						i = animationIds.length - 1;
					}
				} else if (k < animationCount) {
					dataInputStream.skipBytes(animationOffsets[k + 1] - animationOffsets[k]);
				}
			}

			int[] spriteOffsets = new int[spriteCount + 1];
			for (int k = 0; k < spriteOffsets.length; k++) {
				spriteOffsets[k] = dataInputStream.readInt();
			}

			// Marks sprites for every animation loaded so far, including ones from earlier calls.
			for (int k = 0; k < animations.length; k++) {
				if (animations[k] != null) {
					animations[k].markUsed(usedSprites);
				}
			}

			for (int k = 0; ((k < sprites.length) && (k < spriteOffsets.length - 1)); k++) {
				// A sprite already present from an earlier call is skipped, not reloaded.
				if (((usedSprites[k >> 6] & (1L << (k % 64))) != 0L) && (sprites[k] == null)) {
					sprites[k] = Sprite.load(dataInputStream);
				} else {
					dataInputStream.skipBytes(spriteOffsets[k + 1] - spriteOffsets[k]);
				}
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception exception) {
			}
		}

	}
}
