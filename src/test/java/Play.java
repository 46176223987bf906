import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.MIDletBridge;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode inside this JVM (one game per JVM: the
 * game's state is static) and gives keys to its canvas.
 */
final class Play {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static final int NOTHING = 49;
	private static final long TIMEOUT_MS = 120000;

	/**
	 * Past the deal and its questions: bidding or later, no dialog open.
	 */
	static final Condition BIDDING = new Condition() {
		public boolean holds() {
			return round.action >= 3 && !round.busy;
		}
	};

	static CardGameCanvas canvas;
	static Round round;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Play() {
	}

	/**
	 * Starts the game, answers the sound question and waits for the main menu.
	 */
	static synchronized void start(final boolean sound) throws Exception {
		if (canvas != null) {
			return;
		}
		Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
		waitFor("the canvas", new Condition() {
			public boolean holds() {
				return Round.game != null;
			}
		});
		canvas = Round.game;
		round = (Round) field(canvas, CardGameCanvas.class, "round");
		waitFor("the sound question", new Condition() {
			public boolean holds() throws Exception {
				return menuScreen() == 1;
			}
		});
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return Round.phase == 2 && round.busy && round.screen == 20;
			}
		});
	}

	static void press(final int key) {
		canvas.keyPressed(key);
	}

	/**
	 * Gives a key to the canvas and waits until its loop has handled it: a key that nothing
	 * handles follows it, and once that one is taken, the frame of the first has ended. Only for
	 * keys the canvas handles itself, not GameMenu's, which keep one pending key.
	 */
	static void step(final int key) throws Exception {
		final Vector keys = (Vector) field(canvas, CardGameCanvas.class, "keys");
		press(key);
		press(NOTHING);
		waitFor("key " + key + " to be handled", new Condition() {
			public boolean holds() {
				return keys.isEmpty();
			}
		});
	}

	/**
	 * Moves the main menu's highlight to a line and confirms it.
	 */
	static void menuLine(final int line) throws Exception {
		waitForMainMenu();
		while (round.step != line) {
			step(round.step < line ? DOWN : UP);
		}
		step(FIRE);
	}

	/**
	 * From the main menu: 开始游戏, then line 0 (three seats), 1 (four seats) or 2 (challenge), and
	 * waits for the new table's deal.
	 */
	static void newTable(final int line) throws Exception {
		menuLine(0);
		for (int i = 0; i < line; i++) {
			step(DOWN);
		}
		step(FIRE);
		waitForDeal();
	}

	static void waitForDeal() throws Exception {
		waitFor("the deal", new Condition() {
			public boolean holds() throws Exception {
				return Round.phase == 21 && !((Boolean) field(canvas, CardGameCanvas.class, "dealPending")).booleanValue();
			}
		});
	}

	/**
	 * Seat 0 may act at the table: its turn, not waiting on a timer, no dialog, bar or GameMenu.
	 */
	static boolean myTurn() throws Exception {
		return Round.phase == 21 && !round.busy && !GameMenu.isRunning() && !canvas.dialogOn && round.currentSeat == 0
				&& !((Boolean) field(canvas, CardGameCanvas.class, "interrupted")).booleanValue();
	}

	static int selectedCount() {
		int n = 0;
		for (int i = 0; i < round.seats[0].handSize; i++) {
			if (round.selected[i]) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Plays seat 0 as a player would until the condition holds: it bids with the given key
	 * (right: the lowest allowed bid, left: 3, NOTHING: no bid), takes the hint, plays a single
	 * when leading without one, passes when it cannot follow, and declines the bid-first item.
	 */
	static void playUntil(final Condition done, final int bidKey) throws Exception {
		final long end = System.currentTimeMillis() + 10 * TIMEOUT_MS;
		while (!done.holds()) {
			if (System.currentTimeMillis() > end) {
				waitFor("the play to reach its goal", done);
			}
			if (Round.phase == 21 && round.busy && !GameMenu.isRunning()) {
				step(round.screen == 2 ? SOFT_RIGHT : FIRE);
			} else if (myTurn() && round.action == 3) {
				// Every bid that left and right offer is a pass or above the current bid.
				do {
					step(RIGHT);
					if (round.pickIndex != 0 && round.pickIndex <= round.baseScore) {
						throw new AssertionError("bid " + round.pickIndex + " offered over " + round.baseScore);
					}
				} while (round.pickIndex != 0);
				step(bidKey);
				step(FIRE);
			} else if (myTurn() && round.action == 5) {
				playTurn();
			} else if (Round.phase == 21 && round.action == 7) {
				nextRound();
			} else {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * On the scores: waits until they may be left (eleven frames), then goes on.
	 */
	static void nextRound() throws Exception {
		waitFor("the scores to be shown", new Condition() {
			public boolean holds() {
				return canvas.frameTick > 10;
			}
		});
		step(FIRE);
	}

	static void playTurn() throws Exception {
		final boolean leading = round.meldOwner == -1;
		step(DOWN);
		if (selectedCount() > 0) {
			step(SOFT_LEFT);
			if (!myTurn()) {
				return;
			}
			for (int i = 0; i < round.seats[0].handSize; i++) {
				if (round.selected[i]) {
					while (round.focusIndex != i) {
						step(RIGHT);
					}
					step(FIRE);
				}
			}
		}
		if (leading) {
			step(FIRE);
		}
		step(SOFT_LEFT);
	}

	/**
	 * Chooses a line of the pause menu (GameMenu 13), which must be showing.
	 */
	static void pauseMenuLine(final int line) throws Exception {
		waitForMenu(13);
		while (pauseLine() != line) {
			final int next = (pauseLine() + 1) % 3;
			press(DOWN);
			waitFor("pause menu line " + next, new Condition() {
				public boolean holds() throws Exception {
					return pauseLine() == next;
				}
			});
		}
		press(FIRE);
		waitFor("the pause menu to close", new Condition() {
			public boolean holds() throws Exception {
				return menuScreen() != 13;
			}
		});
	}

	static int pauseLine() throws Exception {
		return ((Byte) field(null, GameMenu.class, "menuSelected")).intValue();
	}

	/**
	 * From the table: the pause menu, 返回主菜单, 是.
	 */
	static void leaveTable() throws Exception {
		press(SOFT_RIGHT);
		pauseMenuLine(2);
		waitForMenu(14);
		press(SOFT_LEFT);
		waitForMainMenu();
	}

	/**
	 * Waits until GameMenu shows a screen (-1: none).
	 */
	static void waitForMenu(final int screen) throws Exception {
		waitFor("GameMenu screen " + screen, new Condition() {
			public boolean holds() throws Exception {
				return menuScreen() == screen && GameMenu.isRunning() == (screen != -1);
			}
		});
	}

	/**
	 * Waits until Round shows a dialog screen.
	 */
	static void waitForDialog(final String what, final int screen) throws Exception {
		waitFor(what, new Condition() {
			public boolean holds() {
				return round.busy && round.screen == screen;
			}
		});
	}

	/**
	 * Waits until the main menu is back.
	 */
	static void waitForMainMenu() throws Exception {
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return Round.phase == 2 && round.busy && round.screen == 20 && !GameMenu.isRunning();
			}
		});
	}

	/**
	 * Waits until MicroEmulator no longer runs the game's MIDlet.
	 */
	static void waitForQuit() throws Exception {
		waitFor("the MIDlet to be destroyed", new Condition() {
			public boolean holds() {
				return GameMidlet.instance == null && !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
			}
		});
	}

	static void waitFor(final String what, final Condition condition) throws Exception {
		final long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + Round.phase + ", GameMenu screen "
						+ menuScreen() + (GameMenu.isRunning() ? " running" : "") + ", action " + round.action + ", dialog "
						+ (round.busy ? round.screen : -1) + ")");
			}
			Thread.sleep(10);
		}
	}

	static int menuScreen() throws Exception {
		return ((Integer) field(null, GameMenu.class, "currentScreen")).intValue();
	}

	static Object field(final Object owner, final Class type, final String name) throws Exception {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
