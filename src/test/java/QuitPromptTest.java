/*
 * With sound declined, the right soft key on the main menu opens Round's dialog 21, and a second
 * right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class QuitPromptTest {
	@Test
	public void soundDeclinedThenRightSoftKeyTwiceOnTheMainMenuQuits() throws Exception {
		Play.start(false);
		assertFalse(SoundManager.soundEnabled);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForDialog("the quit prompt", 21);
		Play.press(Play.SOFT_RIGHT);
		Play.waitForQuit();
	}
}
