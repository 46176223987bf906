/*
 * Loads a packed animation description from a stream and draws it through a shared sprite table. A
 * draw maps a sequence and step to a frame, the frame to a run of packed nodes, each node to a
 * transform entry naming a part and a sprite frame, and the part to a sprite index in
 * partSpriteIds. setSprites must supply the static table before any drawing. Callers keep a
 * two-short counter pair (step, ticks) that drawAndAdvance updates. markUsed reports which sprite
 * ids the parts need, and releaseBuffers drops most of the arrays that drawing reads.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {
	private short partCount;
	/**
	 * Sprite id per part; also the key that transform entries name, and the starting value of
	 * partSpriteIds.
	 */
	private short[] partIds;
	private short[][] partOffsets;
	/**
	 * Alternative sprite ids per part; a variant number n from defaultParts picks entry n-1.
	 */
	private short[][] partVariants;
	private short transformCount;
	/**
	 * Packed entries: the high 16 bits hold a part id, the low 16 bits a sprite frame.
	 */
	private int[] transforms;
	private short frameCount;
	private byte[] frameParts;
	private byte[] frameNodeCounts;
	/**
	 * Index of each frame's first node; load reads frameCount+1 entries.
	 */
	private short[] frameNodeStart;
	private short nodeCount;
	private int[] nodes;
	private short sequenceCount;
	private byte[] sequenceLengths;
	private byte[] sequenceFrameCounts;
	/**
	 * Index in steps of each sequence's first step; load reads sequenceCount+1 entries.
	 */
	private short[] sequenceStart;
	private short stepCount;
	/**
	 * Two shorts per step; the first holds the frame index (bits 0 to 9) and the delay (bits 10 to
	 * 14).
	 */
	private short[] steps;
	private short spriteCountA;
	private short spriteCountB;
	private short[] spriteDataA;
	private short[] spriteDataB;
	private short boxCount;
	private byte[] boxes;
	/**
	 * Used by isLastStep when it is given null counters; the shown code never writes them, so they
	 * stay at step 0.
	 */
	private short[] defaultCounters = new short[2];
	/**
	 * Sprite index drawn for each part; starts equal to partIds, is replaced in
	 * applyVariantsAndDraw, and that choice persists for later draws.
	 */
	private short[] partSpriteIds;
	/**
	 * Per part, the high byte is a variant number (0 means the base id) and the low byte a value
	 * passed to applyVariant; load fills it with zeros.
	 */
	private short[] defaultParts;
	/**
	 * Static, so every Animation shares one table.
	 */
	private static Sprite[] sprites;
	private boolean initialized = false;

	/**
	 * Must run before any draw, since drawParts indexes this table by sprite id.
	 */
	public static void setSprites(Sprite[] newSprites) {
		sprites = newSprites;
	}

	/**
	 * Draws one step of a sequence. A step takes two shorts in steps, starting at
	 * sequenceStart[sequence], and the low 10 bits of its first short pick the frame whose nodes
	 * are drawn.
	 */
	private void drawParts(Graphics graphics, int sequence, int step, int x, int y,
			boolean mirror) {
		// For example, sequenceStart[sequence] = 6 and step 2 give index 10. An index past the end
		// draws nothing.
		final int stepIndex = sequenceStart[sequence] + (step << 1);
		if (stepIndex < steps.length) {
			// A frame owns frameNodeCounts[frameIdx] nodes starting at frameNodeStart[frameIdx].
			int frameIdx = steps[stepIndex] & 0x03ff;
			for (int idx = 0; idx < frameNodeCounts[frameIdx]; idx++) {
				int node = frameNodeStart[frameIdx] + idx;
				// node layout: transform (3 bits), transform index (10 bits), signed x and y (9 bits each)
				int transIdx = (nodes[node] >> 18) & 0x03ff;
				int sx = (nodes[node] >> 9) & 0x01ff;
				int sy = (nodes[node]) & 0x01ff;
				int transform = (nodes[node] >> 28) & 0x07;

				// Sign-extends the 9-bit offsets: 0x1FF becomes -1 and 0x100 becomes -256.
				if ((sx & 0x00000100) != 0)
					sx |= 0xFFFFFE00;
				if ((sy & 0x00000100) != 0)
					sy |= 0xFFFFFE00;

				int partId = (transforms[transIdx] >> 16) & 0xffff;
				int sprFrame = transforms[transIdx] & 0xffff;
				int part;
				// Linear search for the part owning this transform's part id, so that
				// partSpriteIds can supply a variant sprite.
				for (part = 0; part < partCount; part++) {
					if (partIds[part] == partId)
						break;
				}
				Sprite sprite = sprites[partSpriteIds[part]];
				if (mirror) {
					// Mirroring swaps transform codes in pairs, 0 with 4, 2 with 5, 1 with 6 and 3
					// with 7; any other code is kept.
					transform = (transform == 0) ? 4
							: ((transform == 4) ? 0
									: ((transform == 2) ? 5
											: ((transform == 5) ? 2
													: ((transform == 1) ? 6
															: ((transform == 6) ? 1
																	: ((transform == 3) ? 7
																			: ((transform == 7) ? 3
																					: transform)))))));
					// The quarter turns (codes 1, 3, 6 and 7) take the frame height as the
					// horizontal extent, the others take the width. The offset is reflected so the
					// part lands on the other side of x.
					if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
						sx = -sx - sprite.getFrameHeight(sprFrame);
					} else {
						sx = -sx - sprite.getFrameWidth(sprFrame);
					}
				}
				// Offsets are relative to a top-left anchor, so (x, y) acts as the animation
				// origin.
				sprite.drawFrame(graphics, sprFrame, sx + x, sy + y, -1, -1, Graphics.TOP | Graphics.LEFT, transform);
			}
		}
	}

	/**
	 * Draws the current step, then counts this call. When the count reaches the step's delay (bits
	 * 10 to 14 of its first short), it moves on and wraps to 0 after
	 * sequenceFrameCounts[sequence] steps. A delay of 3 advances on every third call, and a delay
	 * of 0 keeps the step forever.
	 */
	public final void drawAndAdvance(Graphics graphics, int sequence,
			short[] counters, int x, int y, boolean mirror) {
		// Draws before counting, so the frame shown is the step held on entry.
		drawParts(graphics, sequence, counters[0], x, y, mirror);
		// counters[1] counts calls since the last advance.
		counters[1]++;
		if (sequenceStart.length >= sequence) {
			final int step = sequenceStart[sequence] + (counters[0] << 1);
			if (step < steps.length) {
				int delay=(steps[step] >> 10) & 0x1f;
				if (delay != 0 && counters[1] >= delay) {
					counters[1] = 0;
					counters[0]++;
					if (counters[0] >= sequenceFrameCounts[sequence])
						counters[0] = 0;
				}
			}
		}
	}

	/**
	 * For each part, picks the base sprite or a variant from defaultParts and calls applyVariant
	 * on it with the base sprite and the low-byte value. It then draws the given step without
	 * touching any counters.
	 */
	public final void applyVariantsAndDraw(Graphics graphics, int sequence,
			int step, int x, int y, boolean mirror) {
		for (int i = 0; i < partCount; i++) {
			int variant = (defaultParts[i] >> 8) & 0xff;
			int value = defaultParts[i] & 0xff;
			partSpriteIds[i] = (variant == 0 ? partIds[i] : partVariants[i][variant - 1]);
			sprites[partSpriteIds[i]].applyVariant(sprites[partIds[i]], value);
		}

		drawParts(graphics, sequence, step, x, y, mirror);
	}

	/**
	 * True when counters[0] is the last step, e.g. step 3 of a 4-step sequence, and also once
	 * releaseBuffers has cleared sequenceFrameCounts. Null counters fall back to defaultCounters.
	 */
	public final boolean isLastStep(int sequence, short[] counters) {
		if (counters == null) {
			counters = defaultCounters;
		}
		if (sequenceFrameCounts == null) {
			return true;
		}
		if (counters[0] == sequenceFrameCounts[sequence] - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the sections in a fixed order that the stream must match: part ids, per-part offsets,
	 * per-part variants, transforms, frames, nodes, sequences, steps, two sprite data blocks and
	 * boxes. Counts are shorts, except variant counts, which are signed bytes.
	 */
	public static Animation load(DataInputStream dataInputStream)
			throws IOException {
		Animation animation = new Animation();
		animation.partCount = dataInputStream.readShort();
		animation.partIds = new short[animation.partCount];
		animation.partSpriteIds = new short[animation.partCount];
		animation.partOffsets = new short[animation.partCount][];
		animation.partVariants = new short[animation.partCount][];
		for (int i = 0; i < animation.partCount; i++) {
			animation.partIds[i] = dataInputStream.readShort();
			animation.partSpriteIds[i] = animation.partIds[i];
		}

		for (int j = 0; j < animation.partCount; j++) {
			int offsetCount = dataInputStream.readShort();
			animation.partOffsets[j] = new short[offsetCount];
			for (int m = 0; m < offsetCount; m++) {
				animation.partOffsets[j][m] = dataInputStream.readShort();
			}

		}

		for (int k = 0; k < animation.partCount; k++) {
			int variantCount = dataInputStream.readByte();
			animation.partVariants[k] = new short[variantCount];
			for (int m = 0; m < variantCount; m++) {
				animation.partVariants[k][m] = dataInputStream.readShort();
			}

		}

		animation.transformCount = dataInputStream.readShort();
		animation.transforms = new int[animation.transformCount];
		for (int l = 0; l < animation.transformCount; l++)
			animation.transforms[l] = dataInputStream.readInt();

		animation.frameCount = dataInputStream.readShort();
		// Two bytes per frame.
		animation.frameParts = new byte[animation.frameCount << 1];
		dataInputStream.read(animation.frameParts);
		animation.frameNodeCounts = new byte[animation.frameCount];
		dataInputStream.read(animation.frameNodeCounts);
		animation.frameNodeStart = new short[animation.frameCount + 1];
		for (int i = 0; i < animation.frameNodeStart.length; i++) {
			animation.frameNodeStart[i] = dataInputStream.readShort();
		}

		animation.nodeCount = dataInputStream.readShort();
		animation.nodes = new int[animation.nodeCount];
		for (int i = 0; i < animation.nodeCount; i++) {
			animation.nodes[i] = dataInputStream.readInt();
		}

		animation.sequenceCount = dataInputStream.readShort();
		animation.sequenceLengths = new byte[animation.sequenceCount];
		dataInputStream.read(animation.sequenceLengths);
		animation.sequenceFrameCounts = new byte[animation.sequenceCount];
		dataInputStream.read(animation.sequenceFrameCounts);
		animation.sequenceStart = new short[animation.sequenceCount + 1];
		for (int i = 0; i < animation.sequenceStart.length; i++) {
			animation.sequenceStart[i] = dataInputStream.readShort();
		}

		animation.stepCount = dataInputStream.readShort();
		// Each step takes two shorts, so 5 steps read 10 values.
		animation.steps = new short[animation.stepCount << 1];
		for (int i = 0; i < animation.steps.length; i++) {
			animation.steps[i] = dataInputStream.readShort();
		}

		animation.spriteCountA = dataInputStream.readShort();
		animation.spriteCountB = dataInputStream.readShort();
		// Four shorts per entry in both blocks.
		animation.spriteDataA = new short[animation.spriteCountA << 2];
		animation.spriteDataB = new short[animation.spriteCountB << 2];
		for (int i = 0; i < animation.spriteDataA.length; i++)
			animation.spriteDataA[i] = dataInputStream.readShort();

		for (int i = 0; i < animation.spriteDataB.length; i++)
			animation.spriteDataB[i] = dataInputStream.readShort();

		animation.boxCount = dataInputStream.readShort();
		// Five bytes per box.
		animation.boxes = new byte[animation.boxCount * 5];
		dataInputStream.read(animation.boxes);
		animation.defaultParts = new short[animation.partCount];

		return animation;
	}

	/**
	 * Sets one bit per sprite id used by any part or variant, 64 ids per long: id 70 sets bit 6 of
	 * longs[1].
	 */
	public final void markUsed(long[] longs) {
		for (int i = 0; i < partIds.length; i++) {
			longs[partIds[i] >> 6] |= 1L << (partIds[i] % 64);
			for (int j = 0; j < partVariants[i].length; j++)
				longs[partVariants[i][j] >> 6] |= 1L << (partVariants[i][j] % 64);
		}
	}

	/**
	 * Drops the transform, frame, node, sequence, step, sprite-data and box arrays, keeping part
	 * ids, variants, offsets and start indices; drawParts reads several of the dropped arrays.
	 */
	public final void releaseBuffers() {
		transforms = null;
		frameParts = null;
		frameNodeCounts = null;
		nodes = null;
		sequenceLengths = null;
		sequenceFrameCounts = null;
		
		steps = null;
		spriteDataA = null;
		spriteDataB = null;
		boxes = null;
	}

}
