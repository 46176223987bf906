/*
 * Walks the main menu's help, setup and exit lines, checking phases, menu screens and that only a
 * confirmed setup changes mySeat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(false);
	}

	private static int helpPage() throws Exception {
		// helpPageIndex is a private Short in GameMenu, read by reflection.
		return ((Short) Play.field(null, GameMenu.class, "helpPageIndex")).intValue();
	}

	@Test
	public void helpPagesForwardAndBackThenReturns() throws Exception {
		Play.menuLine(1);
		Play.waitForMenu(9);
		assertEquals(16, Round.phase);
		Play.press(Play.RIGHT);
		Play.waitFor("page 2", new Play.Condition() {
			public boolean holds() throws Exception {
				return helpPage() == 1;
			}
		});
		Play.press(Play.LEFT);
		Play.waitFor("page 1", new Play.Condition() {
			public boolean holds() throws Exception {
				return helpPage() == 0;
			}
		});
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMainMenu();
	}

	@Test
	public void chosenCharacterSitsInSeatZeroAtTheNextDeal() throws Exception {
		Play.menuLine(2);
		Play.waitFor("the setup screen", new Play.Condition() {
			public boolean holds() {
				return Round.phase == 18;
			}
		});
		Play.press(Play.RIGHT);
		Play.press(Play.RIGHT);
		Play.waitFor("profile 2", new Play.Condition() {
			public boolean holds() {
				return Play.canvas.setupIndex == 2;
			}
		});
		// Leaving setup with the right soft key keeps mySeat at 0, though profile 2 was shown.
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMainMenu();
		assertEquals(0, Play.canvas.mySeat);

		Play.menuLine(2);
		Play.waitFor("the setup screen", new Play.Condition() {
			public boolean holds() {
				return Round.phase == 18 && Play.canvas.setupIndex == 0;
			}
		});
		// Left from profile 0 wraps to 8, which FIRE confirms.
		Play.press(Play.LEFT);
		Play.press(Play.FIRE);
		Play.waitForMainMenu();
		assertEquals(8, Play.canvas.mySeat);

		Play.menuLine(0);
		Play.press(Play.FIRE);
		Play.waitFor("the deal", new Play.Condition() {
			public boolean holds() {
				return Round.phase == 21 && Play.round.action >= 1;
			}
		});
		assertEquals(8, Play.round.seats[0].profileId);
		for (int i = 1; i < Play.round.seatCount; i++) {
			assertTrue(Play.round.seats[i].profileId != 8);
		}
		Play.leaveTable();
	}

	@Test
	public void declinedExitReturnsToTheMenu() throws Exception {
		Play.menuLine(3);
		Play.waitForMenu(3);
		// Confirmation is menu screen 3; the left soft key goes back to the main menu.
		Play.press(Play.SOFT_LEFT);
		Play.waitForMainMenu();
	}
}
