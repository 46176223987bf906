/*
 * MIDlet whose constructor publishes itself in instance and starts a Round; startApp and pauseApp
 * do nothing, and destroyApp or quit clears instance and signals destruction.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	private Round round;
	public static GameMidlet instance;

	public GameMidlet() {
		instance = this;
		round = new Round();
		round.start();
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean flag) {
		quit();
		
	}

	public final void quit() {
		instance = null;
		notifyDestroyed();
		
	}

}
