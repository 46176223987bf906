/*
 * Plays short WAV effects from /audio, chosen by index into soundFiles. loadPlayers must run
 * before play, which stops the effect that last played before starting the new one. The shared
 * instance is added as a listener and rewinds a player to time 0 when it ends or stops, so the
 * next play starts from the beginning. soundEnabled gates only play.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {
	protected static boolean soundEnabled = false;
	private static Player[] players = null;
	protected static int currentIndex = -1;

	private static String[] soundFiles = new String[]{"chupai.wav", "guo.wav", "buyao.wav", "zhadan.wav", "chupai1.wav", "jiaodizhu.wav",};
	private static SoundManager instance = new SoundManager();

	protected static void loadPlayers() {
		players = new Player[soundFiles.length];
		// One try covers the whole loop, so the first failure leaves that player and all later
		// ones null.
		try {
			for (int i = 0; i < soundFiles.length; i++) {
				if (players[i] == null) {
					players[i] = Manager.createPlayer(SoundManager.class.getResourceAsStream(new StringBuffer().append("/audio/").append(soundFiles[i]).toString()), "audio/x-wav");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void play(int soundIndex) {
		if (!soundEnabled) {
			return;
		}
		try {
			if (currentIndex != -1) {
				players[currentIndex].stop();
			}
			players[soundIndex].addPlayerListener(instance);
			// A loop count of 1 plays the effect once.
			players[soundIndex].setLoopCount(1);
			players[soundIndex].start();
			currentIndex = soundIndex;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void stopPlayer() {
		try {
			if (currentIndex != -1 && players[currentIndex] != null && players[currentIndex].getState() == Player.STARTED) {
				players[currentIndex].stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals("endOfMedia") || event.equals("stopped")) {
			try {
				player.setMediaTime(0L);
			} catch (Exception e) {
			}
		}
	}
}
