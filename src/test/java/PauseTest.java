/*
 * Drives a three-seat table through the shared Play harness to check that the pause menu (GameMenu
 * 13) and hiding the canvas both stop play, and that leaving them lets it go on. table() takes a
 * snapshot of six values. assertStill compares two snapshots taken two seconds apart, and
 * waitForPlayToGoOn polls until a snapshot differs. The game starts once for the class. Each test
 * that reaches a table leaves it with Play.leaveTable, so the next test begins at the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(false);
	}

	/**
	 * Starts a three-seat table and waits for an opponent's turn in play.
	 */
	private static void toAnOpponentsTurn() throws Exception {
		Play.newTable(0);
		Play.playUntil(new Play.Condition() {
			public boolean holds() {
				// Action 5 is the play phase. A seat other than 0 and no open dialog mean an
				// opponent is about to move.
				return Play.round.action == 5 && Play.round.currentSeat != 0 && !Play.round.busy;
			}
		}, Play.RIGHT);
	}

	private static int[] table() {
		final Round r = Play.round;
		// Only seats 0 to 2 are read, so the snapshot fits a three-seat table; a null lastMeld
		// counts as length 0.
		return new int[]{r.action, r.currentSeat, r.seats[0].handSize, r.seats[1].handSize, r.seats[2].handSize, r.lastMeld == null ? 0 : r.lastMeld.length};
	}

	/**
	 * Nothing at the table changes over 40 frames, more than an opponent's turn takes.
	 */
	private static void assertStill() throws Exception {
		final int[] before = table();
		Thread.sleep(2000);
		assertArrayEquals(before, table());
	}

	private static void waitForPlayToGoOn() throws Exception {
		final int[] before = table();
		Play.waitFor("play to go on", new Play.Condition() {
			public boolean holds() {
				// Any one of the six values changing counts as play going on.
				return !java.util.Arrays.equals(before, table());
			}
		});
	}

	@Test
	public void pauseHoldsAnOpponentsTurnUntilContinue() throws Exception {
		toAnOpponentsTurn();
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMenu(13);
		assertStill();
		Play.pauseMenuLine(0);
		Play.waitForMenu(-1);
		waitForPlayToGoOn();
		Play.leaveTable();
	}

	@Test
	public void helpFromThePauseMenuThenTheMainMenuAndANewGame() throws Exception {
		Play.newTable(0);
		Play.press(Play.SOFT_RIGHT);
		Play.pauseMenuLine(1);
		Play.waitForMenu(9);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMenu(13);
		Play.pauseMenuLine(2);
		Play.waitForMenu(14);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMenu(13);
		Play.pauseMenuLine(2);
		Play.waitForMenu(14);
		Play.press(Play.SOFT_LEFT);
		Play.waitForMainMenu();
		Play.newTable(1);
		assertEquals(4, Play.round.seatCount);
		Play.leaveTable();
	}

	@Test
	public void hiddenGameWaitsForFive() throws Exception {
		toAnOpponentsTurn();
		Play.canvas.hideNotify();
		assertFalse(CardGameCanvas.foreground);
		assertTrue(GameMenu.isRunning());
		assertStill();
		// Key code 53 is the MIDP '5' key. GameMenu must close and the canvas come back to the
		// foreground before play is expected to move.
		Play.press(53);
		Play.waitForMenu(-1);
		Play.waitFor("the game in front", new Play.Condition() {
			public boolean holds() {
				return CardGameCanvas.foreground;
			}
		});
		waitForPlayToGoOn();
		Play.leaveTable();
	}
}
