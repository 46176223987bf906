/*
 * Holds one player's state at a card table: the hand as byte card codes with a live count
 * handSize, per-round counters, a speech bubble and an animated figure drawn through
 * AnimationPlayer. configure chooses the animation set, showBid and tickBubble show a bubble and
 * then time it out, and draw runs the figure every frame. changeState queues a transition
 * sequence, numbered state + 6, which draw plays once before it settles on the state's own
 * sequence. setHand clears counts, rankCounts and tempCards in place, so those arrays must be
 * assigned before it is called.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerSeat {
	/**
	 * Only slots 0 to handSize-1 are live; removeCards moves removed cards past that point.
	 */
	public byte[] hand;
	public int handSize;
	public byte[] playedCards;
	public byte[] lastPlayed;
	public byte[] counts;
	public byte[][] rankCounts;
	public byte[][] groupCards;
	public byte[][] pairCards;
	public byte[] tempCards;
	public int score;
	public int turn;
	public boolean finished;
	public boolean ready;
	public boolean autoPlay;
	public byte profileId;
	public byte[] opponents;
	public byte[] teammates;
	public byte bid;
	public byte callScore;
	public byte passCount;
	public byte bombCount;
	public byte straightCount;
	public byte pairCount;
	public byte tripleCount;
	public byte singleCount;
	public byte jokerCount;
	public byte rankValue;
	public byte planeCount;
	public byte maxCards;
	private byte animIndex;
	/**
	 * -1 when no transition is playing. Otherwise it holds the state being left, and draw plays
	 * sequence pendingFrame + 6.
	 */
	private byte pendingFrame;
	private byte queuedAnim;
	private byte state;
	private AnimationPlayer animator;
	private boolean dirty;
	public int drawX;
	public int drawY;
	/**
	 * Counts finished loops of idle sequence 0 and is cleared by every state change.
	 */
	private byte idleTicks;
	public String bubbleText;
	/**
	 * The number of tickBubble calls since the bubble text was set.
	 */
	private byte bubbleTicks;
	private byte seatIndex;
	public byte stance;
	public int points;
	public int pointsChange;
	public boolean aiEnabled;
	public byte turnsNeeded;
	public byte lowRank;
	public byte lowKind;
	public byte highRank;
	public byte highKind;
	public byte meldScore;
	public byte meldType;
	public byte singles;
	public byte pairs;
	public byte bombsPlayed;

	public PlayerSeat() {
		this.pendingFrame = -1;
		this.queuedAnim = -1;
		this.idleTicks = 0;
		this.bubbleText = null;
		this.bubbleTicks = 0;
		this.seatIndex = 0;
		this.stance = 0;
		// Every seat starts with 100 points.
		this.points = 100;
		this.pointsChange = 0;
		this.aiEnabled = false;
		this.state = 0;
		this.animator = new AnimationPlayer();
	}

	public final void configure(final byte seatIndex, final byte profileId) {
		this.seatIndex = seatIndex;
		this.profileId = profileId;
		this.updateAnim();
	}

	/**
	 * The counter is incremented before the comparison, so a bubble is cleared on the 8th call
	 * after it appears.
	 */
	public final void tickBubble() {
		if (this.bubbleText != null && ++this.bubbleTicks > 7) {
			this.bubbleText = null;
			this.bubbleTicks = 0;
		}
	}

	public final void updateAnim() {
		// Each profile uses an even animation slot from 56 up. For example, profileId 2 gives 55 +
		// 4 + 1 = 60.
		this.animIndex = (byte) (55 + (this.profileId << 1) + 1);
		// The animator starts on the sequence for the current state.
		this.animator.setAnimation(ResourceLoader.animations[this.animIndex], this.state);
		this.idleTicks = 0;
	}

	public final void showBid(int bid) {
		// Seat 0, the player's own, shows no bid bubbles.
		if (this.seatIndex == 0) {
			return;
		}
		// A bid of 0 shows a fixed text, or the callScore followed by a fixed suffix. For other
		// bids a random phrase from row bid-1 is used when randomInt(100) <= 75 (76 of 100
		// values), and always when bid is 3. When neither holds, the previous bubble text stays
		// and its timer restarts.
		if (bid == 0) {
			if (this.callScore == 0) {
				this.bubbleText = "\u4e0d\u53eb";
			} else {
				this.bubbleText = new StringBuffer().append(this.callScore).append("\u5206").toString();
			}
		} else {
			if (GraphicsUtil.randomInt(100) <= 75 || bid == 3) {
				final int index = GraphicsUtil.randomInt(CardGameCanvas.bidPhrases[bid - 1].length);
				this.bubbleText = CardGameCanvas.bidPhrases[bid - 1][index];
			}
		}

		this.bubbleTicks = 0;
	}

	/**
	 * Copies the array, so the caller's array can change later without touching the hand. The
	 * hand's length equals the deal.
	 */
	public final void setHand(final byte[] array) {
		this.hand = null;
		this.hand = new byte[array.length];

		System.arraycopy(array, 0, this.hand, 0, array.length);

		this.handSize = this.hand.length;
		this.turn = 0;
		this.bid = 0;
		this.callScore = 0;
		this.passCount = 0;
		this.bombCount = 0;
		this.straightCount = 0;
		this.pairCount = 0;
		this.tripleCount = 0;
		this.singleCount = 0;
		this.jokerCount = 0;
		this.planeCount = 0;
		this.maxCards = 17;

		for (int i = 0; i < this.counts.length;) {
			this.counts[i] = 0;

			++i;
		}
		for (int j = 0; j < this.rankCounts.length; j++) {
			for (int k = 0; k < this.rankCounts[j].length; k++) {
				this.rankCounts[j][k] = 0;
			}
		}

		for (int l = 0; l < this.tempCards.length;) {
			this.tempCards[l] = 0;

			++l;
		}
		this.ready = false;
		this.finished = false;
		this.score = 0;
	}

	/**
	 * For each card, finds the first matching slot, swaps it with the last live slot and shrinks
	 * handSize. Cards not in the hand are ignored, and a card listed twice removes two copies.
	 * Example: hand {5, 7, 9} minus {5} becomes {9, 7, 5} with handSize 2.
	 */
	public final void removeCards(final byte[] array) {
		for (int i = 0; i < array.length;) {
			int j = 0;

			while (j < this.handSize) {
				if (array[i] != this.hand[j]) {
					++j;
				} else {
					final byte b = this.hand[j];
					this.hand[j] = this.hand[this.handSize - 1];
					this.hand[this.handSize - 1] = b;
					--this.handSize;
					break;
				}
			}

			++i;
		}
	}

	/**
	 * Writes at hand[handSize] with no bounds check, so it can only refill slots freed by
	 * removeCards. Right after setHand the hand is full and the first write throws.
	 */
	public final void addCards(final byte[] array) {
		for (int i = 0; i < array.length; ++i) {
			this.hand[this.handSize] = array[i];
			this.handSize++;
		}
	}

	public final void changeState(final byte newState) {
		this.idleTicks = 0;
		// The old state is kept so draw() first shows frame pendingFrame + 6 before returning to
		// frame state.
		this.pendingFrame = this.state;
		this.queuedAnim = newState;
		this.state = newState;
	}

	/**
	 * Forgets what the seat did in the last round (the table it passed on, bombs, autoPlay) and
	 * returns its animation to state 0.
	 */
	public final void reset() {
		this.meldType = 0;
		this.meldScore = 0;
		this.bombsPlayed = 0;
		this.autoPlay = false;
		this.state = 0;
		this.pendingFrame = -1;
		this.queuedAnim = -1;
		this.animator.setSequence(0);
	}

	public final void markDirty() {
		this.dirty = true;
	}

	/**
	 * Call once per frame. It makes sure a pending transition sequence is playing, draws the
	 * figure at (drawX, drawY), and handles the end of a sequence.
	 */
	public final void draw(final Graphics g) {
		if (this.pendingFrame != -1) {
			if (this.animator.sequence != this.pendingFrame + 6) {
				this.animator.setSequence(this.pendingFrame + 6);
			}
		} else if (this.queuedAnim != -1 && this.animator.sequence != this.queuedAnim + 6) {
			this.animator.setSequence(this.queuedAnim + 6);
		}

		this.animator.draw(g, this.drawX, this.drawY, false);

		// When a transition ends, the state's own sequence starts. When any other finished
		// sequence is not 0, changeState(0) starts a return, e.g. state 1 plays sequence 7 and
		// then 0.
		if (this.animator.isFinished()) {
			if (this.pendingFrame != -1) {
				this.animator.setSequence(this.state);
				this.pendingFrame = -1;
				this.queuedAnim = -1;
			} else if (this.queuedAnim == -1) {
				switch (this.animator.sequence) {
				case 0: {
					if (!this.aiEnabled) {
						break;
					}
					// Every 30th finished idle loop gives a 20-in-100 chance of changeState(1),
					// which plays transition 6 and then sequence 1.
					if (++this.idleTicks >= 30) {
						this.idleTicks = 0;
						if (GraphicsUtil.randomInt(100) < 20) {
							this.changeState((byte) 1);
						}
						return;
					}
					break;
				}
				default: {
					this.changeState((byte) 0);
					break;
				}
				}
			}
		}
	}
}
