package com.daltanor.app.therollingdead;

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
		for (String line : new Game().run(System.getProperty("script"))) {
			System.out.println(line);
		}
	}
}
