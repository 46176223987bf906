import org.junit.Test;

public class QuitTableTest {
	@Test
	public void starAtTheTableConfirmedQuits() throws Exception {
		Play.start(false);
		Play.newTable(0);
		Play.playUntil(Play.BIDDING, Play.RIGHT);
		Play.press(42);
		Play.waitFor("the quit question", new Play.Condition() {
			public boolean holds() {
				return Play.round.busy && Play.round.screen == 4;
			}
		});
		Play.press(Play.FIRE);
		Play.waitForQuit();
	}
}
