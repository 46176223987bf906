/*
 * Binds one Animation to a current sequence and a two-short counter pair (step index, calls since
 * the last advance), and forwards drawing to it. Changing the animation or sequence resets both
 * counters. draw advances them, drawStep shows a chosen step without advancing, and isFinished
 * checks for the last step. setAnimation must succeed before any drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {

	private Animation animation;
	short sequence = 0;
	private short[] counters = new short[2];

	public final void setAnimation(Animation anim, int sequence) {
		// A null animation only logs, leaving the previous animation and sequence in place.
		if (anim == null) {
			System.out.println(">>ERROR： setAnimation不合法参数！");
			return;
		}
		setAnimation(anim);
		setSequence(sequence);
	}

	public final void setAnimation(Animation anim) {
		if (anim == null) {
			System.out.println(">>ERROR： setAnimation不合法参数！");
			return;
		}
		this.animation = anim;
		reset();
	}

	public final void setSequence(int i) {
		if (animation == null) {
			return;
		}
		this.sequence = (short) i;
		reset();
	}

	public final void reset() {
		counters[0] = counters[1] = 0;
	}

	public final void draw(Graphics graphics, int posX, int posY,
			boolean isMirror) {
		animation.drawAndAdvance(graphics, sequence, counters,
				posX, posY, isMirror);
	}

	public final void drawStep(Graphics graphics, int posX, int posY,
			int step, boolean isMirror) {
		animation.applyVariantsAndDraw(graphics, sequence, step, posX, posY, isMirror);

	}

	public final boolean isFinished() {
		return animation.isLastStep(sequence, counters);
	}

}
