/*
 * Plays the game's own scripts through a shared Game host and checks the status lines it returns,
 * the renderer's statics and the files the app writes. Each test calls run, which reads a script
 * from scripts/ and returns one line for the start plus one line per action. screens strips those
 * lines down to bare screen names so that whole flows compare as lists. Several tests keep driving
 * the host with act after their script ends, and so depend on the state that script left behind in
 * MyRenderer and in the app's files.
 */
package com.daltanor.app.therollingdead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's own jobs, each from its script through MyApp as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own host, and the
	 * Game constructor has already started MyApp and drawn ten frames.
	 */
	Game game = new Game();

	List<String> run(String job) throws Exception {
		// The path is resolved against the working directory, so the tests must run from the
		// directory that holds scripts/.
		return game.run("scripts/" + job + ".txt");
	}

	static List<String> screens(List<String> lines) {
		List<String> screens = new ArrayList<String>();
		for (String line : lines) {
			// Drops everything up to the first colon and space, and everything from the first " |"
			// on, so "wait 100: main menu | 0% ..." becomes "main menu".
			screens.add(line.replaceAll("^[^:]*: ", "").replaceAll(" \\|.*", ""));
		}
		return screens;
	}

	@Test
	public void startShowsTheMainMenuWithItsStats() throws Exception {
		// Index 0 is the start line, so index 1 is the line for the first action in the script.
		assertTrue(run("start").get(1).startsWith("wait 100: main menu | 0% OF LEVELS COMPLETE, 0% OF LEVELS PARRED, "
			+ "0 ZOMBIES KILLED, 0 DEATHS, 0 TOTAL POINTS | music menu 0.70"));
	}

	@Test
	public void menusOpenAndReturnAndBackOnTheMainMenuCloses() throws Exception {
		assertEquals(List.of("main menu", "act menu", "main menu", "act menu", "main menu", "options", "main menu",
			"credits", "main menu", "credits", "main menu", "closed"), screens(run("menus")));
		// each screen's image replaces the one before it in GL
		Set<Integer> named = new HashSet<Integer>();
		// Zero is GL's no-texture name and is skipped; every other name the renderer holds must be
		// in gl's live set and nothing more, so a screen image that is swapped but not deleted
		// makes the sets differ.
		for (int name : MyRenderer.textures) {
			if (name != 0) named.add(name);
		}
		assertEquals(named, game.gl.live);
	}

	@Test
	public void actOneOpensLevelSelectWhereALevelTapStartsIt() throws Exception {
		assertEquals(List.of("main menu", "act menu", "level select", "level select", "playing 1-1"),
			screens(run("level_select")));
	}

	@Test
	public void heroRollsByTiltAndShootsTheZombieForPoints() throws Exception {
		List<String> lines = run("play");
		assertTrue(lines.get(4).contains("score 0, par 58s, gun pistol, hero 0.00,0.00, zombies 1"));
		assertTrue(MyRenderer.hero.position.x > 0.2f);
		assertTrue(lines.get(10).contains("score 20, par 52s"));
		assertTrue(lines.get(10).contains("zombies 0"));
		assertEquals(1, MyRenderer.stat_zombie_kills);
	}

	@Test
	public void finishingALevelRecapsSavesItsBestAndStartsTheNext() throws Exception {
		List<String> lines = run("finish");
		assertTrue(lines.get(10).startsWith("wait 8000: playing 1-2"));
		assertTrue(lines.get(10).contains("| PARRED NEW HIGH SCORE 20 |"));
		assertTrue(lines.get(12).startsWith("back: level select | act 1, 1 PARRED 20 |"));
		// The score file is 4 bytes for each of the NUM_HIGH_SCORES slots.
		assertTrue(game.app.getFileStreamPath("cmpool.txt").length() == 4 * MyRenderer.NUM_HIGH_SCORES);
	}

	@Test
	public void zombieKillCountsADeathAndTheHeroDropsInAgain() throws Exception {
		List<String> lines = run("die");
		assertTrue(lines.get(4).startsWith("wait 12000: paused 1-1"));
		assertTrue(lines.get(4).contains("deaths 1"));
		assertTrue(lines.get(6).startsWith("wait 2000: playing 1-1"));
		assertFalse(MyRenderer.hero.dead);
		assertEquals(MyRenderer.SUBSTATE_ENTERING, MyRenderer.playing_state.substate);
	}

	@Test
	public void pauseButtonAndLeavingPauseATouchResumesAndBackLeaves() throws Exception {
		assertEquals(List.of("main menu", "act menu", "level select", "playing 1-1", "playing 1-1", "paused 1-1",
			"playing 1-1", "paused 1-1", "paused 1-1", "level select"), screens(run("pause")));
	}

	@Test
	public void optionsTakeEffectAndSurviveARestart() throws Exception {
		List<String> lines = run("options");
		assertTrue(lines.get(15).contains("options | sound 0.75, fire pad 0.52 right, invincible | music menu 0.25"));
		assertTrue(lines.get(17).contains("options | sound 0.75, fire pad 0.52 right | music menu 0.25"));
		// the fire pad is now in the bottom right corner
		game.act("tap 1200 100");
		game.act("tap 1200 100");
		game.act("tap 1200 280");
		game.act("tap 320 120");
		game.act("wait 1500");
		game.act("press 1120 552");
		assertTrue(MyRenderer.firing);
	}

	@Test
	public void progressSurvivesARestartAndADamagedScoreFileIsCleared() throws Exception {
		List<String> lines = run("progress");
		String stats = "main menu | 1% OF LEVELS COMPLETE, 1% OF LEVELS PARRED, 1 ZOMBIES KILLED, 1 DEATHS, 20 TOTAL POINTS";
		assertTrue(lines.get(15).contains(stats));
		assertTrue(lines.get(16).startsWith("restart: " + stats));
		// Three bytes fall short of the file's 4 * NUM_HIGH_SCORES length. After the restart,
		// completion and points read zero while kills and deaths stay at 1, and the file is
		// written again at its full length.
		try (FileOutputStream damaged = game.app.openFileOutput("cmpool.txt", 0)) {
			damaged.write(new byte[] { 1, 2, 3 });
		}
		game.act("restart");
		// act returns no line, so the screen is read directly through status().
		assertTrue(game.status().startsWith(
			"main menu | 0% OF LEVELS COMPLETE, 0% OF LEVELS PARRED, 1 ZOMBIES KILLED, 1 DEATHS, 0 TOTAL POINTS"));
		assertEquals(4 * MyRenderer.NUM_HIGH_SCORES, game.app.getFileStreamPath("cmpool.txt").length());
	}

	@Test
	public void musicFollowsTheScreenAndTheVolume() throws Exception {
		List<String> lines = run("music");
		assertTrue(lines.get(0).contains("music menu 0.70"));
		assertTrue(lines.get(4).contains("music menu 0.25"));
		assertTrue(lines.get(8).contains("music prison 0.25"));
		assertTrue(lines.get(10).contains("music menu 0.25"));
		assertTrue(lines.get(13).contains("playing 2-4"));
		assertTrue(lines.get(13).contains("music palace 0.25"));
		// The palace track must be playing in the player itself, not just named in the status.
		assertTrue(game.app.music.isPlaying());
	}
}
