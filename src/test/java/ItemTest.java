/*
 * Drives one classic table through the bid-first question and the item bar, checking stock counts,
 * hand size and the refusal labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(false);
	}

	private static void chooseItem(final int item) throws Exception {
		// Key 48 opens the bar. itemIndex is private, so it's read by reflection while stepping
		// right.
		Play.step(48);
		assertTrue(Play.canvas.dialogOn);
		while (((Integer) Play.field(Play.canvas, CardGameCanvas.class, "itemIndex")).intValue() != item) {
			Play.step(Play.RIGHT);
		}
		Play.step(Play.FIRE);
	}

	private static void expectMessage(final String text) throws Exception {
		// A refusal appears as a one-button dialog holding the label; FIRE closes it, then the
		// right soft key closes the bar.
		assertTrue(Play.round.busy);
		assertTrue(Play.round.screen == 10 || Play.round.screen == 11);
		assertEquals(text, Play.round.label);
		Play.step(Play.FIRE);
		assertFalse(Play.round.busy);
		Play.step(Play.SOFT_RIGHT);
		assertFalse(Play.canvas.dialogOn);
	}

	@Test
	public void bidFirstAtTheDealThenItemsFromTheBar() throws Exception {
		final Round r = Play.round;
		final int bidFirst = Play.canvas.propCounts[0];
		Play.newTable(0);
		Play.waitForDialog("the bid-first question", 2);
		Play.step(Play.FIRE);
		Play.waitFor("the bidding", new Play.Condition() {
			public boolean holds() {
				return Play.round.action == 3;
			}
		});
		assertEquals(0, r.currentSeat);
		assertEquals(bidFirst - 1, Play.canvas.propCounts[0]);
		assertEquals(0, r.bidCount);

		// Item 4 is refused during bidding, allowed once, then refused as already used.
		chooseItem(4);
		expectMessage("现在不能使用");

		// Presses left each step until it's seat 0's turn to play with six or more cards.
		Play.playUntil(new Play.Condition() {
			public boolean holds() throws Exception {
				return Play.myTurn() && Play.round.action == 5 && Play.round.seats[0].handSize >= 6;
			}
		}, Play.LEFT);
		final int size = r.seats[0].handSize;
		final int stock = Play.canvas.propCounts[4];
		chooseItem(4);
		assertFalse(Play.canvas.dialogOn);
		assertEquals(0, Play.selectedCount());
		assertEquals(size - 3, r.seats[0].handSize);
		assertEquals(stock - 1, Play.canvas.propCounts[4]);

		chooseItem(4);
		expectMessage("本局已用过");
		assertEquals(stock - 1, Play.canvas.propCounts[4]);
		assertEquals(size - 3, r.seats[0].handSize);
		Play.leaveTable();
	}
}
