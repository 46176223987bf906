import org.junit.Test;

public class QuitPromptTest {
	@Test
	public void rightSoftKeyTwiceOnTheMainMenuQuits() throws Exception {
		Play.start(false);
		Play.press(Play.SOFT_RIGHT);
		Play.waitFor("the quit prompt", new Play.Condition() {
			public boolean holds() {
				return Play.round.busy && Play.round.screen == 21;
			}
		});
		Play.press(Play.SOFT_RIGHT);
		Play.waitForQuit();
	}
}
