/*
 * At a table in bidding, the '*' key (MIDP key code 42) opens Round's dialog 4, and fire on it
 * ends the MIDlet.
 */
import org.junit.Test;

public class QuitTableTest {
	@Test
	public void starAtTheTableConfirmedQuits() throws Exception {
		Play.start(false);
		Play.newTable(0);
		Play.playUntil(Play.BIDDING, Play.RIGHT);
		Play.press(42);
		Play.waitForDialog("the quit question", 4);
		Play.press(Play.FIRE);
		Play.waitForQuit();
	}
}
