/*
 * At a table in bidding, the '#' key (MIDP key code 35) opens dialog 3; fire then reaches GameMenu
 * screen 4, whose left soft key ends the MIDlet.
 */
import org.junit.Test;

public class MoreGamesQuitTest {
	@Test
	public void poundAtTheTableLeadsToTheClosingPageWhichQuits() throws Exception {
		Play.start(false);
		Play.newTable(0);
		Play.playUntil(Play.BIDDING, Play.RIGHT);
		Play.press(35);
		Play.waitForDialog("the more-games question", 3);
		Play.press(Play.FIRE);
		Play.waitForMenu(4);
		Play.press(Play.SOFT_LEFT);
		Play.waitForQuit();
	}
}
