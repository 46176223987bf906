/*
 * Plays whole rounds on the running game through Play.playUntil and checks dealt sizes, the cards
 * left over, settlement and how scores carry into the next deal. It also runs two key-level checks
 * of seat 0's turn: an invalid selection stays in hand, and the hint selects a meld that can be
 * confirmed. Each test starts at the main menu and leaves the table at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TableTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(false);
	}

	private static final Play.Condition SCORING = new Play.Condition() {
		public boolean holds() {
			return Play.round.action == 7;
		}
	};

	/**
	 * Plays a whole round and checks each seat's change against the rule in setAction(7): the
	 * stake is bid times multiplier, the landlord's share is 2 or 3 times that, and no score goes
	 * below 0.
	 */
	private static void playRoundAndCheckScores(final int seats, final int dealt, final int over, final int ownerFactor) throws Exception {
		final Round r = Play.round;
		assertEquals(seats, r.seatCount);
		// The round's own hand holds the cards left over after the deal: 3 with three seats, 8
		// with four.
		assertEquals(over, r.hand.length);
		final int[] before = new int[seats];
		for (int i = 0; i < seats; i++) {
			assertEquals(dealt, r.seats[i].hand.length);
			before[i] = r.seats[i].points;
		}
		Play.playUntil(SCORING, Play.RIGHT);
		assertTrue(r.ownerSeat >= 0);
		// The owner's hand array has grown by the left-over cards.
		assertEquals(dealt + over, r.seats[r.ownerSeat].hand.length);
		final int stake = r.bonusMult * r.baseScore;
		assertTrue(stake > 0);
		for (int i = 0; i < seats; i++) {
			// For example, bonusMult 2 and baseScore 3 give a stake of 6; with three seats the
			// owner moves by 12 and each other seat by 6, positive for stance 0.
			final int change = stake * (i == r.ownerSeat ? ownerFactor : 1) * (r.seats[i].stance == 0 ? 1 : -1);
			// Points are floored at 0, though pointsChange keeps the full amount.
			assertEquals(Math.max(0, before[i] + change), r.seats[i].points);
			assertEquals(change, r.seats[i].pointsChange);
		}
		// An owner on the winning side must have emptied its hand; a losing owner still holds
		// cards.
		assertTrue(r.seats[r.ownerSeat].stance == 0 ? r.seats[r.ownerSeat].handSize == 0 : r.seats[r.ownerSeat].handSize > 0);
		assertEquals(r.seats[0].points, Play.canvas.gold);

		final int score = r.seats[1].points;
		Play.nextRound();
		Play.waitFor("the next deal", new Play.Condition() {
			public boolean holds() {
				return Play.round.action >= 1 && Play.round.action <= 3;
			}
		});
		// Seat 1's points carry into the next deal unchanged.
		assertEquals(score, r.seats[1].points);
	}

	@Test
	public void threeSeatRoundIsScoredAndTheNextOneDealt() throws Exception {
		Play.newTable(0);
		playRoundAndCheckScores(3, 17, 3, 2);
		Play.leaveTable();
	}

	@Test
	public void fourSeatRoundIsScoredAndTheNextOneDealt() throws Exception {
		Play.newTable(1);
		playRoundAndCheckScores(4, 25, 8, 3);
		Play.leaveTable();
	}

	@Test
	public void invalidSelectionStaysAndAnEmptyConfirmOffersThePass() throws Exception {
		Play.newTable(0);
		Play.playUntil(new Play.Condition() {
			public boolean holds() throws Exception {
				// meldOwner above 0 means seat 0 must answer an opponent's meld rather than lead.
				return Play.myTurn() && Play.round.action == 5 && Play.round.meldOwner > 0;
			}
		}, Play.RIGHT);
		final Round r = Play.round;
		final int size = r.seats[0].handSize;
		final byte[] meld = r.lastMeld;
		// Picks the card at focus 0 and the one LEFT moves to, giving a two-card selection that
		// the assertion expects not to offer a play.
		Play.step(Play.LEFT);
		while (r.focusIndex != 0) {
			Play.step(Play.RIGHT);
		}
		Play.step(Play.FIRE);
		Play.step(Play.LEFT);
		Play.step(Play.FIRE);
		assertEquals(2, Play.selectedCount());
		assertFalse(Play.canvas.sendShown);
		// Confirming an invalid selection keeps the turn and the hand, and leaves the same
		// lastMeld array in place.
		Play.step(Play.SOFT_LEFT);
		assertTrue(Play.myTurn());
		assertEquals(size, r.seats[0].handSize);
		assertSame(meld, r.lastMeld);

		Play.step(Play.FIRE);
		Play.step(Play.RIGHT);
		Play.step(Play.FIRE);
		// The FIRE, RIGHT, FIRE presses leave nothing selected, so the label offers a pass
		// instead.
		assertEquals(0, Play.selectedCount());
		assertTrue(Play.canvas.passShown);
		Play.step(Play.SOFT_LEFT);
		assertTrue(r.busy);
		// Passing first opens dialog 1; the FIRE that follows confirms it, and the turn moves on.
		assertEquals(1, r.screen);
		Play.step(Play.FIRE);
		Play.waitFor("the next seat", new Play.Condition() {
			public boolean holds() {
				return Play.round.currentSeat != 0;
			}
		});
		assertEquals(size, r.seats[0].handSize);
		Play.leaveTable();
	}

	@Test
	public void hintPreselectsAPlayThatCanBeConfirmed() throws Exception {
		Play.newTable(0);
		Play.playUntil(new Play.Condition() {
			public boolean holds() throws Exception {
				return Play.myTurn() && Play.round.action == 5 && Play.round.meldOwner == -1;
			}
		}, Play.LEFT);
		final Round r = Play.round;
		final int size = r.seats[0].handSize;
		// DOWN takes the hint, which must select at least one card and a meld that can be
		// confirmed.
		Play.step(Play.DOWN);
		final int chosen = Play.selectedCount();
		assertTrue(chosen > 0);
		assertTrue(Play.canvas.sendShown);
		Play.step(Play.SOFT_LEFT);
		assertEquals(0, r.meldOwner);
		assertEquals(size - chosen, r.seats[0].handSize);
		Play.leaveTable();
	}
}
