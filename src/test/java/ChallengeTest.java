/*
 * Plays a challenge with the Play driver and checks that the canvas moves on only once
 * Round.loaded is set. Seats and starting points are checked against deckRules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {
	private static void assertMap(final int map) {
		final CardGameCanvas game = Play.canvas;
		final Round r = Play.round;
		assertEquals(map, game.mapIndex);
		assertEquals(1, r.mode);
		assertEquals(game.mapVariants[map], r.variant);
		for (int i = 1; i < r.seatCount; i++) {
			// Opponent i's profile is at deckRules[map][2(i - 1)], and its starting points at
			// index 2i - 1.
			assertEquals(game.deckRules[map][2 * (i - 1)], r.seats[i].profileId);
		}
	}

	@Test
	public void clearedMapLeadsToTheNextMapsDeal() throws Exception {
		Play.start(false);
		Play.newTable(2);
		assertMap(0);
		for (int i = 1; i < Play.round.seatCount; i++) {
			assertEquals(Play.canvas.deckRules[0][2 * i - 1], Play.round.seats[i].points);
		}
		final Play.Condition scoring = new Play.Condition() {
			public boolean holds() {
				return Play.round.action == 7;
			}
		};
		Play.playUntil(scoring, Play.NOTHING);
		// Until the map is cleared, each round redeals on map 0 with every opponent still above
		// zero points.
		while (!Play.round.loaded) {
			for (int i = 1; i < Play.round.seatCount; i++) {
				assertTrue(Play.round.seats[i].points > 0);
			}
			Play.nextRound();
			Play.waitFor("the next deal", new Play.Condition() {
				public boolean holds() {
					return Play.round.action >= 1 && Play.round.action <= 3;
				}
			});
			assertMap(0);
			Play.playUntil(scoring, Play.NOTHING);
		}
		Play.nextRound();
		Play.waitForDeal();
		assertMap(1);
		// Map 1's row holds three opponents, so the table has four seats.
		assertEquals(4, Play.round.seatCount);
		for (int i = 1; i < Play.round.seatCount; i++) {
			assertEquals(Play.canvas.deckRules[1][2 * i - 1], Play.round.seats[i].points);
		}
	}
}
