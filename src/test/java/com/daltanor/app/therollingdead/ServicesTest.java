/*
 * Runs the store, leaderboards, name entry, credits links, ads and analytics through a Game host.
 * Billing's and Leaderboard's statics decide whether a purchase is paid and whether boards answer.
 * Those statics outlive a test, so the @After method resets the flags, empties owned and boards by
 * reflection, and clears the tracker's sent log.
 */
package com.daltanor.app.therollingdead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Billing;
import standin.Leaderboard;

/** The jobs that rest on the outside services, each through MyApp as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	Game game = new Game();

	@After
	public void forgetTheServicesState() {
		Billing.paid = false;
		Leaderboard.offline = false;
		// owned and boards are private statics, reached by reflection.
		ReflectionHelpers.<Collection<?>>getStaticField(Billing.class, "owned").clear();
		ReflectionHelpers.<Map<?, ?>>getStaticField(Leaderboard.class, "boards").clear();
		Tracker.sent.clear();
	}

	List<String> run(String job) throws Exception {
		return game.run("scripts/" + job + ".txt");
	}

	@Test
	public void lockedActsLeadToTheStoreWhosePreviewsPlayAndWhoseBuyStaysUnpaid() throws Exception {
		// The locked acts' previews play as levels 2-4 and 3-1 and return to the store. Because
		// Billing.paid is still false, nothing becomes owned.
		assertEquals(List.of("main menu", "act menu", "store", "playing 2-4", "store", "playing 3-1", "store", "store",
			"store", "main menu"), AppTest.screens(run("store")));
		assertTrue(game.status().contains("| owned none |"));

		// Once paid, the buy tap adds act 2, and act 2's level select opens from the act menu.
		Billing.paid = true;
		game.act("tap 1200 280");
		game.act("tap 512 616");
		assertTrue(game.status().contains("| owned act2 |"));
		game.act("tap 1200 100");
		game.act("tap 1200 100");
		game.act("tap 1200 440");
		assertTrue(game.status().startsWith("level select | act 2"));
	}

	@Test
	public void leadersSubmitShowBoardsAndPageThroughRanks() throws Exception {
		// Board 1 gets scores 100 to 1100, so the first page ranks P11 down to P2, and P1 comes
		// 11th.
		for (int i = 1; i <= 11; i++) {
			Leaderboard.submit("P" + i, 1, 100 * i);
		}
		// This task blocks the scores thread until countDown, so the board is seen while it is
		// still loading. act is avoided until then because it waits on a task submitted to that
		// thread.
		CountDownLatch hold = new CountDownLatch(1);
		MyApp.scores_thread.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		game.touch(MotionEvent.ACTION_DOWN, 1200, 440);
		game.touch(MotionEvent.ACTION_UP, 1200, 440);
		game.frames(6);
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1 loading |"));
		hold.countDown();
		game.act("wait 100");
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1, 1 P11 1100, 2 P10 1000,"));
		assertTrue(game.status().contains(", 10 P2 200 |"));
		game.act("tap 800 360");
		// The next page starts at rank 11. Paging again stays on it, since there are no further
		// ranks.
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1, 11 P1 100, 12 Undefined 0 |"));
		game.act("tap 800 360");
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1, 11 P1 100, 12 Undefined 0 |"));
		game.act("tap 200 360");
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1, 1 P11 1100,"));

		// These taps switch to board 2, which holds only the 0 entry.
		game.act("tap 320 80");
		game.act("tap 320 160");
		assertTrue(game.status().startsWith("leaders | player Undefined | board 2, 1 Undefined 0 |"));

		// While offline, boards show unavailable and paging leaves score_query_start at 0.
		Leaderboard.offline = true;
		game.act("tap 320 80");
		game.act("tap 320 160");
		assertTrue(game.status().startsWith("leaders | player Undefined | board 1 unavailable,"));
		game.act("tap 800 360");
		assertEquals(0, MyApp.score_query_start);
	}

	@Test
	public void typedNameIsSubmittedAndKeptOverARestart() throws Exception {
		List<String> lines = run("name");
		assertTrue(lines.get(3).startsWith("name alice: leaders | player alice |"));
		assertTrue(lines.get(5).contains(" alice 0"));
		assertEquals(1, MyApp.score_button_state);
		assertTrue(lines.get(7).startsWith("tap 1200 440: leaders | player alice |"));
	}

	@Test
	public void creditsAreasOpenTheirPages() throws Exception {
		List<String> lines = run("credits");
		assertTrue(lines.get(2).contains("| page market://search?q=Exit%204 |"));
		assertTrue(lines.get(3).contains("| page market://search?q=Drydock |"));
		assertTrue(lines.get(4).contains("| page market://search?q=Spiral |"));
	}

	@Test
	public void adsShowOnMenusAndPauseAndRefreshAtMostOnceAMinute() throws Exception {
		List<String> ads = new ArrayList<String>();
		for (String line : run("ads")) {
			// Reduces each line to its ad part, as in "shown (0)".
			ads.add(line.replaceAll(".*\\| ad (\\w+ \\(\\d+ fresh\\)).*", "$1").replace(" fresh)", ")"));
		}
		assertEquals(List.of("shown (0)", "shown (0)", "hidden (0)", "hidden (0)", "hidden (0)", "shown (0)", "hidden (0)",
			"hidden (0)", "shown (0)", "shown (0)", "hidden (0)", "shown (0)", "hidden (0)", "shown (0)", "shown (0)",
			"shown (0)", "hidden (1)", "shown (1)", "hidden (1)"), ads);
	}

	@Test
	public void viewsAndEventsReachTheTracker() throws Exception {
		run("analytics");
		// containsAll ignores order and any other entries sent.
		assertTrue(Tracker.sent.containsAll(List.of("view /ActSelect", "view /LevelSelect1", "view /Play1",
			"view /SelectAct", "view /Store", "event Renderer Happening Preview 2", "view /Play24")));
	}
}
