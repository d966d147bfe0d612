package com.daltanor.app.therollingdead;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: plays the script named by -Dscript, printing after each action one line of
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Game game = new Game();
		System.out.println("start: " + game.status());
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (game.act(line)) {
				System.out.println(line.trim() + ": " + game.status());
			}
		}
	}
}
