import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Play.start(true);
	}

	@Test
	public void startsToTheMainMenuWithTheSoundAnswered() throws Exception {
		assertTrue(SoundManager.soundEnabled);
		assertEquals(4, Play.round.maxLines);
		for (int i = 0; i < 5; i++) {
			Play.press(Play.DOWN);
		}
		Play.waitFor("the last line", new Play.Condition() {
			public boolean holds() {
				return Play.round.step == 3;
			}
		});
		Play.press(Play.UP);
		Play.waitFor("one line up", new Play.Condition() {
			public boolean holds() {
				return Play.round.step == 2;
			}
		});
	}
}
