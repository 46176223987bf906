/*
 * Builds stand-alone Round objects, gives seat 0 hand-picked cards and checks the rules directly,
 * with no key input. table() deals a fresh Round and then overwrites seat 0's hand, selection
 * array, action and turn. select() marks cards by id, offers() reads the canvas's sendShown flag
 * after updateFlags, and play() commits a selection and returns the turn to seat 0, so that one
 * seat can answer its own melds again and again. Tests that set canvas unlockFlags or propCounts
 * put the old values back, because the canvas is shared with the running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Round's rules, reached through the calls the table makes: a round of its own is dealt, seat 0
 * is given a known hand, and updateFlags (the soft-key label), playAction, canUseItem, useItem,
 * setAction(7) and nextSeat answer. The running game waits on its main menu meanwhile.
 */
public class RoundRulesTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(false);
		Play.canvas.loadTableImages();
	}

	/**
	 * Card ids of a rank (3 to 17) in a variant: copy k of that rank.
	 */
	private static byte card(final int variant, final int rank, final int copy) {
		// Ranks 16 and 17 lie past the normal ranks. Variant 1 has one id each (53, 54), and the
		// copy is ignored; other variants have two copies each, so rank 16 gives 105 and 106, and
		// rank 17 gives 107 and 108.
		if (rank >= 16) {
			return (byte) (variant == 1 ? 53 + rank - 16 : 105 + 2 * (rank - 16) + copy);
		}
		// Variant 1 packs 4 ids per rank and the other variants 8, starting at 1. For example,
		// rank 5 copy 2 is 4*2+1+2 = 11 in variant 1 and 8*2+1+2 = 19 in variant 2.
		return (byte) ((variant == 1 ? 4 : 8) * (rank - 3) + 1 + copy);
	}

	/**
	 * Ranks to cards: each repeat of a rank takes the next copy.
	 */
	private static byte[] cards(final int variant, final int... ranks) {
		final byte[] ids = new byte[ranks.length];
		for (int i = 0; i < ranks.length; i++) {
			// Counts earlier uses of the same rank, so ranks {3, 3, 4} become copies 0, 1 and 0.
			// Asking for more copies than the variant holds runs into the next rank's ids.
			int copy = 0;
			for (int j = 0; j < i; j++) {
				if (ranks[j] == ranks[i]) {
					copy++;
				}
			}
			ids[i] = card(variant, ranks[i], copy);
		}
		return ids;
	}

	private static Round table(final int variant, final int... ranks) {
		final Round r = new Round();
		r.variant = (byte) variant;
		r.deal();
		// Seat 0's hand is replaced only after the deal, so the other seats keep dealt cards. The
		// selection array is resized to the new hand, and action 5 with seat 0 current puts seat 0
		// at its turn in play.
		r.setAction((byte) 1);
		final byte[] hand = cards(variant, ranks);
		r.seats[0].setHand(hand);
		r.selected = new boolean[hand.length];
		r.action = 5;
		r.currentSeat = 0;
		return r;
	}

	private static void select(final Round r, final byte[] ids) {
		for (int i = 0; i < r.seats[0].handSize; i++) {
			r.selected[i] = false;
			for (int j = 0; j < ids.length; j++) {
				// A card stays selected if any of the listed ids matches it; ids that are not in
				// the hand are ignored without error.
				r.selected[i] |= r.seats[0].hand[i] == ids[j];
			}
		}
	}

	/**
	 * Whether confirming these cards would play: the label the table shows.
	 */
	private static boolean offers(final Round r, final int... ranks) {
		select(r, cards(r.variant, ranks));
		r.updateFlags();
		return Play.canvas.sendShown;
	}

	private static void play(final Round r, final int... ranks) {
		select(r, cards(r.variant, ranks));
		r.playAction();
		// playAction may move the turn on; resetting it lets the next offers or play act as seat 0
		// against the meld just played.
		r.currentSeat = 0;
	}

	/**
	 * 24 cards in variant 1's layout: all four 3s, three each of 4 and 5, two 6s, two 12s, and
	 * single 16 and 17.
	 */
	private static final int[] HAND = {3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 7, 8, 9, 10, 11, 12, 12, 13, 14, 15, 16, 17};

	@Test
	public void meldTypesOnAnEmptyTable() {
		final Round r = table(1, HAND);
		assertTrue(offers(r, 11));
		assertTrue(offers(r, 6, 6));
		assertTrue(offers(r, 4, 4, 4));
		assertTrue(offers(r, 4, 4, 4, 7));
		assertTrue(offers(r, 4, 4, 4, 6, 6));
		assertTrue(offers(r, 7, 8, 9, 10, 11));
		assertTrue(offers(r, 10, 11, 12, 13, 14));
		assertTrue(offers(r, 4, 4, 5, 5, 6, 6));
		assertTrue(offers(r, 4, 4, 4, 5, 5, 5));
		assertTrue(offers(r, 4, 4, 4, 5, 5, 5, 7, 8));
		assertTrue(offers(r, 3, 3, 3, 3, 7, 8));
		assertTrue(offers(r, 3, 3, 3, 3));
		assertTrue(offers(r, 16, 17));

		// A non-pair of two, a pair with one card, a four-card run, a run ending on 15, two pairs,
		// and 15 with 16 are all refused on an empty table.
		assertFalse(offers(r, 7, 8));
		assertFalse(offers(r, 6, 6, 7));
		assertFalse(offers(r, 7, 8, 9, 10));
		assertFalse(offers(r, 11, 12, 13, 14, 15));
		assertFalse(offers(r, 4, 4, 5, 5));
		assertFalse(offers(r, 15, 16));
	}

	@Test
	public void fourSeatsRefuseTheTripleWithASingleAndTheFourWithTwo() {
		// Variant 2 allows two copies of 16 and 17, so a pair of 17s and all four of them can be
		// offered.
		final Round r = table(2, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 7, 8, 16, 16, 17, 17);
		assertFalse(offers(r, 4, 4, 4, 7));
		assertFalse(offers(r, 4, 4, 4, 5, 5, 5, 7, 8));
		assertFalse(offers(r, 3, 3, 3, 3, 7, 8));
		assertTrue(offers(r, 4, 4, 4, 6, 6));
		assertTrue(offers(r, 17, 17));
		assertTrue(offers(r, 16, 16, 17, 17));
	}

	@Test
	public void aMeldIsBeatenBySameTypeAndLengthHigherOrByBombs() {
		final Round r = table(1, HAND);
		play(r, 6, 6);
		assertEquals(0, r.meldOwner);
		assertTrue(offers(r, 12, 12));
		assertFalse(offers(r, 5, 5));
		assertFalse(offers(r, 4, 4, 4));
		assertTrue(offers(r, 3, 3, 3, 3));
		assertTrue(offers(r, 16, 17));

		// Four of a kind takes bonusMult from 1 to 2, and 16 with 17 then takes it to 3.
		play(r, 3, 3, 3, 3);
		assertEquals(2, r.bonusMult);
		assertFalse(offers(r, 4, 4, 4, 6, 6));
		assertTrue(offers(r, 16, 17));
		play(r, 16, 17);
		assertEquals(3, r.bonusMult);
		assertFalse(offers(r, 12, 12));

		final Round runs = table(1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
		play(runs, 3, 4, 5, 6, 7);
		assertTrue(offers(runs, 8, 9, 10, 11, 12));
		// A run of the same type but one card longer does not beat a five-card run.
		assertFalse(offers(runs, 8, 9, 10, 11, 12, 13));
	}

	@Test
	public void fourSeatBombsCountCardsFirstAndOnlySixOrMoreRaiseTheStake() {
		// In four seats, four 14s leave bonusMult at 1. Five 9s beat them and four 5s do not, so
		// card count outranks rank. Only six 5s raise the stake to 2, and the four jokers raise it
		// to 3.
		final Round r = table(2, 5, 5, 5, 5, 5, 5, 9, 9, 9, 9, 9, 14, 14, 14, 14, 16, 16, 17, 17);
		play(r, 14, 14, 14, 14);
		assertEquals(1, r.bonusMult);
		assertTrue(offers(r, 9, 9, 9, 9, 9));
		assertFalse(offers(r, 5, 5, 5, 5));
		play(r, 9, 9, 9, 9, 9);
		assertTrue(offers(r, 5, 5, 5, 5, 5, 5));
		play(r, 5, 5, 5, 5, 5, 5);
		assertEquals(2, r.bonusMult);
		assertTrue(offers(r, 16, 16, 17, 17));
		play(r, 16, 16, 17, 17);
		assertEquals(3, r.bonusMult);
	}

	@Test
	public void seatsTakeTurnsRoundTheTable() {
		final Round three = table(1, HAND);
		assertEquals(1, three.nextSeat(0));
		assertEquals(2, three.nextSeat(1));
		assertEquals(0, three.nextSeat(2));
		final Round four = table(2, HAND);
		assertEquals(1, four.nextSeat(0));
		// Four seats go round as 0, 1, 3, 2.
		assertEquals(3, four.nextSeat(1));
		assertEquals(2, four.nextSeat(3));
		assertEquals(0, four.nextSeat(2));
	}

	private static void settle(final Round r, final int owner, final boolean ownerWins) {
		r.ownerSeat = (byte) owner;
		for (int i = 0; i < r.seatCount; i++) {
			// The winning side gets stance 0 and the losing side 1. All points start at 100, and
			// bonusMult 2 times baseScore 3 gives a stake of 6 before setAction(7) settles.
			r.seats[i].stance = (byte) ((i == owner) == ownerWins ? 0 : 1);
			r.seats[i].points = 100;
		}
		r.bonusMult = 2;
		r.baseScore = 3;
		r.setAction((byte) 7);
	}

	@Test
	public void scoresMoveByStakeOwnerShareAndItemFactor() {
		final Round r = table(1, HAND);
		settle(r, 1, false);
		// Owner 1 loses twice the stake, -12. Seat 0 gains the stake, +6, and the canvas's gold
		// follows seat 0's points to 106.
		assertEquals(-12, r.seats[1].pointsChange);
		assertEquals(6, r.seats[0].pointsChange);
		assertEquals(106, Play.canvas.gold);
		assertFalse(r.loaded);

		// With unlockFlags[2] set, owner 0 wins 24 = 6*2*2, and the others lose 12 instead of 6.
		Play.canvas.unlockFlags[2] = 1;
		settle(r, 0, true);
		assertEquals(24, r.seats[0].pointsChange);
		assertEquals(-12, r.seats[2].pointsChange);
		Play.canvas.unlockFlags[2] = 0;

		// With unlockFlags[1] set, the losing owner 0 changes by 0 and keeps 100.
		Play.canvas.unlockFlags[1] = 1;
		settle(r, 0, false);
		assertEquals(0, r.seats[0].pointsChange);
		assertEquals(100, r.seats[0].points);
		Play.canvas.unlockFlags[1] = 0;

		// With unlockFlags[6] set, losing owner 2 ends at 0, seat 1 gains 60, ten times the stake,
		// and loaded becomes true.
		Play.canvas.unlockFlags[6] = 1;
		settle(r, 2, false);
		assertEquals(0, r.seats[2].points);
		assertEquals(160, r.seats[1].points);
		assertTrue(r.loaded);
		Play.canvas.unlockFlags[6] = 0;

		final Round four = table(2, HAND);
		// In four seats the owner's factor is 3: 6*3 = 18 to the winning owner and -6 to each
		// other seat.
		settle(four, 3, true);
		assertEquals(18, four.seats[3].pointsChange);
		assertEquals(-6, four.seats[1].pointsChange);
	}

	@Test
	public void itemsNeedPlayStockAndTheirOwnConditions() {
		final Round r = table(1, HAND);
		// Action 3, the bidding phase, refuses item 4 even though it is allowed in play.
		r.action = 3;
		assertFalse(r.canUseItem((byte) 4));
		r.action = 5;
		assertFalse(r.canUseItem((byte) 0));
		assertFalse(r.canUseItem((byte) 3));
		assertFalse(r.canUseItem((byte) 8));
		assertTrue(r.canUseItem((byte) 6));

		final byte stock = Play.canvas.propCounts[4];
		// Stock is read from the canvas; with none, item 4 is refused. The old count is put back
		// afterwards.
		Play.canvas.propCounts[4] = 0;
		assertFalse(r.canUseItem((byte) 4));
		Play.canvas.propCounts[4] = stock;

		// After item 2 is used, item 2 itself, item 1 and item 6 are refused.
		r.useItem((byte) 2);
		assertFalse(r.canUseItem((byte) 2));
		assertFalse(r.canUseItem((byte) 1));
		assertFalse(r.canUseItem((byte) 6));

		// Once seat 0 has played a meld, items 8, 3 and 7 become usable.
		play(r, 7, 8, 9, 10, 11);
		assertTrue(r.canUseItem((byte) 8));
		assertTrue(r.canUseItem((byte) 3));
		assertTrue(r.canUseItem((byte) 7));

		final Round small = table(1, 3, 4, 5, 6, 7, 8);
		// Item 4 is allowed with six cards in hand but not with five.
		assertTrue(small.canUseItem((byte) 4));
		play(small, 3);
		assertFalse(small.canUseItem((byte) 4));
		assertFalse(small.canUseItem((byte) 6));
		play(small, 4);
		// Item 7 is refused after two plays and allowed after three.
		assertFalse(small.canUseItem((byte) 7));
		// Three free slots take the three cards.
		play(small, 5);
		assertTrue(small.canUseItem((byte) 7));
	}

	@Test
	public void itemsChangeHandsAndTable() {
		final Round r = table(1, HAND);
		final int size = r.seats[0].handSize;
		play(r, 7, 8, 9, 10, 11);
		assertEquals(size - 5, r.seats[0].handSize);

		// Item 7 brings back three cards (size-5 to size-2), item 3 adds one, and item 4 removes
		// three.
		r.useItem((byte) 7);
		assertEquals(size - 2, r.seats[0].handSize);
		r.useItem((byte) 3);
		assertEquals(size - 1, r.seats[0].handSize);
		r.useItem((byte) 4);
		assertEquals(size - 4, r.seats[0].handSize);

		// Item 8 clears the table, so the next play leads.
		r.useItem((byte) 8);
		assertNull(r.lastMeld);
		assertEquals(-1, r.meldOwner);

		// Finds seat 0's lowest card id by value, which works because every id fits in a signed
		// byte.
		byte lowest = r.seats[0].hand[0];
		for (int i = 0; i < r.seats[0].handSize; i++) {
			lowest = (byte) Math.min(lowest, r.seats[0].hand[i]);
		}
		final int others = r.seats[1].handSize + r.seats[2].handSize;
		// Item 5 keeps every hand size, yet the lowest id turns up with seat 1 or 2, so a card is
		// exchanged.
		r.useItem((byte) 5);
		assertEquals(size - 4, r.seats[0].handSize);
		assertEquals(others, r.seats[1].handSize + r.seats[2].handSize);
		boolean given = false;
		for (int s = 1; s < 3; s++) {
			for (int i = 0; i < r.seats[s].handSize; i++) {
				given |= r.seats[s].hand[i] == lowest;
			}
		}
		assertTrue(given);
	}
}
