import org.junit.Test;

public class QuitMenuTest {
	@Test
	public void exitLineConfirmedOnTheClosingPageQuits() throws Exception {
		Play.start(false);
		Play.menuLine(3);
		Play.waitForMenu(3);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForMenu(4);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForQuit();
	}
}
