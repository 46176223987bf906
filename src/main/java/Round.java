/*
 * Runs one round of a card game in which seats bid and then take turns laying tile groups that
 * must beat the group on the table. setAction moves the round through its stages: 0 reset, 1
 * shuffle and deal, 2 analysis, 3 bidding, 4 the top bidder takes the leftover tiles and the sides
 * are fixed, 5 play, 6 a hand has emptied, and 7 settlement. Seats other than 0 act through
 * timers: beginDrawTimer sets updatePending, processPending then chooses a bid or a play from the
 * breakdown that analyzeSeat builds and the find helpers search, and tickDraw passes the turn on
 * once the wait ends. Seat 0 acts through playAction, onSelect and the selected flags. The canvas,
 * the phase and the tile numbering in tileBase and groupSize are static, so every Round shares
 * them. deal() must run before setAction, because deal() allocates hand, seats and valueCounts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class Round {
	/**
	 * Set by onSelect when step 3 is confirmed on dialog 20. It is static, so every Round shares
	 * it.
	 */
	public static boolean exitRequested = false;
	/**
	 * -1 while a seat other than 0 is to move, and 0 when seat 0 gets the turn, as set by
	 * advanceSeat.
	 */
	public int focusIndex = -1;
	/**
	 * Tiles played this round, boxed as Byte and appended in play order by applyMeld. Items 3 and
	 * 7 draw from it at random, and setAction(0) empties it.
	 */
	private Vector reserve = new Vector();
	/**
	 * The canvas singleton fetched by start(). Most methods read and write its fields, so start()
	 * has to run before them.
	 */
	public static CardGameCanvas game;
	public int delay;
	/**
	 * Current phase. setPhase copies the old value into prevPhase before storing the new one, and
	 * both fields are static.
	 */
	public static byte phase = -1;
	public static byte prevPhase;
	/**
	 * 1 or 2. deal() sizes the deck, the seats and the tile numbering from this value and sizes no
	 * other value.
	 */
	public byte variant;
	/**
	 * When 1, deal() takes the variant, and the opponents' profiles and points, from the current
	 * map in game.deckRules.
	 */
	public byte mode;
	/**
	 * Set by settlement when an opponent's points have dropped to 0 or below. deal() clears it in
	 * mode 1.
	 */
	public boolean loaded = false;
	public PlayerSeat[] seats;
	public byte pendingKind;
	/**
	 * One flag per slot of seats[0].hand, of which only the first handSize entries are read. It is
	 * rebuilt at the deal and when seat 0 takes the leftover tiles.
	 */
	public boolean[] selected;
	/**
	 * Seat 0's chosen bid when playAction runs in action 3.
	 */
	public int pickIndex;
	public boolean busy;
	/**
	 * Id of the open dialog. onSelect decides what to do from it.
	 */
	public byte screen;
	public String label;
	/**
	 * 4 for dialog 20 and 2 for the other dialogs. onSelect sets it to 0 when it closes the
	 * dialog.
	 */
	public byte maxLines;
	public byte step;
	public int steps;
	private boolean locked;
	private byte sortKeyA;
	private byte sortKeyB;
	/**
	 * Set when a meld of type 13 or 14 is played. Nothing in this class clears it.
	 */
	public boolean bonusReady;
	/**
	 * Stage of the round. setAction stores it only after that stage's own setup has run.
	 */
	public byte action;
	/**
	 * Lowest tile id that has rank 16 or 17: 53 in variant 1 and 105 in variant 2. It is static,
	 * so a later deal() with another variant changes tileGroup for every Round.
	 */
	private static byte tileBase;
	/**
	 * Number of tile ids per rank below tileBase: 4 in variant 1 and 8 in variant 2. groupSize / 4
	 * is the count of rank-16 tiles, and also of rank-17 tiles.
	 */
	private static byte groupSize;
	/**
	 * Holds tile ids 1 to length. After action 1 deals, the first hand.length slots hold the tiles
	 * that nobody was dealt.
	 */
	private byte[] deck;
	/**
	 * Tiles dealt to each seat: 17 in variant 1 and 25 in variant 2.
	 */
	private byte dealSize;
	public byte seatCount;
	/**
	 * Tiles left over after the deal: 3 in variant 1 and 8 in variant 2. Action 4 adds them to the
	 * winning bidder's hand.
	 */
	public byte[] hand;
	/**
	 * Set to 4 minus the bid after each non-zero bid, to 4 when bidding starts, and to 0 once the
	 * owner is chosen.
	 */
	public int turnLimit;
	/**
	 * Seat of the latest non-zero bid. Action 4 makes it ownerSeat.
	 */
	private byte lastSeat;
	/**
	 * Set by recordBid after a bid of 3, or once every seat has bid.
	 */
	private boolean biddingDone;
	/**
	 * Set after every bid. advanceSeat clears it during bidding, and action 4 clears it.
	 */
	public boolean pending;
	/**
	 * Seat that won the bidding, or -1 before that. A value of -1 also makes setAction(0) pick the
	 * first seat at random.
	 */
	public byte ownerSeat;
	/**
	 * Bids recorded since bidding started. It is reset to 0 whenever action 2, 4 or 6 runs.
	 */
	public int bidCount;
	/**
	 * Copy of the tiles on the table, grouped for display. It is null when the table is empty.
	 */
	public byte[] lastMeld;
	/**
	 * Type of the table meld as returned by classifyHand. 0 means the next seat leads freely.
	 */
	private byte meldType;
	/**
	 * Rank that decides comparisons against the table meld, taken from scoreMeld. setMeld(null)
	 * sets it to 0.
	 */
	private byte meldScore;
	/**
	 * Seat whose meld is on the table, or -1.
	 */
	public byte meldOwner;
	/**
	 * Tiles played this round per rank, indexed rank - 3 for ranks 3 to 17. applyMeld reads it to
	 * work out minRank.
	 */
	private byte[] valueCounts;
	/**
	 * Highest rank whose tiles are not all on the table yet. It is 17 at the start of a round.
	 */
	private byte minRank;
	/**
	 * Seat that just passed, or -1. It is cleared when a timer ends the wait.
	 */
	public byte targetSeat;
	private boolean drawWaiting;
	private int drawTimer;
	/**
	 * True while seat 0's play or pass is being shown. tickTurnTimer then advances the turn.
	 */
	public boolean turnTimerOn;
	private int turnTimer;
	/**
	 * Seat to move, or -1 until setAction(0) picks one.
	 */
	public byte currentSeat;
	/**
	 * Seat that moved before currentSeat, kept by advanceSeat for shouldContest.
	 */
	private byte prevSeat;
	/**
	 * Settlement multiplier. It is 1 at round start and rises by one for each qualifying type 13
	 * or 14 meld.
	 */
	public byte bonusMult;
	/**
	 * Highest bid so far, from 0 to 3. A value of 0 once bidding ends means nobody bid, and the
	 * tiles are dealt again.
	 */
	public byte baseScore;
	/**
	 * True only between setAction(7) and the next setAction call.
	 */
	public boolean scoring;
	/**
	 * Hand size below which a seat counts as close to going out: 3 in variant 1 and 8 in variant
	 * 2.
	 */
	private byte meldLimit;
	/**
	 * Set by beginDrawTimer. processPending acts on it once and then clears it.
	 */
	public boolean updatePending;
	private int nextSlot;
	/**
	 * Level passed to startLevel. It is static.
	 */
	public static byte level;

	/**
	 * Variant 1 applies until deal() reads another value from the map in mode 1.
	 */
	public Round() {
		this.variant = 1;
	}

	/**
	 * Fetches the shared canvas, hands it this round and the MIDlet's display, then switches it to
	 * state 30. It must run before any method that touches game.
	 */
	public final void start() {
		game = CardGameCanvas.getInstance();
		game.start(this, Display.getDisplay(GameMidlet.instance));
		game.setGameState((byte) 30);
	}

	/**
	 * Resets canvas state tied to the phase being entered: helpPage for 16 and 17, setupIndex for
	 * 18, and dialogOn for 21. It also restarts the delay counter. prevPhase keeps the phase being
	 * left.
	 */
	public final void setPhase(byte newPhase) {
		prevPhase = phase;
		switch (newPhase) {
			case 16:
			case 17: {
				game.helpPage = 0;
				break;
			}
			case 18: {
				game.setupIndex = 0;
				break;
			}
			case 21: {
				game.dialogOn = false;
				break;
			}
		}
		this.delay = 0;
		phase = newPhase;
	}

	/**
	 * Sizes the round for the variant, seats the players, and then resets the round state through
	 * setAction(0). The tile counts fit: 3 × 17 = 51 of 54 in variant 1, and 4 × 25 = 100 of 108
	 * in variant 2, leaving 3 and 8 tiles for hand. In mode 1 the variant comes from the map
	 * first, so the sizes below follow the map.
	 */
	public final void deal() {
		if (this.mode == 1) {
			this.variant = game.mapVariants[game.mapIndex];
			this.loaded = false;
		}
		this.deck = null;
		this.hand = null;
		this.seats = null;
		if (this.variant == 1) {
			this.deck = new byte[54];
			this.hand = new byte[3];
			this.seatCount = 3;
			this.dealSize = 17;
			tileBase = 53;
			groupSize = 4;
			this.meldLimit = 3;
		} else if (this.variant == 2) {
			this.deck = new byte[108];
			this.hand = new byte[8];
			this.seatCount = 4;
			this.dealSize = 25;
			tileBase = 105;
			groupSize = 8;
			this.meldLimit = 8;
		}
		this.seats = new PlayerSeat[this.seatCount];
		// In mode 1 seat 0 gets profile 1, and each opponent's profile and points come from
		// deckRules. initSeat sets points first, so the map value replaces the default of 100.
		if (this.mode == 1) {
			this.seats[0] = new PlayerSeat();
			this.initSeat((byte) 0, (byte) 1);
			for (int i = 1; i < this.seatCount; ++i) {
				this.seats[i] = new PlayerSeat();
				// deckRules holds one pair per opponent: entry 2(i-1) is the profile and entry
				// 2(i-1)+1 the starting points. The shift binds looser than the subtraction, so
				// `i - 1 << 1` is (i - 1) * 2.
				this.initSeat((byte) i, (byte) game.deckRules[game.mapIndex][i - 1 << 1]);
				this.seats[i].points = game.deckRules[game.mapIndex][(i - 1 << 1) + 1];
			}
		} else {
			// Otherwise seat 0 takes game.mySeat as its profile, and the other seats get distinct
			// profiles from 0 to 8 without it. mySeat's slot is overwritten with 8, and only the
			// first 8 slots form the pool. Example, mySeat 2: the pool is {0, 1, 8, 3, 4, 5, 6,
			// 7}.
			byte[] temp = {0, 1, 2, 3, 4, 5, 6, 7, 8};
			temp[game.mySeat] = temp[temp.length - 1];
			for (int j = 0; j < this.seatCount; ++j) {
				this.seats[j] = new PlayerSeat();
				if (j == 0) {
					this.initSeat((byte) j, game.mySeat);
				} else {
					// The pool is the first 9 - j slots. After a draw, the used slot takes the
					// last entry of the pool, so the pool shrinks by one and no profile repeats.
					final int index = GraphicsUtil.randomInt(temp.length - j);
					this.initSeat((byte) j, temp[index]);
					temp[index] = temp[temp.length - j - 1];
				}
			}
		}
		this.seats[1].updateAnim();
		// One counter per rank from 3 to 17. It must exist before setAction(0), which clears it.
		this.valueCounts = new byte[15];
		// -1 tells setAction(0) to choose the starting seat at random.
		this.ownerSeat = -1;
		this.currentSeat = -1;
		this.setAction((byte) 0);
	}

	/**
	 * Configures seat seatIndex with a profile and sets screen positions for seats 1 to 3. It
	 * allocates the buffers that analyzeSeat fills: counts per rank, three chain tables over the
	 * 12 ranks 3 to 14, pairCards indexed by group size minus one, two groupCards lists and
	 * tempCards. Seat 0 starts with the player's gold and every other seat with 100.
	 */
	private void initSeat(byte seatIndex, byte profileId) {
		this.seats[seatIndex].configure(seatIndex, profileId);
		switch (seatIndex) {
			case 1: {
				this.seats[seatIndex].drawX = 215;
				this.seats[seatIndex].drawY = 172;
				break;
			}
			case 2: {
				this.seats[seatIndex].drawX = 25;
				this.seats[seatIndex].drawY = 172;
				break;
			}
			case 3: {
				this.seats[seatIndex].drawX = 120;
				this.seats[seatIndex].drawY = 139;
				break;
			}
		}
		this.seats[seatIndex].counts = new byte[15];
		this.seats[seatIndex].rankCounts = new byte[3][];
		for (int i = 0; i < this.seats[seatIndex].rankCounts.length; ++i) {
			this.seats[seatIndex].rankCounts[i] = new byte[12];
		}
		this.seats[seatIndex].pairCards = new byte[4][];
		this.seats[seatIndex].groupCards = new byte[2][];
		this.seats[seatIndex].tempCards = new byte[3];
		if (seatIndex == 0) {
			this.seats[seatIndex].points = game.gold;
		} else {
			this.seats[seatIndex].points = 100;
		}
	}

	/**
	 * Opens dialog dialogId and marks the round busy until onSelect closes it. Animation 80 is
	 * created once and reused. Ids 1, 10, 11 and 2 to 4 pick a sequence; other ids set none here.
	 */
	public final void openScreen(byte dialogId) {
		this.busy = true;
		this.screen = dialogId;
		this.step = 0;
		if (20 == dialogId) {
			this.maxLines = 4;
		} else {
			this.maxLines = 2;
		}
		if (game.exitConfirmAnim == null) {
			game.exitConfirmAnim = new AnimationPlayer();
		}
		game.exitConfirmAnim.setAnimation(ResourceLoader.animations[80]);
		switch (dialogId) {
			case 1: {
				game.exitConfirmAnim.setSequence(0);
				break;
			}
			case 10: {
				game.exitConfirmAnim.setSequence(4);
				break;
			}
			case 11: {
				game.exitConfirmAnim.setSequence(5);
				break;
			}
			case 2:
			case 3:
			case 4: {
				game.exitConfirmAnim.setSequence(2);
				break;
			}
		}
	}

	/**
	 * Shows str in dialog 10 when the current font draws it at most 90 pixels wide, and in dialog
	 * 11 otherwise.
	 */
	public final void setLabel(String str) {
		this.label = str;
		if (GraphicsUtil.font.stringWidth(str) <= 90) {
			this.openScreen((byte) 10);
		} else {
			this.openScreen((byte) 11);
		}
	}

	/**
	 * Handles confirmation of the open dialog. For dialogs 1 to 4 and 20, nothing happens while
	 * key code -7 is held. Dialog 1 passes for seat 0, 2 spends item 0 and gives seat 0 the turn,
	 * 3 opens menu 4, 4 quits, 20 picks game state 3, 16 or 18 or sets exitRequested depending on
	 * step, and 21 quits only when -7 is held without -6.
	 */
	public final void onSelect() {
		switch (this.screen) {
			case 1: {
				if (this.step == 0 && !game.isKeyHeld(-7)) {
					SoundManager.play(1);
					this.passTurn((byte) 0);
					this.beginTurnTimer();
				}
				break;
			}
			case 2: {
				if (this.step == 0 && !game.isKeyHeld(-7)) {
					this.currentSeat = 0;
					game.propUseIndex = 0;
					// The count is clamped, so a count of 0 stays 0.
					game.propCounts[0]--;
					if (game.propCounts[0] < 0) {
						game.propCounts[0] = 0;
					}
					if (game.propUseAnim == null) {
						game.propUseAnim = new AnimationPlayer();
					}
					game.propUseAnim.setAnimation(ResourceLoader.animations[81], game.propUseIndex);
				}
				break;
			}
			case 3: {
				if (this.step == 0 && !game.isKeyHeld(-7)) {
					game.openMenu((byte) 4);
				}
				break;
			}
			case 4: {
				if (this.step == 0 && !game.isKeyHeld(-7)) {
					GameMidlet.instance.quit();
				}
				break;
			}
			case 20: {
				// Returning here skips the reset below, so dialog 20 stays open and busy.
				if (game.isKeyHeld(-7)) {
					return;
				}
				if (this.step == 0) {
					game.setGameState((byte) 3);
					break;
				}
				if (this.step == 1) {
					game.setGameState((byte) 16);
					break;
				}
				if (this.step == 2) {
					game.setGameState((byte) 18);
					break;
				}
				if (this.step == 3) {
					Round.exitRequested = true;
					break;
				}
				break;
			}
			case 21: {
				if (!game.isKeyHeld(-6) && game.isKeyHeld(-7)) {
					GameMidlet.instance.quit();
					break;
				}
				break;
			}
		}
		// Every other path ends here and closes the dialog.
		this.busy = false;
		this.maxLines = 0;
		if (!CardGameCanvas.foreground) {
			CardGameCanvas.foreground = true;
		}
	}

	/**
	 * Clears seat 0's selection, then marks the hand slot of each tile in array. Tiles not in the
	 * hand are ignored, and null only clears. The inner break stops at the first match, which is
	 * enough because deal fills each deck id only once.
	 */
	private void markSelected(final byte[] array) {
		for (int i = 0; i < this.seats[0].handSize; ++i) {
			this.selected[i] = false;
		}
		if (array != null) {
			for (int j = 0; j < array.length; ++j) {
				for (int k = 0; k < this.seats[0].handSize; ++k) {
					if (array[j] == this.seats[0].hand[k]) {
						this.selected[k] = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Applies seat 0's confirm for the current action. In action 1 it starts the hand analysis of
	 * action 2, in action 3 it records the bid held in pickIndex, and in action 5 it plays or
	 * passes. Other actions ignore it.
	 */
	public final void playAction() {
		switch (this.action) {
			case 1: {
				this.setAction((byte) 2);
				break;
			}
			case 3: {
				// When bidding is done, a round with no bid (baseScore 0) is dealt again through
				// action 1; otherwise action 4 gives the leftover tiles to lastSeat. While bidding
				// is still open, the turn moves on.
				this.recordBid((byte) 0, this.pickIndex);
				if (this.biddingDone) {
					if (this.baseScore == 0) {
						this.setAction((byte) 1);
						break;
					}
					this.setAction((byte) 4);
					break;
				} else {
					this.advanceSeat();
					break;
				}
			}
			case 5: {
				// Runs only on seat 0's turn. The selected tiles are gathered in hand order, then
				// played if they form a meld that beats the table. A rejected selection leaves
				// everything unchanged.
				if (this.currentSeat == 0) {
					boolean b = false;
					for (int i = 0; i < this.seats[0].handSize; ++i) {
						if (this.selected[i]) {
							b = true;
						}
					}
					if (b) {
						int n = 0;
						for (int j = 0; j < this.seats[0].handSize; ++j) {
							if (this.selected[j]) {
								++n;
							}
						}
						final byte[] array = new byte[n];
						int n2 = 0;
						for (int k = 0; k < this.seats[0].handSize; ++k) {
							if (this.selected[k]) {
								array[n2++] = this.seats[0].hand[k];
							}
						}
						byte classifyHand;
						if ((classifyHand = this.classifyHand(array)) != 0 && this.isBetterMeld(array, classifyHand)) {
							this.applyMeld((byte) 0, array, classifyHand);
							// After a play the selection is cleared, and the turn timer, not an
							// immediate advance, moves the turn on so the play can be shown.
							this.nextSlot = 0;
							this.pickIndex = 0;
							this.markSelected(null);
							this.beginTurnTimer();
						}
						break;
					}
					// With nothing selected, seat 0 may pass, through dialog 1, only when another
					// seat's meld is on the table. With an empty table or its own meld on it, seat
					// 0 has to lead.
					if (this.meldOwner != 0 && this.meldOwner != -1) {
						this.openScreen((byte) 1);
						break;
					}
				}
				break;
			}
			case 7: {
				break;
			}
		}
	}

	/**
	 * Enters stage actionId. Every call first clears the aiEnabled flags, scoring and the canvas
	 * interrupt. The stage is stored in action only at the end, so code inside a case still sees
	 * the previous stage.
	 */
	public final void setAction(byte actionId) {
		this.setHighlight(false);
		this.scoring = false;
		game.setInterrupted(false);
		switch (actionId) {
			// Start of a round: resets the multipliers, the item-use flags, the leftover tiles,
			// the played-rank counters, the table meld and every seat's round state.
			case 0: {
				this.bonusMult = 1;
				game.scoreMultiplier = 1;
				game.firstFrame = true;
				this.setHighlight(false);
				game.propUseIndex = -1;
				for (int i = 0; i < game.unlockFlags.length; ++i) {
					game.unlockFlags[i] = 0;
				}
				this.turnTimerOn = false;
				this.drawWaiting = false;
				for (int j = 0; j < this.hand.length; ++j) {
					this.hand[j] = 0;
				}
				for (int k = 0; k < this.valueCounts.length; ++k) {
					this.valueCounts[k] = 0;
				}
				this.minRank = 17;
				this.lastMeld = null;
				this.meldType = 0;
				this.meldOwner = -1;
				this.targetSeat = -1;
				this.baseScore = 0;
				this.pickIndex = 0;
				this.nextSlot = 0;
				// When an owner was set, the first seat is the one after currentSeat, and
				// ownerSeat is cleared. Otherwise a random seat starts.
				if (this.ownerSeat == -1) {
					this.currentSeat = (byte) GraphicsUtil.randomInt(this.seatCount);
				} else {
					this.currentSeat = this.nextSeat(this.currentSeat);
					this.ownerSeat = -1;
				}
				this.locked = false;
				this.sortKeyA = 0;
				this.sortKeyB = 0;
				for (int l = 0; l < this.seatCount; ++l) {
					this.seats[l].finished = false;
					this.seats[l].score = 0;
					this.seats[l].stance = -1;
					this.seats[l].reset();
				}
				this.focusIndex = -1;
				game.pendingIndex = -1;
				game.effectVisible = false;
				this.reserve.removeAllElements();
				break;
			}
			case 1: {
				this.setHighlight(false);
				// extraDraws counts the dealt tiles, for example 54 - 3 = 51 in variant 1.
				game.extraDraws = this.deck.length - this.hand.length;
				game.pickIndex = 0;
				// Refills the deck with ids 1 to length. The byte counter reaches at most 109,
				// which fits in a byte.
				for (byte b = 1; b < this.deck.length + 1; ++b) {
					this.deck[b - 1] = b;
				}
				int n = this.deck.length;
				final byte[][] array = new byte[this.seatCount][this.dealSize];
				// Deals round-robin, dealSize tiles per seat. Each draw takes a random id from the
				// first n deck slots and fills the gap with the last slot, so n ends at
				// hand.length and the undealt ids sit in deck[0..hand.length-1].
				for (int n2 = 0; n2 < this.dealSize; ++n2) {
					for (int n3 = 0; n3 < this.seatCount; ++n3) {
						final int randomInt = GraphicsUtil.randomInt(n);
						array[n3][n2] = this.deck[randomInt];
						this.deck[randomInt] = this.deck[n - 1];
						--n;
					}
				}
				for (byte b2 = 0; b2 < this.seatCount; ++b2) {
					this.seats[b2].setHand(array[b2]);
				}
				// The remaining ids become the leftover tiles.
				for (int n4 = 0; n4 < this.hand.length; ++n4) {
					this.hand[n4] = this.deck[n4];
				}
				// selected is sized to seat 0's hand array, so it stays in step with the hand
				// slots.
				this.selected = new boolean[this.seats[0].hand.length];
				this.sortTiles((byte) 1, this.hand, this.hand.length);
				break;
			}
			case 2:
			case 4:
			case 6: {
				// The item dialog opens only at action 2, and only while seat 0 still holds item
				// 0.
				if (actionId == 2 && game.propCounts[0] > 0) {
					this.openScreen((byte) 2);
				}
				this.setHighlight(true);
				// Recounts and reanalyses every seat, so each find helper works from current data.
				for (byte b3 = 0; b3 < this.seatCount; ++b3) {
					this.countTiles(b3);
					this.analyzeSeat(b3);
				}
				this.bidCount = 0;
				// Action 4: the last bidder becomes owner and moves first, with its hand extended
				// by the leftover tiles. The combined hand is recounted before the loop below
				// reanalyses it.
				if (actionId == 4) {
					final byte lastSeat = this.lastSeat;
					this.pending = false;
					this.lastSeat = -1;
					this.turnLimit = 0;
					this.ownerSeat = lastSeat;
					this.seats[this.ownerSeat].reset();
					this.currentSeat = lastSeat;
					final byte[] array2 = new byte[this.seats[lastSeat].hand.length + this.hand.length];
					System.arraycopy(this.seats[lastSeat].hand, 0, array2, 0, this.seats[lastSeat].hand.length);
					for (int length = this.seats[lastSeat].hand.length; length < array2.length; ++length) {
						array2[length] = this.hand[length - this.seats[lastSeat].hand.length];
					}
					this.seats[lastSeat].setHand(array2);
					this.countTiles(lastSeat);
					// Builds the side lists read by isTeammate and its siblings. Example, variant 2
					// with owner 2: the owner gets opponents {0, 1, 3} and null teammates.
					// Seat 0 gets opponents {2} and teammates {0, 1, 3}.
					for (byte b4 = 0; b4 < this.seatCount; ++b4) {
						this.analyzeSeat(b4);
						this.seats[b4].opponents = null;
						this.seats[b4].teammates = null;
						byte[] array3;
						if (b4 != this.ownerSeat) {
							array3 = new byte[]{this.ownerSeat};
						} else {
							int n6 = 0;
							array3 = new byte[this.seatCount - 1];
							for (int n7 = 0; n7 < this.seatCount; ++n7) {
								if (n7 != this.ownerSeat) {
									array3[n6++] = (byte) n7;
								}
							}
						}
						this.seats[b4].opponents = array3;
						byte[] array4;
						if (b4 != this.ownerSeat) {
							int n8 = 0;
							array4 = new byte[this.seatCount - 1];
							for (int n9 = 0; n9 < this.seatCount; ++n9) {
								if (n9 != this.ownerSeat) {
									array4[n8++] = (byte) n9;
								}
							}
						} else {
							array4 = null;
						}
						this.seats[b4].teammates = array4;
					}
					// The owner's next step. Seat 0 gets a fresh selection array for its larger
					// hand; any other owner starts the draw timer, so processPending picks its
					// lead.
					if (lastSeat == 0) {
						this.selected = null;
						this.selected = new boolean[this.seats[0].hand.length];
						this.pickIndex = 0;
					} else {
						this.beginDrawTimer();
					}
					this.seats[lastSeat].changeState((byte) 1);
					break;
				}
				break;
			}
			// Bidding: turnLimit starts at 4. If the first bidder is not seat 0, the draw timer
			// lets processPending bid for it.
			case 3: {
				this.setHighlight(false);
				this.biddingDone = false;
				this.turnLimit = 4;
				if (this.currentSeat != 0) {
					this.beginDrawTimer();
					break;
				}
				break;
			}
			case 5: {
				this.setHighlight(true);
				break;
			}
			// Settles the round. Seats with stance 0 gain and all others lose. n10 is 0, 2 or 10
			// when item 1, 2 or 6 was used, else 1. The owner's amount is further multiplied by
			// n11 (2 in variant 1, 3 in variant 2). Example, variant 1 with bonusMult 2, baseScore
			// 3 and n10 1: the owner moves 12 and each other seat 6. Only losers are clamped at 0.
			case 7: {
				this.scoring = true;
				game.effectVisible = false;
				if (game.resultAnim == null) {
					game.resultAnim = new AnimationPlayer();
				}
				// Animations 74 and 72 play when seat 0 is on the winning side (stance 0), and 75
				// and 73 otherwise.
				game.resultAnim.setAnimation(ResourceLoader.animations[(this.seats[0].stance != 0) ? 75 : 74], 0);
				if (game.promptAnim == null) {
					game.promptAnim = new AnimationPlayer();
				}
				game.promptAnim.setAnimation(ResourceLoader.animations[(this.seats[0].stance != 0) ? 73 : 72], 0);
				if (game.tipAnim == null) {
					game.tipAnim = new AnimationPlayer();
				}
				game.tipAnim.setAnimation(ResourceLoader.animations[71], 0);
				int n10;
				if (game.unlockFlags[1] > 0) {
					n10 = 0;
				} else if (game.unlockFlags[2] > 0) {
					n10 = 2;
				} else if (game.unlockFlags[6] > 0) {
					n10 = 10;
				} else {
					n10 = 1;
				}
				final int n11 = (this.variant == 1) ? 2 : 3;
				for (int n12 = 0; n12 < this.seatCount; ++n12) {
					this.seats[n12].aiEnabled = false;
					this.seats[n12].pointsChange = 0;
					if (this.seats[n12].stance != 0) {
						if (n12 == this.ownerSeat) {
							this.seats[n12].pointsChange -= this.bonusMult * this.baseScore * n10 * n11;
							this.seats[n12].points -= this.bonusMult * this.baseScore * n10 * n11;
						} else {
							this.seats[n12].pointsChange -= this.bonusMult * this.baseScore * n10;
							this.seats[n12].points -= this.bonusMult * this.baseScore * n10;
						}
						if (this.seats[n12].points < 0) {
							this.seats[n12].points = 0;
						}
					} else if (n12 == this.ownerSeat) {
						this.seats[n12].pointsChange += this.bonusMult * this.baseScore * n10 * n11;
						this.seats[n12].points += this.bonusMult * this.baseScore * n10 * n11;
					} else {
						this.seats[n12].pointsChange += this.bonusMult * this.baseScore * n10;
						this.seats[n12].points += this.bonusMult * this.baseScore * n10;
					}
				}
				// Seat 0's points are written back to game.gold, so they carry into the next
				// round.
				game.gold = this.seats[0].points;
				game.frameTick = 0;
				int n13 = 1;
				// Sets loaded and plays animation 85 as soon as any opponent ends with no points
				// left. The loop stops at the first such seat.
				while (n13 < this.seatCount) {
					if (this.seats[n13].points <= 0) {
						this.loaded = true;
						if (game.dialogAnim == null) {
							game.dialogAnim = new AnimationPlayer();
						}
						game.dialogAnim.setAnimation(ResourceLoader.animations[85], 0);
						break;
					}
					++n13;
				}
				this.setHighlight(false);
				break;
			}
		}
		this.action = actionId;
	}

	/**
	 * Records seat b's bid. A non-zero bid becomes the current bid and lastSeat, with turnLimit =
	 * 4 - bid, so a bid of 2 gives 2. Bidding ends after a bid of 3, or once every seat has
	 * spoken. bidCount is tested before it is incremented, so with 3 seats the third bid sets
	 * biddingDone.
	 */
	private void recordBid(final byte b, final int bid) {
		this.seats[b].callScore = (byte) bid;
		if (bid > 0) {
			this.baseScore = (byte) bid;
			this.lastSeat = b;
			this.turnLimit = 4 - this.baseScore;
		}
		if (bid == 3) {
			this.biddingDone = true;
		}
		if (!this.biddingDone && this.bidCount == this.seatCount - 1) {
			this.biddingDone = true;
		}
		++this.bidCount;
		this.pending = true;
		if (b != 0) {
			this.seats[this.currentSeat].showBid(0);
		}
	}

	/**
	 * Starts the pause after seat 0 plays or passes. tickTurnTimer advances the turn once the
	 * pause runs out.
	 */
	private void beginTurnTimer() {
		game.setInterrupted(true);
		this.turnTimerOn = true;
		this.turnTimer = 0;
	}

	/**
	 * Called once per tick. The check comes before the increment, so the turn advances on the 12th
	 * call after beginTurnTimer. targetSeat is cleared first, so the pass marker goes away with
	 * the turn.
	 */
	public final void tickTurnTimer() {
		if (this.turnTimerOn) {
			if (this.turnTimer > 10) {
				this.turnTimerOn = false;
				this.targetSeat = -1;
				this.advanceSeat();
			}
			++this.turnTimer;
		}
	}

	/**
	 * Passes the turn to the seat returned by nextSeat. Outside actions 2, 4 and 6 it also
	 * prepares the new seat: a seat other than 0 waits on the draw timer, and seat 0 gets focus.
	 */
	public final void advanceSeat() {
		this.prevSeat = this.currentSeat;
		this.currentSeat = this.nextSeat(this.currentSeat);
		if (this.action != 2 && this.action != 4 && this.action != 6) {
			// The turn has come back to the seat whose meld is on the table, so every other seat
			// passed. The table is cleared, and that seat leads freely.
			if (this.currentSeat == this.meldOwner) {
				this.setMeld(null);
			}
			if (this.currentSeat != 0) {
				game.setInterrupted(true);
				this.focusIndex = -1;
				this.beginDrawTimer();
			} else {
				game.setInterrupted(false);
				this.focusIndex = 0;
				this.nextSlot = 0;
			}
		}
		// The new bidder has not bid yet.
		if (this.action == 3) {
			this.pending = false;
		}
	}

	/**
	 * Starts the pause before a seat other than 0 acts. updatePending makes processPending choose
	 * the move during the wait.
	 */
	private void beginDrawTimer() {
		this.drawWaiting = true;
		this.updatePending = true;
		this.drawTimer = 0;
	}

	/**
	 * Ends the pause. Only seats other than 0 pass the turn on here; seat 0 keeps it.
	 */
	private void endDrawWait() {
		this.drawWaiting = false;
		this.targetSeat = -1;
		if (this.currentSeat != 0) {
			this.advanceSeat();
		}
	}

	/**
	 * Called once per tick and, like tickTurnTimer, fires on the 12th call. In bidding, once
	 * biddingDone is set, the end of the wait also ends bidding: the tiles are dealt again through
	 * action 1 if nobody bid, and action 4 runs otherwise.
	 */
	public final void tickDraw() {
		if (this.drawWaiting) {
			if (this.drawTimer > 10) {
				if (this.action == 3) {
					if (this.biddingDone) {
						if (this.baseScore == 0) {
							this.setAction((byte) 1);
						} else {
							this.setAction((byte) 4);
						}
					} else {
						this.endDrawWait();
					}
				} else {
					this.endDrawWait();
				}
			}
			++this.drawTimer;
		}
	}

	/**
	 * Turn order: variant 1 runs 0, 1, 2, 0, and variant 2 runs 0, 1, 3, 2, 0. In variant 1, seat
	 * 1 falls through into case 3. Any other input gives 0.
	 */
	public final byte nextSeat(final int n) {
		int n2 = 0;
		switch (n) {
			case 0: {
				n2 = 1;
				break;
			}
			case 1: {
				if (this.variant != 1) {
					n2 = 3;
					break;
				}
			}
			case 3: {
				n2 = 2;
				break;
			}
			case 2: {
				n2 = 0;
				break;
			}
		}
		return (byte) n2;
	}

	/**
	 * True when seat `other` is listed in this seat's teammates. setAction(4) fills teammates
	 * for every non-owner with all non-owner seats, itself included, and leaves the owner's list
	 * null. So this reports whether both seats are non-owners, and it is always false for the
	 * owner.
	 */
	private boolean isTeammate(final byte seatIdx, final byte other) {
		boolean b = false;
		if (this.seats[seatIdx].teammates != null) {
			for (int n = 0; n < this.seats[seatIdx].teammates.length; ++n) {
				if (other == this.seats[seatIdx].teammates[n]) {
					return true;
				}
			}
			return b;
		}
		return b;
	}

	/**
	 * True when any seat in this seat's teammates list holds fewer than n tiles. It is always
	 * false for the owner, whose list is null.
	 */
	private boolean hasTeammateBelow(final byte b, final int n) {
		boolean b2 = false;
		if (this.seats[b].teammates != null) {
			for (int n2 = 0; n2 < this.seats[b].teammates.length; ++n2) {
				if (this.seats[this.seats[b].teammates[n2]].handSize < n) {
					return true;
				}
			}
			return b2;
		}
		return b2;
	}

	/**
	 * Same test as isTeammate but over opponents. setAction(4) sets opponents to the opposing side:
	 * just the owner for a non-owner, and every other seat for the owner.
	 */
	private boolean isOpponent(final byte seatIdx, final byte other) {
		boolean b = false;
		if (this.seats[seatIdx].opponents != null) {
			for (int n = 0; n < this.seats[seatIdx].opponents.length; ++n) {
				if (other == this.seats[seatIdx].opponents[n]) {
					return true;
				}
			}
			return b;
		}
		return b;
	}

	/**
	 * True when any seat on the opposing side, as listed in opponents, holds fewer than n tiles.
	 */
	private boolean hasOpponentBelow(final byte b, final int n) {
		boolean b2 = false;
		if (this.seats[b].opponents != null) {
			for (int n2 = 0; n2 < this.seats[b].opponents.length; ++n2) {
				if (this.seats[this.seats[b].opponents[n2]].handSize < n) {
					return true;
				}
			}
			return b2;
		}
		return b2;
	}

	/**
	 * A pass. It records the table type and score on the seat; shouldContest and the lead logic
	 * compare these against other seats.
	 */
	private void passTurn(final byte b) {
		this.targetSeat = b;
		this.seats[b].meldType = this.meldType;
		this.seats[b].meldScore = this.meldScore;
		if (this.targetSeat != 0) {
			this.seats[this.targetSeat].showBid(3);
		}
	}

	/**
	 * Puts array, of meld type b2, on the table for seat b. The previous owner is kept in the
	 * local meldOwner for the animation below. meldType is set before setMeld, because setMeld
	 * scores lastMeld with it.
	 */
	private void applyMeld(byte b, final byte[] array, final byte b2) {
		final byte meldOwner = this.meldOwner;
		if (this.meldOwner != -1 && !this.isTeammate(b, this.meldOwner)) {
			this.scoreMeld(this.lastMeld, this.meldType);
		}
		this.meldOwner = b;
		this.meldType = b2;
		this.setMeld(array);
		this.seats[b].removeCards(array);
		// Resets the seat's pass record to type 0 and score 17, which is above any rank.
		this.seats[b].meldType = 0;
		this.seats[b].meldScore = 17;
		// Keeps counts in step with the hand, never letting a count drop below 0.
		for (byte b3 = 0; b3 < array.length; ++b3) {
			if (this.seats[b].counts[this.tileGroup(array[b3]) - 3] > 0) {
				--this.seats[b].counts[this.tileGroup(array[b3]) - 3];
			}
		}
		this.seats[b].showBid(2);
		if (this.meldType == 13 || this.meldType == 14) {
			++this.seats[b].bombsPlayed;
			// Type 14, or type 13 in variant 1 or with at least 6 tiles, raises bonusMult by one.
			// A type 13 of 4 or 5 tiles in variant 2 does not. Example: two such melds in one
			// round give bonusMult 3.
			if (this.meldType == 14 || (this.meldType == 13 && (this.variant == 1 || array.length >= 6))) {
				this.seats[b].showBid(6);
				++this.bonusMult;
			} else {
				this.seats[b].showBid(4);
			}
		}
		// sortTiles modes 0 and 1 both sort in plain descending order; only mode 2 regroups.
		if (this.seats[b].handSize > 0) {
			if (b == 0) {
				this.sortHand(b, (byte) 0);
			} else {
				this.sortHand(b, (byte) 1);
			}
			this.analyzeSeat(b);
			this.seats[b].changeState((byte) 2);
		} else {
			// The hand is empty, so play ends. If the owner went out, it alone wins (stance 0);
			// otherwise every other seat wins and the owner loses.
			this.setAction((byte) 6);
			if (b == this.ownerSeat) {
				for (int i = 0; i < this.seatCount; ++i) {
					if (i != this.ownerSeat) {
						this.seats[i].stance = 1;
						this.seats[i].changeState((byte) 4);
					} else {
						this.seats[i].stance = 0;
						this.seats[i].changeState((byte) 5);
					}
				}
			} else {
				for (int j = 0; j < this.seatCount; ++j) {
					if (j != this.ownerSeat) {
						this.seats[j].stance = 0;
						this.seats[j].changeState((byte) 5);
					} else {
						this.seats[j].stance = 1;
						this.seats[j].changeState((byte) 4);
					}
				}
			}
			this.seats[b].showBid(5);
		}
		for (int k = 0; k < array.length; ++k) {
			++this.valueCounts[this.tileGroup(array[k]) - 3];
		}
		// minRank is the highest rank whose tiles are not all on the table. Each of the groupSize / 4
		// decks holds one copy of 16 and 17 and four of each other rank. Example, variant 1: both
		// top tiles played, all four 15s played and three 14s played gives 14.
		if (this.valueCounts[this.valueCounts.length - 1] == groupSize / 4) {
			if (this.valueCounts[this.valueCounts.length - 2] == groupSize / 4) {
				for (int l = this.valueCounts.length - 3; l >= 0; --l) {
					if (this.valueCounts[l] != groupSize) {
						this.minRank = (byte) (l + 3);
						break;
					}
				}
			} else {
				this.minRank = 16;
			}
		} else {
			this.minRank = 17;
		}
		if (this.meldType == 14 || this.meldType == 13) {
			this.bonusReady = true;
			if (game.bombAnim == null) {
				game.bombAnim = new AnimationPlayer();
			} else {
				game.bombAnim.reset();
			}
			game.bombAnim.setAnimation(ResourceLoader.animations[79], 0);
			// The previous table owner, whose meld was just beaten, plays state 3.
			if (meldOwner != -1) {
				this.seats[meldOwner].changeState((byte) 3);
			}
		}
		// Played tiles become drawable by items 3 and 7.
		for (int n2 = 0; n2 < array.length; ++n2) {
			this.reserve.addElement(new Byte(array[n2]));
		}
	}

	/**
	 * Copies array into lastMeld, so later sorting of the caller's array does not change the
	 * table. The score is taken before the display regroup. Passing null empties the table.
	 */
	private void setMeld(final byte[] array) {
		this.lastMeld = null;
		if (array != null) {
			this.lastMeld = new byte[array.length];
			System.arraycopy(array, 0, this.lastMeld, 0, array.length);
			this.meldScore = this.scoreMeld(this.lastMeld, this.meldType);
			this.sortTiles((byte) 2, this.lastMeld, this.lastMeld.length);
			return;
		}
		this.meldOwner = -1;
		this.meldType = 0;
		this.meldScore = 0;
	}

	/**
	 * Returns the deciding rank of a meld. It sorts array descending in place, and callers see the
	 * new order. Types 4, 5, 9 and 10 use the highest rank held three times, 11 and 12 the highest
	 * rank held four times, and every other type the highest rank. Example, ranks 12 4 4 4 as type
	 * 4: index 1 matches index 3, so the score is 4.
	 */
	private byte scoreMeld(final byte[] array, final byte b) {
		this.sortTiles((byte) 1, array, array.length);
		byte b2 = 0;
		switch (b) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 13: {
				b2 = 0;
				break;
			}
			case 4:
			case 5:
			case 9:
			case 10: {
				for (byte b3 = 0; b3 < array.length - 2; ++b3) {
					if (this.tileGroup(array[b3]) == this.tileGroup(array[b3 + 2])) {
						b2 = b3;
						return this.tileGroup(array[b2]);
					}
				}
				break;
			}
			case 11:
			case 12: {
				for (byte b4 = 0; b4 < array.length - 3; ++b4) {
					if (this.tileGroup(array[b4]) == this.tileGroup(array[b4 + 3])) {
						b2 = b4;
						return this.tileGroup(array[b2]);
					}
				}
				break;
			}
		}
		return this.tileGroup(array[b2]);
	}

	/**
	 * Tells whether array, of type b, may go on the current table. Nothing beats type 14 on the
	 * table. An empty table, a type 14, or a type 13 over a non-13 always wins. Two type 13 melds
	 * compare length first, then score. Every other type needs the same type, the same length and
	 * a higher score, so ranks 10 10 beat 9 9. lastMeld is read only once meldType is non-zero.
	 */
	private boolean isBetterMeld(final byte[] array, final byte b) {
		if (this.meldType == 14) {
			return false;
		}
		if (this.meldType == 0 || (b == 13 && this.meldType != 13) || b == 14) {
			return true;
		}
		if (b == this.meldType && this.meldType == 13) {
			return array.length > this.lastMeld.length || (array.length == this.lastMeld.length && this.scoreMeld(array, b) > this.meldScore);
		}
		return b == this.meldType && this.meldType != 13 && array.length == this.lastMeld.length && this.scoreMeld(array, b) > this.meldScore;
	}

	/**
	 * Sorts the first n entries with GraphicsUtil.sortDescending; mode 2 then regroups them.
	 */
	private void sortTiles(final byte b, final byte[] array, final int n) {
		GraphicsUtil.sortDescending(array, 0, n);
		if (b == 2) {
			// group equal ranks first, largest groups ahead of smaller ones
			int n2 = (this.variant == 1) ? 4 : 8;
			final byte[] array2 = new byte[n];
			int length = 0;
			final byte[] array3 = new byte[array2.length];
			--n2;
			// Tries group sizes from 4 (or 8 in variant 2) down to 2, and array3 marks tiles
			// already moved. Example, ranks 12 5 5 5: the triple is found at index 1 and copied
			// first, then the 12 is appended, giving 5 5 5 12.
			while (n2 > 0) {
				for (int i = 0; i < n - n2; ++i) {
					if (array3[i] == 0 && this.tileGroup(array[i]) == this.tileGroup(array[i + n2])) {
						for (int j = 0; j < n2 + 1; ++j) {
							array2[length] = array[j + i];
							array3[j + i] = 1;
							++length;
						}
					}
				}
				--n2;
			}
			for (int k = 0; k < n; ++k) {
				if (array3[k] == 0) {
					array2[length] = array[k];
					++length;
				}
			}
			for (int l = 0; l < n; ++l) {
				array[l] = array2[l];
			}
		}
	}

	/**
	 * Sorts only the first handSize slots of seat n's hand.
	 */
	private void sortHand(final int n, final byte b) {
		this.sortTiles(b, this.seats[n].hand, this.seats[n].handSize);
	}

	/**
	 * Rank of tile id n. Ids below tileBase get ceil(n / groupSize) + 2, so ranks rise with id: in
	 * variant 1, ids 1 to 4 are rank 3, ids 5 to 8 rank 4, and ids 49 to 52 rank 15. Sorting ids
	 * descending therefore sorts ranks descending.
	 */
	final byte tileGroup(final int n) {
		int n2;
		if (n < tileBase) {
			if (n % groupSize == 0) {
				n2 = n / groupSize + 2;
			} else {
				n2 = n / groupSize + 3;
			}
		} else if (this.variant == 1) {
			if (n == tileBase) {
				n2 = 16;
			} else {
				n2 = 17;
			}
		} else if (n < tileBase + 2) {
			n2 = 16;
		} else {
			n2 = 17;
		}
		return (byte) n2;
	}

	/**
	 * Returns the n2-th tile, counting from 0, of rank n in seat b's hand in hand order, or 0 when
	 * the seat holds fewer. Ids start at 1, so 0 is never a tile.
	 */
	private byte tileAt(final byte b, final int n, final int n2) {
		byte b2 = 0;
		int n3 = 0;
		for (int i = 0; i < this.seats[b].handSize; ++i) {
			if (this.tileGroup(this.seats[b].hand[i]) == n) {
				if (n3 == n2) {
					return this.seats[b].hand[i];
				}
				++n3;
			}
		}
		return b2;
	}

	/**
	 * Checks that a sorted array forms a chain for type b (6, 7 or 8), with b - 5 tiles per rank.
	 * The top rank must be 14 or below and there must be at least 5 tiles. Each block's first and
	 * last tiles must be exactly one rank above those of the next block.
	 */
	private boolean isRun(final byte[] array, final byte b) {
		if (this.tileGroup(array[0]) <= 14 && array.length >= 5) {
			final byte b2 = (byte) (b - 5);
			// Example, type 7 with ranks 7 7 6 6 5 5: width 2, so the blocks at 0 and 2 are each
			// checked against the next block, and the loop stops at 4.
			for (int i = 0; i < array.length - b2; i += b2) {
				if (this.tileGroup(array[i]) != this.tileGroup(array[i + b2]) + 1) {
					return false;
				}
				if (this.tileGroup(array[i + (b2 - 1)]) != this.tileGroup(array[i + b2 + (b2 - 1)]) + 1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks for n consecutive triples in a descending sorted array. It finds where the first
	 * triple begins, rejects it when its rank is above 14, then compares ranks three slots apart.
	 * Example, ranks 12 9 9 9 8 8 8 5 with n 2: the triple begins at 1, and rank 9 is one above 8,
	 * so the result is true.
	 */
	private boolean isSequence(final byte[] array, final int n) {
		int n2 = -1;
		for (int i = 0; i < array.length - 2; ++i) {
			if (this.tileGroup(array[i]) == this.tileGroup(array[i + 2])) {
				n2 = i;
				break;
			}
		}
		if (n2 == -1 || this.tileGroup(array[n2]) > 14) {
			return false;
		}
		for (int j = 0; j < n - 1; ++j) {
			if (this.tileGroup(array[n2 + j * 3]) != this.tileGroup(array[n2 + 3 + j * 3]) + 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the meld type of a tile set, or 0 when the set forms no meld; null gives 0. The
	 * array is sorted in place first. array6 holds the size of each run of equal ranks, largest
	 * first, and its length is the number of distinct ranks. Example: 9 9 9 4 4 gives {3, 2},
	 * which case 5 turns into type 5.
	 */
	private byte classifyHand(final byte[] array) {
		if (array == null) {
			return 0;
		}
		this.sortTiles((byte) 1, array, array.length);
		int i = 0;
		int n = 1;
		int n2 = 1;
		int n3 = 0;
		// n ends as the number of distinct ranks.
		for (int j = 0; j < array.length - 1; ++j) {
			if (this.tileGroup(array[j]) != this.tileGroup(array[j + 1])) {
				++n;
			}
		}
		final int[] array6 = new int[n];
		for (int k = 0; k < array.length - 1; ++k) {
			if (this.tileGroup(array[k]) == this.tileGroup(array[k + 1])) {
				++n2;
			} else {
				array6[n3] = n2;
				n2 = 1;
				++n3;
			}
		}
		array6[n3] = n2;
		// After sorting, array6 lists the group sizes, largest first.
		GraphicsUtil.sortDescending(array6);
		// Lengths 13, 17, 19 and anything above 20 match no case and give 0.
		switch (array.length) {
			case 1: {
				i = 1;
				break;
			}
			case 2: {
				if (array6.length == 1) {
					i = 2;
				} else if (array[0] == tileBase + 1 && array[1] == tileBase) {
					i = 14;
				}
				break;
			}
			case 3: {
				if (array6.length == 1) {
					i = 3;
					break;
				}
				break;
			}
			case 4: {
				if (array6.length == 1) {
					i = 13;
					break;
				}
				if (array6.length == 2) {
					if (array6[0] == 3) {
						i = 4;
						break;
					}
					// Only variant 2 has ids tileBase to tileBase + 3 (105 to 108, ranks 16 and
					// 17); all four together make type 14.
					if (array[0] == tileBase + 3 && array[1] == tileBase + 2 && array[2] == tileBase + 1 && array[3] == tileBase) {
						i = 14;
						break;
					}
					break;
				}
				break;
			}
			case 5: {
				if (array6.length == 1) {
					i = 13;
					break;
				}
				if (array6.length == 2) {
					if (array6[0] == 3) {
						i = 5;
						break;
					}
					break;
				} else if (array6.length == 5 && this.isRun(array, (byte) 6)) {
					i = 6;
					break;
				}
				break;
			}
			case 6: {
				if (array6.length == 1) {
					i = 13;
					break;
				}
				if (array6.length == 2) {
					// Two ranks of three in a chain make type 8. Otherwise a four with a pair,
					// sizes {4, 2}, is type 11.
					if (this.isRun(array, (byte) 8)) {
						i = 8;
						break;
					}
					if (array6[0] == 4) {
						i = 11;
						break;
					}
					break;
				} else {
					if (array6.length == 3) {
						if (this.isRun(array, (byte) 7)) {
							i = 7;
							break;
						}
						if (array6[0] == 4) {
							i = 11;
							break;
						}
						break;
					}
					if (array6.length == 6 && this.isRun(array, (byte) 6)) {
						i = 6;
						break;
					}
					break;
				}
			}
			case 7: {
				if (array6.length == 1) {
					i = 13;
					break;
				}
				if (array6.length == array.length && this.isRun(array, (byte) 6)) {
					i = 6;
					break;
				}
				break;
			}
			case 8: {
				if (array6.length == 1) {
					i = 13;
					break;
				}
				// For eight tiles, sizes {4, 2, 2} give type 12, and two consecutive triples with
				// two extra tiles give type 9.
				if (array6.length == 3) {
					if (array6[0] == 4 && array6[1] == 2) {
						i = 12;
						break;
					}
					if (array6[0] == 3 && this.isSequence(array, 2)) {
						i = 9;
						break;
					}
					break;
				} else {
					if (array6.length == 4) {
						if (this.isRun(array, (byte) 7)) {
							i = 7;
							break;
						}
						if (array6[0] == 3 && array6[1] == 3 && this.isSequence(array, 2)) {
							i = 9;
							break;
						}
						break;
					}
					if (array6.length == 8 && this.isRun(array, (byte) 6)) {
						i = 6;
						break;
					}
					break;
				}
			}
			case 9: {
				if (array6.length == 3) {
					if (this.isRun(array, (byte) 8)) {
						i = 8;
						break;
					}
					break;
				} else {
					if (array6.length == 9 && this.isRun(array, (byte) 6)) {
						i = 6;
						break;
					}
					break;
				}
			}
			case 10: {
				if (array6.length == 4) {
					// Ten tiles made of two consecutive triples and two pairs give type 10.
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 2 && this.isSequence(array, 2)) {
						i = 10;
						break;
					}
					break;
				} else {
					if (array6.length == 5) {
						if (this.isRun(array, (byte) 7)) {
							i = 7;
							break;
						}
						break;
					} else if (array6.length == 10 && this.isRun(array, (byte) 6)) {
						i = 6;
						break;
					}
					break;
				}
			}
			case 11: {
				if (array6.length == array.length && this.isRun(array, (byte) 6)) {
					i = 6;
					break;
				}
				break;
			}
			case 12: {
				if (array6.length == 4) {
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3) {
						if (this.isRun(array, (byte) 8)) {
							i = 8;
							break;
						}
						if (this.isSequence(array, 3)) {
							i = 9;
							break;
						}
						break;
					} else {
						break;
					}
				} else {
					if (array6.length == 5) {
						if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && this.isSequence(array, 3)) {
							i = 9;
							break;
						}
						break;
					} else if (array6.length == 6) {
						if (this.isRun(array, (byte) 7)) {
							i = 7;
							break;
						}
						if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && this.isSequence(array, 3)) {
							i = 9;
							break;
						}
						break;
					} else if (array6.length == 12 && this.isRun(array, (byte) 6)) {
						i = 6;
						break;
					}
					break;
				}
			}
			case 14: {
				if (array6.length == 7 && this.isRun(array, (byte) 7)) {
					i = 7;
					break;
				}
				break;
			}
			case 15: {
				if (array6.length == 5) {
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && this.isRun(array, (byte) 8)) {
						i = 8;
						break;
					}
					break;
				} else if (array6.length == 6 && array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 2 && this.isSequence(array, 3)) {
					i = 10;
					break;
				}
				break;
			}
			case 16: {
				if (array6.length == 6) {
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && this.isSequence(array, 4)) {
						i = 9;
						break;
					}
					break;
				} else if (array6.length == 8) {
					if (this.isRun(array, (byte) 7)) {
						i = 7;
						break;
					}
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 1 && this.isSequence(array, 4)) {
						i = 9;
						break;
					}
					break;
				} else {
					break;
				}
			}
			case 18: {
				if (array6.length == 6) {
					if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 3 && this.isRun(array, (byte) 8)) {
						i = 8;
						break;
					}
					break;
				} else if (array6.length == 9) {
					if (this.isRun(array, (byte) 7)) {
						i = 7;
						break;
					}
					break;
				} else {
					break;
				}
			}
			case 20: {
				if (array6.length != 7 && array6.length != 9) {
					if (array6.length == 8) {
						if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 2) {
							if (this.isSequence(array, 4)) {
								i = 10;
								break;
							}
							break;
						} else if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 3) {
							if (this.isSequence(array, 5)) {
								i = 9;
								break;
							}
							break;
						} else {
							break;
						}
					} else if (array6.length == 10) {
						if (this.isRun(array, (byte) 7)) {
							i = 7;
							break;
						}
						if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 3) {
							if (this.isSequence(array, 5)) {
								i = 9;
								break;
							}
							break;
						} else {
							break;
						}
					} else {
						break;
					}
				} else if (array6[0] == 3 && array6[1] == 3 && array6[2] == 3 && array6[3] == 3 && array6[4] == 3) {
					if (this.isSequence(array, 5)) {
						i = 9;
						break;
					}
					break;
				} else {
					break;
				}
			}
		}
		// Variant 2 has no type 4, 9, 11 or 12, so a triple must carry a pair and a chain of
		// triples must carry pairs.
		if (this.variant == 2) {
			switch (i) {
				case 4:
				case 9:
				case 11:
				case 12: {
					i = 0;
					break;
				}
			}
		}
		return (byte) i;
	}

	/**
	 * Makes the pending move for currentSeat once after beginDrawTimer. In bidding it turns
	 * rankValue into a bid. In play it searches for tiles, which for seat 0 only become a
	 * suggested selection.
	 */
	public final void processPending() {
		if (this.updatePending) {
			switch (this.action) {
				case 3: {
					final byte currentSeat = this.currentSeat;
					int bid = this.seats[currentSeat].rankValue;
					// rankValue 5 or 6 bids 1, 7 or 8 bids 2, 9 or more bids 3, and anything less
					// bids 0. The & operators evaluate both sides, but the result is the same as
					// with &&.
					if ((bid > 4) & (bid < 7)) {
						bid = 1;
					} else if ((bid > 6) & (bid < 9)) {
						bid = 2;
					} else if (bid > 8) {
						bid = 3;
					} else {
						bid = 0;
					}
					// A bid equal to the current bid is raised by one while it is below 3, and a
					// lower bid becomes a pass. Example: rankValue 7 against a current bid of 2
					// bids 3, while rankValue 6 against a current bid of 2 passes.
					if (bid != 0) {
						if (bid == this.baseScore && bid < 3) {
							bid = this.baseScore + 1;
						} else if (bid < this.baseScore) {
							bid = 0;
						}
					}
					this.recordBid(currentSeat, bid);
					break;
				}
				case 5: {
					final byte currentSeat2 = this.currentSeat;
					final Round round2 = this;
					round2.seats[currentSeat2].autoPlay = false;
					byte[] array = null;
					byte classifyHand;
					// A meld is on the table, so the same type at a higher score is looked for
					// first. Types 13 and 14 have no same-type case here.
					if ((classifyHand = round2.meldType) != 0) {
						switch (round2.meldType) {
							case 1:
							case 2:
							case 3: {
								array = round2.takeSetOfSize(currentSeat2, round2.meldType);
								break;
							}
							case 4:
							case 5: {
								array = round2.findTripleWithKicker(currentSeat2, round2.meldType);
								break;
							}
							case 6:
							case 7:
							case 8: {
								array = round2.findLongRun(currentSeat2, round2.meldType);
								break;
							}
							case 9:
							case 10: {
								array = round2.findPlane(currentSeat2, round2.meldType);
								break;
							}
							case 11:
							case 12: {
								array = round2.findFourWithKickers(currentSeat2, round2.meldType);
								break;
							}
						}
						// With no same-type answer, and the table meld neither from this seat's
						// side nor of type 14, bombs from findBomb and top tiles from
						// findTopTiles are considered. This happens only when autoPlay is set,
						// fewer than 3 plays remain, or chains cover all but one remaining play.
						if (array == null && !round2.isTeammate(currentSeat2, round2.meldOwner) && round2.meldType != 14) {
							if (round2.seats[currentSeat2].autoPlay || round2.seats[currentSeat2].turnsNeeded < 3 || round2.seats[currentSeat2].tempCards[0] + round2.seats[currentSeat2].tempCards[1] >= round2.seats[currentSeat2].turnsNeeded - 1) {
								if (array == null) {
									array = round2.findBomb(currentSeat2);
									classifyHand = round2.classifyHand(array);
								}
								if (array == null) {
									array = round2.findTopTiles(currentSeat2);
									classifyHand = round2.classifyHand(array);
								}
							}
							// Last fallback for autoPlay seats facing a single or a pair: ranks
							// are scanned from 17 down to 4 for one that holds more than n tiles
							// and is above meldScore, and n tiles of that rank are broken off.
							// Rank 3 (index 0) is not scanned.
							if (array == null && round2.seats[currentSeat2].autoPlay) {
								final byte n = round2.meldType;
								byte[] array2 = null;
								switch (n) {
									case 1:
									case 2: {
										for (int n2 = round2.seats[currentSeat2].counts.length - 1; n2 > 0; --n2) {
											if (round2.seats[currentSeat2].counts[n2] > n && n2 + 3 > round2.meldScore && (round2.seats[currentSeat2].singles + round2.seats[currentSeat2].pairs >= round2.seats[currentSeat2].turnsNeeded >> 1 || round2.seats[currentSeat2].tempCards[0] + round2.seats[currentSeat2].tempCards[1] >= round2.seats[currentSeat2].turnsNeeded - 1 || round2.seats[currentSeat2].autoPlay)) {
												array2 = new byte[n];
												for (int n3 = 0; n3 < array2.length; ++n3) {
													array2[n3] = round2.tileAt(currentSeat2, n2 + 3, n3);
												}
												break;
											}
										}
										break;
									}
								}
								array = array2;
							}
						}
					} else {
						// The table is empty, so this seat leads. The labelled block tries special
						// leads first and falls through to a fixed order. Each break out of search
						// keeps the tiles found.
						round2.nextSlot = 0;
						search: {
							// A seat that needs one play or fewer skips straight to the fixed
							// order.
							if (round2.seats[currentSeat2].turnsNeeded > 1) {
								if (round2.seats[currentSeat2].turnsNeeded == 2) {
									// With two plays left, a ready seat leads its top tiles. A
									// seat whose best single or pair is the highest rank still out
									// sets autoPlay.
									if (round2.seats[currentSeat2].ready) {
										array = round2.findTopTiles(currentSeat2);
										break search;
									}
									if (round2.seats[currentSeat2].highRank == round2.minRank) {
										round2.seats[currentSeat2].autoPlay = true;
									}
								}
								// A non-owner whose next seat is a teammate close to going out,
								// and whose own lowRank is below 13, leads low for that teammate.
								// If the teammate has 1 tile, this seat leads its lowest tile when
								// the teammate's recorded pass score is above that tile's rank. If
								// the teammate has 2 tiles, a triple with kicker is tried.
								if (currentSeat2 != round2.ownerSeat && round2.hasTeammateBelow(currentSeat2, (int) round2.meldLimit)) {
									final byte nextSeat = round2.nextSeat(currentSeat2);
									if (round2.isTeammate(currentSeat2, nextSeat) && round2.seats[currentSeat2].lowRank < 13) {
										if (round2.seats[nextSeat].handSize == 1) {
											if ((round2.seats[nextSeat].meldType != 1 || round2.seats[nextSeat].meldScore > round2.seats[currentSeat2].lowRank) && round2.seats[nextSeat].meldScore > round2.tileGroup(round2.seats[currentSeat2].hand[round2.seats[currentSeat2].handSize - 1])) {
												(array = new byte[1])[0] = round2.seats[currentSeat2].hand[round2.seats[currentSeat2].handSize - 1];
												break search;
											}
										} else if (round2.seats[nextSeat].handSize == 2 && (round2.seats[nextSeat].meldType != 2 || round2.seats[nextSeat].meldScore > round2.seats[currentSeat2].lowRank) && (array = round2.findTripleWithKicker(currentSeat2, (byte) 0)) != null) {
											break search;
										}
									}
								}
								// The owner checks the first opponent below meldLimit. Against an
								// opponent with 1 tile it leads a pair, against one with 2 tiles a
								// single, and if it has no such set it sets autoPlay instead.
								if (currentSeat2 == round2.ownerSeat) {
									for (int n4 = 0; n4 < round2.seatCount; ++n4) {
										if (n4 != currentSeat2 && round2.seats[n4].handSize < round2.meldLimit) {
											if (round2.seats[n4].handSize == 1) {
												if ((array = round2.takeSetOfSize(currentSeat2, (byte) 2)) == null) {
													round2.seats[currentSeat2].autoPlay = true;
													break;
												}
												break search;
											}
											if (round2.seats[n4].handSize == 2) {
												if ((array = round2.takeSetOfSize(currentSeat2, (byte) 1)) == null) {
													round2.seats[currentSeat2].autoPlay = true;
													break;
												}
												break search;
											}
											break;
										}
									}
								} else if (round2.seats[round2.ownerSeat].handSize < round2.meldLimit) {
									if (round2.seats[round2.ownerSeat].handSize == 1) {
										if ((array = round2.takeSetOfSize(currentSeat2, (byte) 2)) != null) {
											break search;
										}
										round2.seats[currentSeat2].autoPlay = true;
									} else if (round2.seats[round2.ownerSeat].handSize == 2) {
										if ((array = round2.takeSetOfSize(currentSeat2, (byte) 1)) != null) {
											break search;
										}
										round2.seats[currentSeat2].autoPlay = true;
									}
								}
								// When chains cover all but one of the plays left, the seat leads
								// a pair chain, or else a single chain.
								if (round2.seats[currentSeat2].tempCards[0] + round2.seats[currentSeat2].tempCards[1] > 0 && round2.seats[currentSeat2].tempCards[0] + round2.seats[currentSeat2].tempCards[1] >= round2.seats[currentSeat2].turnsNeeded - 1) {
									if ((array = round2.findLongRun(currentSeat2, (byte) 7)) == null) {
										array = round2.findLongRun(currentSeat2, (byte) 6);
									}
									if (array != null) {
										break search;
									}
								}
								// With more than 3 plays left and a low single or pair of rank 9
								// or below, the seat leads a set of that kind. It does so only
								// when it also holds a triple of rank 13 or more, or, with no
								// triple, when its high set is of the same kind and above 13.
								if (!round2.seats[currentSeat2].autoPlay && round2.seats[currentSeat2].turnsNeeded > 3 && round2.seats[currentSeat2].lowRank <= 9) {
									switch (round2.seats[currentSeat2].lowKind) {
										case 1:
										case 2: {
											byte[] takeSetOfSize;
											if ((takeSetOfSize = round2.takeSetOfSize(currentSeat2, (byte) 3)) != null) {
												if (round2.scoreMeld(takeSetOfSize, (byte) 3) >= 13) {
													array = round2.takeSetOfSize(currentSeat2, round2.seats[currentSeat2].lowKind);
												}
											} else if (round2.seats[currentSeat2].highKind == round2.seats[currentSeat2].lowKind && round2.seats[currentSeat2].highRank > 13) {
												array = round2.takeSetOfSize(currentSeat2, round2.seats[currentSeat2].lowKind);
											}
											if (array == null) {
												break;
											}
											break search;
										}
									}
								}
							}
							// Fixed order: single chain, triple chain with extras, triple with
							// kicker, pair chain, triple chain, pair, triple, single, four with
							// kickers in variant 1, top tiles, then a four or larger group of
							// equal tiles.
							if (array == null) {
								array = round2.findLongRun(currentSeat2, (byte) 6);
							}
							if (round2.variant == 1) {
								if (array == null) {
									array = round2.findPlane(currentSeat2, (byte) 0);
								}
								if (array == null) {
									array = round2.findTripleWithKicker(currentSeat2, (byte) 0);
								}
							} else {
								if (array == null) {
									array = round2.findPlane(currentSeat2, (byte) 10);
								}
								if (array == null) {
									array = round2.findTripleWithKicker(currentSeat2, (byte) 5);
								}
							}
							if (array == null) {
								array = round2.findLongRun(currentSeat2, (byte) 7);
							}
							if (array == null) {
								array = round2.findLongRun(currentSeat2, (byte) 8);
							}
							if (array == null) {
								array = round2.takeSetOfSize(currentSeat2, (byte) 2);
							}
							if (array == null) {
								array = round2.takeSetOfSize(currentSeat2, (byte) 3);
							}
							if (array == null) {
								array = round2.takeSetOfSize(currentSeat2, (byte) 1);
							}
							if (round2.variant == 1 && array == null) {
								array = round2.findFourWithKickers(currentSeat2, (byte) 0);
							}
							if (array == null) {
								array = round2.findTopTiles(currentSeat2);
							}
							if (array == null) {
								array = round2.findBomb(currentSeat2);
							}
						}
						// The lead's type is worked out from the tiles found; null gives 0.
						classifyHand = round2.classifyHand(array);
					}
					// For seat 0 the chosen tiles only pre-select the hand. An AI seat plays them
					// if they beat the table; otherwise it passes through passTurn.
					if (array != null) {
						if (currentSeat2 == 0) {
							round2.markSelected(array);
						} else if (round2.isBetterMeld(array, classifyHand)) {
							round2.applyMeld(currentSeat2, array, classifyHand);
						} else {
							round2.passTurn(currentSeat2);
						}
					} else if (currentSeat2 != 0) {
						round2.passTurn(currentSeat2);
					}
					break;
				}
			}
			this.updatePending = false;
		}
	}

	/**
	 * Decides whether seat b competes for the table at all. Each find helper calls it, and several
	 * of its checks set autoPlay, which makes the helpers spend the seat's highest set. With an
	 * empty table it always agrees, and sets autoPlay when fewer than 3 plays remain.
	 */
	private boolean shouldContest(final byte b) {
		boolean b2 = false;
		if (this.meldOwner == -1) {
			if (this.seats[b].turnsNeeded < 3) {
				this.seats[b].autoPlay = true;
			}
			b2 = true;
		} else {
			// A seat that can go out in one play always contests.
			if (this.seats[b].turnsNeeded == 1) {
				this.seats[b].autoPlay = true;
				return true;
			}
			// The seat stays out when a teammate owns the table, no opponent is close, and the
			// table is strong: above type 5, a type 4 or 5 above rank 9, or the teammate itself
			// close.
			if (this.isTeammate(b, this.meldOwner) && !this.hasOpponentBelow(b, (int) this.meldLimit) && (this.meldType > 5 || ((this.meldType == 5 || this.meldType == 4) && this.meldScore > 9) || this.seats[this.meldOwner].handSize < this.meldLimit)) {
				return false;
			}
			// The seat also stays out when the owner's meld scores below 13 and the owner is not
			// close, the next seat is a teammate, some teammate is close, and the next seat's pass
			// record shows the same type at a lower score.
			if (this.meldOwner == this.ownerSeat && this.isTeammate(b, this.nextSeat(b)) && this.hasTeammateBelow(b, (int) this.meldLimit) && this.seats[this.meldOwner].handSize >= this.meldLimit && this.meldScore < 13 && this.seats[this.nextSeat(b)].meldType == this.meldType && this.seats[this.nextSeat(b)].meldScore < this.meldScore) {
				return false;
			}
			// Against the owner, when an opponent is close, the seat contests with full strength.
			if (this.isOpponent(b, this.meldOwner) && this.hasOpponentBelow(b, (int) this.meldLimit)) {
				this.seats[b].autoPlay = true;
				return true;
			}
			// With fewer than 3 plays left the seat contests, unless the table holds a teammate's
			// meld and a teammate is close.
			if (this.seats[b].turnsNeeded < 3 && (this.isOpponent(b, this.meldOwner) || !this.hasTeammateBelow(b, (int) this.meldLimit))) {
				this.seats[b].autoPlay = true;
				return true;
			}
			// The seat contests a teammate's meld scoring below 13 when the next seat is a close
			// opponent. The exception is a single on the table while this seat's highest rank is
			// 17.
			if (this.isTeammate(b, this.meldOwner) && this.isOpponent(b, this.nextSeat(b)) && this.seats[this.nextSeat(b)].handSize < this.meldLimit && this.isTeammate(b, this.meldOwner) && this.meldScore < 13 && (this.meldType != 1 || (this.meldType == 1 && this.seats[b].highRank != 17))) {
				this.seats[b].autoPlay = true;
				return true;
			}
			// A teammate's meld is left to stand when the owner played just before and the
			// teammate is close or the meld scores above 9.
			if (this.isTeammate(b, this.meldOwner) && this.prevSeat == this.ownerSeat && (this.seats[this.meldOwner].handSize < this.meldLimit || this.meldScore > 9)) {
				return false;
			}
			// Otherwise the seat always contests an opponent's meld, and contests a teammate's
			// meld only with fewer than 3 plays left or a table score below 13.
			if (this.isOpponent(b, this.meldOwner)) {
				b2 = true;
			} else if (this.seats[b].turnsNeeded < 3) {
				this.seats[b].autoPlay = true;
				b2 = true;
			} else if (this.meldScore < 13) {
				b2 = true;
			}
		}
		return b2;
	}

	/**
	 * Rebuilds seat b's per-rank counts, indexed rank - 3, from its first handSize tiles.
	 */
	private void countTiles(final byte b) {
		for (int i = 0; i < this.seats[b].counts.length; ++i) {
			this.seats[b].counts[i] = 0;
		}
		for (int j = 0; j < this.seats[b].handSize; ++j) {
			++this.seats[b].counts[this.tileGroup(this.seats[b].hand[j]) - 3];
		}
	}

	/**
	 * Rebuilds seat b's view of its hand for bidding and play: rankValue and ready, the chain
	 * tables, groups by size in pairCards, an estimate of the plays needed to go out, and its low
	 * and high single or pair. counts must be current first, so callers run countTiles before this
	 * whenever the hand changed.
	 */
	private void analyzeSeat(final byte b) {
		// The hand is sorted descending first; tileAt, findTopTiles and the group scan below rely
		// on that order.
		this.sortHand(b, (byte) 1);
		final Round round = this;
		// Variant 1 hand strength: 4 per four of a kind, 2 per triple, 4 for rank 17, 3 for rank
		// 16, 2 per rank-15 tile when there are fewer than four, plus chain counts. Example: a
		// four, rank 17 and two 15s give 12, which bids 3. tempCards still hold the values from
		// the previous call here, since they are recomputed further down.
		if (round.variant == 1) {
			round.seats[b].ready = false;
			int n = 0;
			for (int i = 0; i < round.seats[b].counts.length; ++i) {
				if (round.seats[b].counts[i] == 4) {
					n += 4;
				} else if (round.seats[b].counts[i] == 3) {
					n += 2;
				}
			}
			if (round.seats[b].counts[14] > 0) {
				n += 4;
			}
			if (round.seats[b].counts[13] > 0) {
				n += 3;
			}
			if (round.seats[b].counts[12] > 0 && round.seats[b].counts[12] < 4) {
				n += round.seats[b].counts[12] << 1;
			}
			final int n2 = n + 2 * round.seats[b].tempCards[0] + 3 * round.seats[b].tempCards[1];
			round.seats[b].rankValue = (byte) n2;
			// Ready means the seat holds both rank 16 and rank 17, which findTopTiles can lead as
			// one type 14 meld.
			if (round.seats[b].counts[14] == 1 && round.seats[b].counts[13] == 1) {
				round.seats[b].ready = true;
			}
		} else {
			// Variant 2 hand strength: 4 per rank with more than four tiles, 3 per four, 3 per
			// rank-17 tile, 2 per rank-16 tile, and 1 per rank-15 tile when there are fewer than
			// four, plus chain counts.
			round.seats[b].ready = false;
			int n3 = 0;
			for (int j = 0; j < round.seats[b].counts.length; ++j) {
				if (round.seats[b].counts[j] > 4) {
					n3 += 4;
				} else if (round.seats[b].counts[j] == 4) {
					n3 += 3;
				}
			}
			if (round.seats[b].counts[14] > 0) {
				n3 += 3 * round.seats[b].counts[14];
			}
			if (round.seats[b].counts[13] > 0) {
				n3 += 2 * round.seats[b].counts[13];
			}
			if (round.seats[b].counts[12] > 0 && round.seats[b].counts[12] < 4) {
				n3 += round.seats[b].counts[12];
			}
			final int n4 = n3 + round.seats[b].tempCards[0] + 2 * round.seats[b].tempCards[1];
			round.seats[b].rankValue = (byte) n4;
			// In variant 2, ready needs both copies of 16 and of 17, the four tiles of a type 14.
			if (round.seats[b].counts[14] == 2 && round.seats[b].counts[13] == 2) {
				round.seats[b].ready = true;
			}
		}
		final Round round2 = this;
		for (int k = 0; k < round2.seats[b].rankCounts.length; ++k) {
			for (int l = 0; l < round2.seats[b].rankCounts[k].length; ++l) {
				round2.seats[b].rankCounts[k][l] = 0;
			}
		}
		// consecutive triples
		for (int n7 = 0; n7 < 12; ++n7) {
			// Marks in rankCounts[2] each run of at least two consecutive ranks from 3 to 14 that
			// hold exactly three tiles. Example: three 7s and three 8s mark indexes 4 and 5.
			if (round2.seats[b].counts[n7] == 3) {
				int index = n7;
				int n8 = n7;
				for (int n9 = n7 + 1; n9 < 12; ++n9) {
					if (round2.seats[b].counts[n9] != 3) {
						n8 = n9 - 1;
						break;
					}
					if (n9 == 11) {
						n8 = 11;
						break;
					}
				}
				if (n8 - index > 0) {
					for (int n10 = index; n10 <= n8; ++n10) {
						round2.seats[b].rankCounts[2][n10] = round2.seats[b].counts[n10];
					}
					n7 = n8 + 1;
				}
			}
		}
		// consecutive pairs
		for (int n11 = 0; n11 < 12; ++n11) {
			// rankCounts[1] marks runs of at least three consecutive ranks that hold 2 or 3 tiles
			// each and are not already in a triple chain. A four ends the run, and so does a
			// 3-tile rank that lies more than two ranks in or above rank 10.
			if ((round2.seats[b].counts[n11] == 2 || round2.seats[b].counts[n11] == 3) && round2.seats[b].rankCounts[2][n11] == 0) {
				int index = n11;
				int n12 = n11;
				int n13 = 0;
				int n14 = 0;
				for (int n15 = n11 + 1; n15 < 12; ++n15) {
					if (round2.seats[b].counts[n15] < 2 || round2.seats[b].counts[n15] == 4 || round2.seats[b].rankCounts[2][n15] > 0 || (round2.seats[b].counts[n15] > 2 && (n15 - index > 2 || n15 + 3 > 10))) {
						n12 = n15 - 1;
						break;
					}
					if (n15 == 11) {
						n12 = 11;
						break;
					}
				}
				if (n12 - index > 1) {
					if (n11 == index && round2.seats[b].counts[index] > 2 && n12 - index - 2 > 0) {
						++n13;
					}
					if (n11 == n12 && round2.seats[b].counts[n12] > 2 && n12 - (index + n13) - 2 > 0) {
						++n14;
					}
					for (int n17 = index + n13; n17 <= n12 - n14; ++n17) {
						round2.seats[b].rankCounts[1][n17] = round2.seats[b].counts[n17];
					}
					n11 = n12 - n14 + 1;
				}
			}
		}
		// single straights
		for (int n18 = 0; n18 < 12; ++n18) {
			// rankCounts[0] marks runs of at least five consecutive ranks not used by the chains
			// above, where more than half of the span are ranks with one tile. Example: one tile
			// each of ranks 5 to 9 gives span 4 and five singles, so the run is marked.
			if (round2.seats[b].counts[n18] > 0 && round2.seats[b].rankCounts[1][n18] == 0 && round2.seats[b].rankCounts[2][n18] == 0) {
				int index = n18;
				int n20 = n18;
				int n21 = 0;
				int n23 = 0;
				int n6 = 0;
				if (round2.seats[b].counts[n18] == 1) {
					++n21;
				}
				for (int n22 = n18 + 1; n22 < 12; ++n22) {
					if (round2.seats[b].counts[n22] == 1) {
						++n21;
					}
					if (round2.seats[b].counts[n22] == 0 || round2.seats[b].rankCounts[2][n22] > 0 || round2.seats[b].rankCounts[1][n22] > 0 || (round2.seats[b].counts[n22] > 2 && n22 - index > 4)) {
						n20 = n22 - 1;
						break;
					}
					if (n22 == 11) {
						n20 = 11;
						break;
					}
				}
				if (n20 - index > 3 && n21 > n20 - index >> 1) {
					if (round2.seats[b].counts[index] > 1 && n20 - index - 4 > 0) {
						++n23;
					}
					if (round2.seats[b].counts[n20] > 1 && n20 - (index + n23) - 4 > 0) {
						++n6;
					}
					for (int n24 = index + n23; n24 <= n20 - n6; ++n24) {
						round2.seats[b].rankCounts[0][n24] = round2.seats[b].counts[n24];
					}
					n18 = n20 - n6 + 1;
				}
			}
		}
		// tempCards[k] counts the marked runs in table k that end below rank 14.
		for (int n25 = 0; n25 < 3; ++n25) {
			round2.seats[b].tempCards[n25] = 0;
			for (int n26 = 1; n26 < 12; ++n26) {
				if (round2.seats[b].rankCounts[n25][n26] == 0 && round2.seats[b].rankCounts[n25][n26 - 1] > 0) {
					final byte[] tempCards = round2.seats[b].tempCards;
					final int n27 = n25;
					++tempCards[n27];
				}
			}
		}
		// Chain ranks with spare tiles: a single-chain rank with 2 or 4 tiles, or a pair-chain
		// rank with 3, gives one spare tile to groupCards[0]. A single-chain rank with 3 tiles
		// gives two to groupCards[1].
		int n28 = 0;
		int n29 = 0;
		for (int n30 = 0; n30 < 12; ++n30) {
			if (round2.seats[b].rankCounts[0][n30] == 2 || round2.seats[b].rankCounts[0][n30] == 4 || round2.seats[b].rankCounts[1][n30] == 3) {
				++n28;
			}
			if (round2.seats[b].rankCounts[0][n30] == 3) {
				n29 += 2;
			}
		}
		round2.seats[b].groupCards[0] = null;
		round2.seats[b].groupCards[1] = null;
		if (n28 != 0 || n29 != 0) {
			if (n28 > 0) {
				round2.seats[b].groupCards[0] = new byte[n28];
			}
			if (n29 > 0) {
				round2.seats[b].groupCards[1] = new byte[n29];
			}
			int n31 = 0;
			int n32 = 0;
			for (int n33 = 0; n33 < 12; ++n33) {
				if (round2.seats[b].rankCounts[0][n33] == 2 || round2.seats[b].rankCounts[0][n33] == 4 || round2.seats[b].rankCounts[1][n33] == 3) {
					round2.seats[b].groupCards[0][n31] = round2.tileAt(b, n33 + 3, 0);
					++n31;
				}
				if (round2.seats[b].rankCounts[0][n33] == 3) {
					round2.seats[b].groupCards[1][n32] = round2.tileAt(b, n33 + 3, 0);
					round2.seats[b].groupCards[1][n32 + 1] = round2.tileAt(b, n33 + 3, 1);
					n32 += 2;
				}
			}
		}
		final Round round3 = this;
		final byte[] array = new byte[round3.seats[b].handSize];
		final boolean[] array2 = new boolean[array.length];
		int n34 = 0;
		int n35 = 0;
		for (int n36 = 0; n36 < round3.seats[b].pairCards.length; ++n36) {
			round3.seats[b].pairCards[n36] = null;
		}
		// Groups outside the chains: for sizes 4, 3 and 2, the sorted hand is scanned for that
		// many equal tiles in a row, and each group found goes to pairCards[size - 1]. Ranks with
		// more than four tiles stay out. Ranks 15 to 17 (index 12 and up) are never in a chain, so
		// the chain test is skipped for them.
		for (int n37 = 3; n37 > 0; --n37) {
			for (int n38 = 0; n38 < array.length - n37; ++n38) {
				if (!array2[n38]) {
					boolean b4 = true;
					int n39;
					if ((n39 = round3.tileGroup(round3.seats[b].hand[n38]) - 3) < 12 && (round3.seats[b].rankCounts[0][n39] > 0 || round3.seats[b].rankCounts[1][n39] > 0 || round3.seats[b].rankCounts[2][n39] > 0)) {
						b4 = false;
					}
					if (b4 && round3.tileGroup(round3.seats[b].hand[n38]) != round3.tileGroup(round3.seats[b].hand[n38 + n37])) {
						b4 = false;
					}
					if (b4 && round3.seats[b].counts[n39] > 4) {
						b4 = false;
					}
					if (b4) {
						for (int n40 = 0; n40 < n37 + 1; ++n40) {
							array[n34] = round3.seats[b].hand[n40 + n38];
							array2[n40 + n38] = true;
							++n34;
						}
					}
				}
			}
			if (n34 - n35 != 0) {
				round3.seats[b].pairCards[n37] = new byte[n34 - n35];
				System.arraycopy(array, n35, round3.seats[b].pairCards[n37], 0, n34 - n35);
			}
			n35 = n34;
		}
		// Tiles left after that are singles in pairCards[0], under the same exclusions.
		for (int n41 = 0; n41 < array.length; ++n41) {
			if (!array2[n41]) {
				boolean b5 = true;
				int n42;
				if ((n42 = round3.tileGroup(round3.seats[b].hand[n41]) - 3) < 12 && (round3.seats[b].rankCounts[0][n42] > 0 || round3.seats[b].rankCounts[1][n42] > 0 || round3.seats[b].rankCounts[2][n42] > 0)) {
					b5 = false;
				}
				if (b5 && round3.seats[b].counts[n42] > 4) {
					b5 = false;
				}
				if (b5) {
					array[n34] = round3.seats[b].hand[n41];
					++n34;
				}
			}
		}
		if (n34 - n35 != 0) {
			round3.seats[b].pairCards[0] = new byte[n34 - n35];
			System.arraycopy(array, n35, round3.seats[b].pairCards[0], 0, n34 - n35);
		}
		// Spare chain tiles join the singles and pairs, and each list is sorted descending again.
		for (int n43 = 0; n43 < round3.seats[b].groupCards.length; ++n43) {
			if (round3.seats[b].groupCards[n43] != null) {
				if (round3.seats[b].pairCards[n43] != null) {
					final byte[] dest = new byte[round3.seats[b].pairCards[n43].length + round3.seats[b].groupCards[n43].length];
					System.arraycopy(round3.seats[b].pairCards[n43], 0, dest, 0, round3.seats[b].pairCards[n43].length);
					for (int n44 = round3.seats[b].pairCards[n43].length; n44 < dest.length; ++n44) {
						dest[n44] = round3.seats[b].groupCards[n43][n44 - round3.seats[b].pairCards[n43].length];
					}
					round3.seats[b].pairCards[n43] = null;
					System.arraycopy(dest, 0, round3.seats[b].pairCards[n43] = new byte[dest.length], 0, dest.length);
					round3.sortTiles((byte) 1, round3.seats[b].pairCards[n43], round3.seats[b].pairCards[n43].length);
				} else {
					round3.seats[b].pairCards[n43] = null;
					System.arraycopy(round3.seats[b].groupCards[n43], 0, round3.seats[b].pairCards[n43] = new byte[round3.seats[b].groupCards[n43].length], 0, round3.seats[b].groupCards[n43].length);
					round3.sortTiles((byte) 1, round3.seats[b].pairCards[n43], round3.seats[b].pairCards[n43].length);
				}
			}
		}
		final Round round4 = this;
		int n45 = 0;
		int n46 = 0;
		int n47 = 0;
		int n48 = 0;
		// Number of groups of each size: singles, pairs, triples and fours.
		if (round4.seats[b].pairCards[0] != null) {
			n45 = round4.seats[b].pairCards[0].length;
		}
		if (round4.seats[b].pairCards[1] != null) {
			n46 = round4.seats[b].pairCards[1].length >> 1;
		}
		if (round4.seats[b].pairCards[2] != null) {
			n47 = round4.seats[b].pairCards[2].length / 3;
		}
		if (round4.seats[b].pairCards[3] != null) {
			n48 = round4.seats[b].pairCards[3].length >> 2;
		}
		// Variant 1 plays needed: all groups plus single and pair chains, minus triple chains.
		// Triples can carry singles or pairs, so the smaller of (singles + pairs) and triples is
		// subtracted. Example: two singles, one pair and one triple give 4 - 1 = 3.
		if (round4.variant == 1) {
			round4.seats[b].turnsNeeded = (byte) (n48 + n47 + n46 + n45 + round4.seats[b].tempCards[0] + round4.seats[b].tempCards[1] - round4.seats[b].tempCards[2]);
			if (!round4.seats[b].ready && n45 + n46 > 0) {
				if (n45 + n46 >= n47) {
					round4.seats[b].turnsNeeded -= (byte) n47;
				} else {
					round4.seats[b].turnsNeeded -= (byte) (n45 + n46);
				}
			}
		} else {
			int n49 = 0;
			int n50 = 0;
			int n51 = 0;
			int n52 = 0;
			for (int n53 = 0; n53 < round4.seats[b].counts.length; ++n53) {
				if (round4.seats[b].counts[n53] > 4) {
					if (round4.seats[b].counts[n53] == 5) {
						++n49;
					}
					if (round4.seats[b].counts[n53] == 6) {
						++n50;
					}
					if (round4.seats[b].counts[n53] == 7) {
						++n51;
					}
					if (round4.seats[b].counts[n53] == 8) {
						++n52;
					}
				}
			}
			// Variant 2 also counts each rank of 5 to 8 tiles as one play, and only pairs ride on
			// triples.
			round4.seats[b].turnsNeeded = (byte) (n52 + n51 + n50 + n49 + n48 + n47 + n46 + n45 + round4.seats[b].tempCards[0] + round4.seats[b].tempCards[1] - round4.seats[b].tempCards[2]);
			if (!round4.seats[b].ready && n46 > 0) {
				if (n46 >= n47) {
					round4.seats[b].turnsNeeded -= (byte) n47;
				} else {
					round4.seats[b].turnsNeeded -= (byte) n46;
				}
			}
		}
		// The top tiles go out together as one play.
		if (round4.seats[b].ready) {
			--round4.seats[b].turnsNeeded;
		}
		// Highest and lowest rank among singles (kind 1) and pairs (kind 2), with ties going to
		// singles. A kind the seat lacks counts as rank 0.
		seats[b].highRank = 0;
		seats[b].lowRank = 0;
		seats[b].lowKind = 0;
		seats[b].highKind = 0;
		seats[b].singles = 0;
		seats[b].pairs = 0;
		byte tileGroup = 0;
		byte tileGroup2 = 0;
		byte tileGroup3 = 0;
		byte tileGroup4 = 0;
		if (seats[b].pairCards[0] != null) {
			tileGroup = this.tileGroup(seats[b].pairCards[0][seats[b].pairCards[0].length - 1]);
			tileGroup2 = this.tileGroup(seats[b].pairCards[0][0]);
		}
		if (seats[b].pairCards[1] != null) {
			tileGroup3 = this.tileGroup(seats[b].pairCards[1][seats[b].pairCards[1].length - 1]);
			tileGroup4 = this.tileGroup(seats[b].pairCards[1][0]);
		}
		if (tileGroup2 >= tileGroup4) {
			seats[b].highRank = tileGroup2;
			seats[b].highKind = 1;
		} else {
			seats[b].highRank = tileGroup4;
			seats[b].highKind = 2;
		}
		if (tileGroup <= tileGroup3) {
			seats[b].lowRank = tileGroup;
			seats[b].lowKind = 1;
		} else {
			seats[b].lowRank = tileGroup3;
			seats[b].lowKind = 2;
		}
		// Singles and pairs of ranks 3 to 13 are counted only for seat 0; other seats keep 0.
		if (b == 0) {
			for (int n54 = 0; n54 <= 10; ++n54) {
				if (seats[b].counts[n54] == 1) {
					++seats[b].singles;
				} else if (seats[b].counts[n54] == 2) {
					++seats[b].pairs;
				}
			}
		}
	}

	/**
	 * Picks a group of n tiles from seat b's pairCards[n - 1] with rank above n3; callers pass n2
	 * equal to n. Without b2 it takes the lowest such group, scanning from the end. Example: pairs
	 * ranked 12 12 8 8 5 5 with n3 7 reach index 3 and return 8 8. It returns null when no group
	 * qualifies.
	 */
	private byte[] findSet(final byte b, final int n, int n2, int n3, final boolean b2) {
		byte[] array = null;
		--n2;
		if (seats[b].pairCards[n - 1] != null) {
			if (!b2) {
				final int n4 = seats[b].pairCards[n - 1].length - 1;
				int n5 = n4;
				for (int i = n4; i >= n2; i -= n) {
					if (this.tileGroup(seats[b].pairCards[n - 1][i]) > n3) {
						n5 = i;
						break;
					}
				}
				if (b == 0 && n * 0 + n2 > n5) {
					nextSlot = 0;
				}
				for (int j = n5 - n * 0; j >= n2; j -= n) {
					if (this.tileGroup(seats[b].pairCards[n - 1][j]) > n3) {
						final byte[] array2 = new byte[n];
						for (int k = 0; k < array2.length; ++k) {
							array2[k] = seats[b].pairCards[n - 1][j - k];
						}
						return array2;
					}
				}
			} else if (this.tileGroup(seats[b].pairCards[n - 1][0]) > n3) {
				array = new byte[n];
				for (int l = 0; l < array.length; ++l) {
					array[l] = seats[b].pairCards[n - 1][l];
				}
			}
		}
		return array;
	}

	/**
	 * Builds a chain of n tiles per rank from rankCounts[n - 1]. With n2 0 it scans up from rank 3
	 * and stops at the first run longer than 4, 2 or 1 ranks for n 1, 2 or 3; a run still open at
	 * rank 14 is kept as found. Otherwise it looks for n2 / n marked ranks in a row whose top is
	 * above rank n3.
	 */
	private byte[] findChain(final byte b, final int n, final int n2, final int n3) {
		byte[] array = null;
		if (n2 == 0) {
			int n4 = 0;
			int n5 = 0;
			int n7 = 0;
			if (n == 1) {
				n7 = 4;
			} else if (n == 2) {
				n7 = 2;
			} else if (n == 3) {
				n7 = 1;
			}
			for (int i = 0; i < 12; ++i) {
				if (seats[b].rankCounts[n - 1][i] > 0) {
					if (n5 == 0) {
						n4 = i;
					}
					++n5;
				} else {
					if (n5 > n7) {
						break;
					}
					n4 = 0;
					n5 = 0;
				}
			}
			// Tiles are taken rank by rank upward from the run's start, n per rank, through
			// tileAt.
			if (n5 > 1) {
				array = new byte[n5 * n];
				for (int j = n4; j < n4 + n5; ++j) {
					for (int k = 0; k < n; ++k) {
						array[(j - n4) * n + k] = this.tileAt(b, j + 3, k);
					}
				}
			}
		} else {
			int n8 = 0;
			boolean b2 = false;
			if (n3 < 14) {
				for (int l = n3 - 3 + 1; l < 12; ++l) {
					int n10 = 0;
					if (seats[b].rankCounts[n - 1][l] > 0) {
						n8 = l;
						++n10;
						for (int n11 = n2 / n - 1; n11 > 0; --n11) {
							if (seats[b].rankCounts[n - 1][l - n11] > 0) {
								++n10;
							}
						}
						// Example, a table pair chain 8 8 7 7 6 6 (n2 6, n3 8): l starts at index
						// 6 (rank 9) and needs ranks 9, 8 and 7 marked, giving 9 9 8 8 7 7.
						if (n10 * n == n2) {
							b2 = true;
							break;
						}
					}
				}
				if (b2) {
					array = new byte[n2];
					for (int n12 = 0; n12 < n2 / n; ++n12) {
						for (int n13 = 0; n13 < n; ++n13) {
							array[n12 * n + n13] = this.tileAt(b, n8 + 3 - n12, n13);
						}
					}
				}
			}
		}
		return array;
	}

	/**
	 * Returns a set of b2 equal tiles for seat b when shouldContest agrees and the seat holds such
	 * groups. When leading, the set may be any rank; when following, it must beat meldScore.
	 */
	private byte[] takeSetOfSize(final byte b, final byte b2) {
		byte[] array = null;
		if (this.shouldContest(b) && seats[b].pairCards[b2 - 1] != null) {
			if (this.meldOwner == -1) {
				array = this.findSet(b, b2, b2, 0, this.seats[b].autoPlay);
			} else {
				array = this.findSet(b, b2, b2, this.meldScore, this.seats[b].autoPlay);
				// Unless the seat has autoPlay and still needs 3 or more plays, two holds apply: a
				// ready seat does not play rank 16 or 17 as a single, and a rank-15 pair is not
				// spent on a table below 13 while singles exceed half the plays left.
				if (!this.seats[b].autoPlay || this.seats[b].turnsNeeded < 3) {
					if (this.seats[b].ready && b2 == 1 && array != null && (this.tileGroup(array[0]) == 16 || this.tileGroup(array[0]) == 17)) {
						array = null;
					}
					if (array != null && b2 == 2 && this.tileGroup(array[0]) == 15 && this.meldScore < 13 && this.seats[b].singles > this.seats[b].turnsNeeded >> 1) {
						array = null;
					}
				}
			}
		}
		return array;
	}

	private byte[] findLongRun(final byte b, final byte b2) {
		byte[] runTiles = null;
		if (this.shouldContest(b)) {
			// Types 6, 7 and 8 become 1, 2 and 3 tiles per rank. Following needs the table's
			// length and score.
			final byte b3 = (byte) (b2 - 5);
			if (this.meldOwner == -1) {
				runTiles = this.findChain(b, b3, 0, 0);
			} else {
				runTiles = this.findChain(b, b3, this.lastMeld.length, this.meldScore);
			}
		}
		return runTiles;
	}

	/**
	 * Triple plus kicker. When leading it takes the lowest triple, plus the lower of the lowest
	 * single and the lowest pair, with the single winning a tie. When following, the triple must
	 * beat meldScore and the kicker is the lowest group of b2 - 3 tiles: 1 for type 4, 2 for type
	 * 5. Without a kicker the result is null even if a triple exists.
	 */
	private byte[] findTripleWithKicker(final byte b, final byte b2) {
		byte[] array = null;
		if (this.shouldContest(b)) {
			this.nextSlot = 0;
			byte[] tiles = null;
			byte[] array2;
			if (this.meldOwner == -1) {
				if ((array2 = this.findSet(b, 3, 3, 0, false)) != null) {
					final byte[] runTiles = this.findSet(b, 1, 1, 0, false);
					final byte[] runTiles2 = this.findSet(b, 2, 2, 0, false);
					if (runTiles != null && runTiles2 != null) {
						if (this.scoreMeld(runTiles, (byte) 1) <= this.scoreMeld(runTiles2, (byte) 2)) {
							tiles = runTiles;
						} else {
							tiles = runTiles2;
						}
					} else if (runTiles != null) {
						tiles = runTiles;
					} else if (runTiles2 != null) {
						tiles = runTiles2;
					}
				}
			} else if ((array2 = this.findSet(b, 3, 3, this.meldScore, this.seats[b].autoPlay)) != null) {
				final byte b3 = (byte) (b2 - 3);
				tiles = this.findSet(b, b3, b3, 0, false);
			}
			if (tiles != null) {
				array = new byte[array2.length + tiles.length];
				for (byte b4 = 0; b4 < array.length; ++b4) {
					if (b4 < array2.length) {
						array[b4] = array2[b4];
					} else {
						array[b4] = tiles[b4 - array2.length];
					}
				}
				// Unless the seat has autoPlay or the table scores 13 or more, a triple of rank 15
				// or higher is held back, and rank 14 is held back too when the table scores below
				// 9.
				if (!this.seats[b].autoPlay && this.meldScore < 13) {
					if (this.tileGroup(array[0]) >= 15) {
						array = null;
					} else if (this.tileGroup(array[0]) >= 14 && this.meldScore < 9) {
						array = null;
					}
				}
			}
		}
		byte classifyHand;
		// In variant 2 only a triple with a pair (type 5) is returned.
		if (this.variant == 2 && ((classifyHand = this.classifyHand(array)) == 0 || classifyHand == 4)) {
			array = null;
		}
		return array;
	}

	/**
	 * Chain of triples with extra tiles. When leading it takes the first triple chain plus, for
	 * each triple, one single or one pair from the low end, choosing whichever set has the lower
	 * highest rank, with singles winning a tie.
	 */
	private byte[] findPlane(final byte b, final byte b2) {
		byte[] array = null;
		if (this.shouldContest(b)) {
			this.nextSlot = 0;
			byte[] tiles = null;
			byte[] array2;
			if (this.meldOwner == -1) {
				if ((array2 = this.findChain(b, 3, 0, 0)) != null) {
					final int n = array2.length / 3;
					final byte[][] array3 = new byte[2][];
					for (int i = 0; i < 2; ++i) {
						if (this.seats[b].pairCards[i] != null && this.seats[b].pairCards[i].length >= n * (i + 1)) {
							array3[i] = new byte[n * (i + 1)];
							for (int j = 0; j < array3[i].length; ++j) {
								final int n2 = this.seats[b].pairCards[i].length - n * (i + 1) + j;
								array3[i][j] = this.seats[b].pairCards[i][n2];
							}
						}
					}
					if (array3[0] != null && array3[1] != null) {
						if (this.scoreMeld(array3[0], (byte) 0) <= this.scoreMeld(array3[1], (byte) 0)) {
							tiles = array3[0];
						} else {
							tiles = array3[1];
						}
					} else if (array3[0] != null) {
						tiles = array3[0];
					} else if (array3[1] != null) {
						tiles = array3[1];
					}
				}
			} else {
				// When following, b2 - 8 is 1 for type 9 (singles) and 2 for type 10 (pairs). Each
				// k whose tile matches the tile two places on marks a triple, so the triple part
				// is the table length minus n3 times the extras per triple. Example: type 10 with
				// two triples and two pairs gives 10 - 2 × 2 = 6.
				final byte b3 = (byte) (b2 - 8);
				int n3 = 0;
				for (int k = 0; k < this.lastMeld.length - 2; ++k) {
					if (this.tileGroup(this.lastMeld[k]) == this.tileGroup(this.lastMeld[k + 2])) {
						++n3;
					}
				}
				if ((array2 = this.findChain(b, 3, this.lastMeld.length - n3 * b3, this.meldScore)) != null) {
					final int n4 = array2.length / 3;
					if (this.seats[b].pairCards[b3 - 1] != null && this.seats[b].pairCards[b3 - 1].length >= n4 * b3) {
						tiles = new byte[n4 * b3];
						for (int l = 0; l < tiles.length; ++l) {
							final int n5 = this.seats[b].pairCards[b3 - 1].length - n4 * b3 + l;
							tiles[l] = this.seats[b].pairCards[b3 - 1][n5];
						}
					}
				}
			}
			if (tiles != null) {
				array = new byte[array2.length + tiles.length];
				for (byte b4 = 0; b4 < array.length; ++b4) {
					if (b4 < array2.length) {
						array[b4] = array2[b4];
					} else {
						array[b4] = tiles[b4 - array2.length];
					}
				}
			}
		}
		byte classifyHand;
		// In variant 2 only type 10 is returned.
		if (this.variant == 2 && ((classifyHand = this.classifyHand(array)) == 0 || classifyHand == 9)) {
			array = null;
		}
		return array;
	}

	/**
	 * Four of a kind with two singles or two pairs, never in variant 2. b2 - 10 is 1 for type 11
	 * and 2 for type 12, and the kickers are taken from the low end of the matching pairCards
	 * list. The same hold-back of high ranks as in findTripleWithKicker applies.
	 */
	private byte[] findFourWithKickers(final byte b, final byte b2) {
		if (this.variant == 2) {
			return null;
		}
		byte[] array = null;
		if (this.shouldContest(b)) {
			this.nextSlot = 0;
			byte[] tiles = null;
			byte[] array2;
			if (this.meldOwner == -1) {
				if ((array2 = this.findSet(b, 4, 4, 0, false)) != null) {
					final byte[][] array3 = new byte[2][];
					for (int i = 0; i < 2; ++i) {
						if (this.seats[b].pairCards[i] != null && this.seats[b].pairCards[i].length >= i + 1 << 1) {
							array3[i] = new byte[i + 1 << 1];
							for (int j = 0; j < array3[i].length; ++j) {
								final int n = this.seats[b].pairCards[i].length - 1 - j;
								array3[i][j] = this.seats[b].pairCards[i][n];
							}
						}
					}
					if (array3[0] != null && array3[1] != null) {
						if (array3[0][0] + array3[0][1] <= array3[1][0] + array3[1][2]) {
							tiles = array3[0];
						} else {
							tiles = array3[1];
						}
					} else if (array3[0] != null) {
						tiles = array3[0];
					} else if (array3[1] != null) {
						tiles = array3[1];
					}
				}
			} else if ((array2 = this.findSet(b, 4, 4, this.meldScore, this.seats[b].autoPlay)) != null) {
				final byte b3 = (byte) (b2 - 10);
				if (this.seats[b].pairCards[b3 - 1] != null && this.seats[b].pairCards[b3 - 1].length >= b3 << 1) {
					tiles = new byte[b3 << 1];
					for (int k = 0; k < tiles.length; ++k) {
						final int n2 = this.seats[b].pairCards[b3 - 1].length - 1 - k;
						tiles[k] = this.seats[b].pairCards[b3 - 1][n2];
					}
				}
			}
			if (tiles != null) {
				array = new byte[array2.length + tiles.length];
				for (byte b4 = 0; b4 < array.length; ++b4) {
					if (b4 < array2.length) {
						array[b4] = array2[b4];
					} else {
						array[b4] = tiles[b4 - array2.length];
					}
				}
				if (!this.seats[b].autoPlay && this.meldScore < 13) {
					if (this.tileGroup(array[0]) >= 15) {
						array = null;
					} else if (this.tileGroup(array[0]) >= 14 && this.meldScore < 9) {
						array = null;
					}
				}
			}
		}
		return array;
	}

	/**
	 * Four equal tiles; against a table type 13 they must beat the table's score. Variant 2 also
	 * rejects a four shorter than the table's meld, then looks for a rank with 5 to 8 tiles. Each
	 * larger size found overwrites the previous one, so the biggest group size wins, at its lowest
	 * qualifying rank.
	 */
	private byte[] findBomb(final byte b) {
		byte[] array;
		if (this.meldOwner != -1 && this.meldType == 13) {
			array = this.findSet(b, 4, 4, this.meldScore, this.seats[b].autoPlay);
		} else {
			array = this.findSet(b, 4, 4, 0, false);
		}
		if (this.variant == 2) {
			if (array != null && this.lastMeld != null && this.meldType == 13 && array.length < this.lastMeld.length) {
				array = null;
			}
			if (array == null) {
				int n = -1;
				for (int i = 5; i <= 8; ++i) {
					if (this.meldOwner == -1 || (this.lastMeld != null && this.meldType != 14)) {
						for (int j = 0; j < this.seats[b].counts.length; ++j) {
							if (this.seats[b].counts[j] == i && (this.meldType != 13 || i > this.lastMeld.length || (i == this.lastMeld.length && j + 3 > this.meldScore))) {
								n = j;
								array = new byte[i];
								break;
							}
						}
					}
				}
				if (array != null && n != -1) {
					for (int k = 0; k < array.length; ++k) {
						array[k] = this.tileAt(b, n + 3, k);
					}
				}
			}
		}
		return array;
	}

	/**
	 * A ready seat's first 2 or 4 tiles, which after analyzeSeat's descending sort are its rank 16
	 * and 17 tiles. Otherwise it returns null.
	 */
	private byte[] findTopTiles(final byte b) {
		byte[] array = null;
		if (this.seats[b].ready) {
			if (this.variant == 1) {
				array = new byte[2];
			} else {
				array = new byte[4];
			}
			for (int i = 0; i < array.length; ++i) {
				array[i] = this.seats[b].hand[i];
			}
		}
		return array;
	}

	/**
	 * Sets every seat's aiEnabled flag to b.
	 */
	private void setHighlight(final boolean b) {
		for (int i = 0; i < this.seatCount; ++i) {
			this.seats[i].aiEnabled = b;
		}
	}

	/**
	 * Tells whether seat 0 may use item n now: only during play, with stock left, and only if the
	 * item has not been used yet this round. unlockFlags is cleared at round start and raised by
	 * useItem. Items 1, 2 and 6 exclude each other, and settlement reads only one of them.
	 */
	public final boolean canUseItem(final byte n) {
		if (this.action != 5) {
			return false;
		}
		if (game.propCounts[n] <= 0 || game.unlockFlags[n] > 0) {
			return false;
		}
		boolean b = true;
		switch (n) {
			// Item 0 is never offered here; it is spent through dialog 2.
			case 0: {
				b = false;
				break;
			}
			case 8: {
				if (this.meldType == 14 || this.meldOwner == -1) {
					b = false;
					break;
				}
				break;
			}
			case 7: {
				// Needs room for 3 more tiles in seat 0's hand array, and at least 3 played tiles
				// to draw from.
				if (this.seats[0].handSize > this.seats[0].hand.length - 3 || this.reserve.size() < 3) {
					b = false;
					break;
				}
				break;
			}
			case 3: {
				if (this.seats[0].handSize == this.seats[0].hand.length || this.reserve.size() <= 0) {
					b = false;
					break;
				}
				break;
			}
			case 6: {
				// Needs at least 15 tiles in hand.
				if (this.seats[0].handSize < 15 || game.unlockFlags[2] > 0 || game.unlockFlags[1] > 0) {
					b = false;
					break;
				}
				break;
			}
			case 4: {
				if (this.seats[0].handSize < 6) {
					b = false;
					break;
				}
				break;
			}
			case 2: {
				if (game.unlockFlags[1] > 0 || game.unlockFlags[6] > 0) {
					b = false;
					break;
				}
				break;
			}
			case 1: {
				if (game.unlockFlags[2] > 0 || game.unlockFlags[6] > 0) {
					b = false;
					break;
				}
				break;
			}
		}
		return b;
	}

	/**
	 * Applies item n for seat 0 and records the use. Counts and analysis are rebuilt for each seat
	 * whose hand changed. Items 1, 2 and 6 only set their flag, which settlement reads.
	 */
	public final void useItem(final byte n) {
		switch (n) {
			case 0: {
				this.currentSeat = 0;
				break;
			}
			// Draws 3 played tiles at random back into seat 0's hand; canUseItem checks that at
			// least 3 are available.
			case 7: {
				final byte[] array = new byte[3];
				for (int i = 0; i < array.length; ++i) {
					final int randomInt = GraphicsUtil.randomInt(this.reserve.size());
					array[i] = (Byte) this.reserve.elementAt(randomInt);
					this.reserve.removeElementAt(randomInt);
				}
				this.seats[0].addCards(array);
				this.countTiles((byte) 0);
				this.analyzeSeat((byte) 0);
				break;
			}
			case 3: {
				final int randomInt2 = GraphicsUtil.randomInt(this.reserve.size());
				final byte[] array2 = {(Byte) this.reserve.elementAt(randomInt2)};
				this.reserve.removeElementAt(randomInt2);
				this.seats[0].addCards(array2);
				this.countTiles((byte) 0);
				this.analyzeSeat((byte) 0);
				break;
			}
			// Clears the table, so the next seat leads freely.
			case 8: {
				this.setMeld(null);
				break;
			}
			// Swaps seat 0's lowest tile id, and so its lowest rank, with a random tile of a
			// random other seat.
			case 5: {
				byte b = this.seats[0].hand[0];
				for (int j = 0; j < this.seats[0].handSize; ++j) {
					if (this.seats[0].hand[j] < b) {
						b = this.seats[0].hand[j];
					}
				}
				final byte[] array3 = {b};
				this.seats[0].removeCards(array3);
				final int n2 = GraphicsUtil.randomInt(this.seatCount - 1) + 1;
				final byte[] array4 = new byte[1];
				final int randomInt3 = GraphicsUtil.randomInt(this.seats[n2].handSize);
				array4[0] = this.seats[n2].hand[randomInt3];
				this.seats[n2].removeCards(array4);
				this.seats[n2].addCards(array3);
				this.seats[0].addCards(array4);
				this.countTiles((byte) 0);
				this.countTiles((byte) n2);
				this.analyzeSeat((byte) 0);
				this.analyzeSeat((byte) n2);
				break;
			}
			// Removes 3 random tiles from seat 0's hand; canUseItem requires at least 6.
			case 4: {
				for (int k = 0; k < 3; ++k) {
					final int randomInt4 = GraphicsUtil.randomInt(this.seats[0].handSize);
					final byte[] array5 = {this.seats[0].hand[randomInt4]};
					this.seats[0].removeCards(array5);
				}
				this.countTiles((byte) 0);
				this.analyzeSeat((byte) 0);
				break;
			}
		}
		++game.unlockFlags[n];
	}

	/**
	 * Refreshes the canvas's send and pass hints for seat 0's turn in play, using the same tests
	 * as playAction. classifyHand sorts only the copied array, not the hand.
	 */
	public final void updateFlags() {
		game.sendShown = false;
		game.passShown = false;
		if (this.action == 5 && this.currentSeat == 0) {
			boolean b = false;
			for (int i = 0; i < this.seats[0].handSize; ++i) {
				if (this.selected[i]) {
					b = true;
				}
			}
			if (b) {
				int n = 0;
				for (int j = 0; j < this.seats[0].handSize; ++j) {
					if (this.selected[j]) {
						++n;
					}
				}
				final byte[] array = new byte[n];
				int n2 = 0;
				for (int k = 0; k < this.seats[0].handSize; ++k) {
					if (this.selected[k]) {
						array[n2++] = this.seats[0].hand[k];
					}
				}
				byte classifyHand;
				if ((classifyHand = this.classifyHand(array)) != 0 && this.isBetterMeld(array, classifyHand)) {
					game.sendShown = true;
				}
			} else if (this.meldOwner != 0 && this.meldOwner != -1) {
				game.passShown = true;
			}
		}
	}

	/**
	 * Stores the level and starts canvas transition randomInt(5) + 1.
	 */
	public static void startLevel(final byte level) {
		Round.level = level;
		final int randomInt = GraphicsUtil.randomInt(5);
		game.startTransition(randomInt + 1, false);
	}

}
