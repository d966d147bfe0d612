package com.daltanor.app.therollingdead;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	Game game = new Game();

	/** The v at the top of each tab tile drawn at the tabs' shown place (x 1), by y. */
	List<String> shown_tabs() {
		game.gl.quads.clear();
		game.gl.recording = true;
		game.frame();
		game.gl.recording = false;
		List<String> tabs = new ArrayList<String>();
		for (float[] q : game.gl.quads) {
			if (Math.abs(q[0] - 1) < 1e-4 && q[4] == MyRenderer.textures[MyRenderer.TEX_TABS]) {
				tabs.add(q[1] + ":" + q[3]);
			}
		}
		return tabs;
	}

	@Test
	public void menuFrameDrawsOnlyTheScreensTabsAtTheirPlace() throws Exception {
		// main menu: play, store, leaders, options
		assertEquals(List.of("0.5:1.0", "0.0:0.25", "-0.5:0.125", "-1.0:0.875"), shown_tabs());
		game.act("tap 1200 100");
		game.frames(20);
		// act menu: acts 1 to 3, back
		assertEquals(List.of("0.0:0.625", "-0.5:0.5", "-1.0:0.375", "0.5:0.75"), shown_tabs());
	}

	@Test
	public void hudDrawsOneQuadPerShownCharacter() {
		game.gl.recording = true;
		MyRenderer.hud.draw_text(game.gl.gl, 0, 0, 0, 2, "Ab 1%?-");
		assertEquals(5, game.gl.quads.size());
		assertEquals(0.1f * 3, game.gl.quads.get(2)[0], 1e-4); // "1" after the space
		game.gl.quads.clear();
		MyRenderer.hud.draw_textc(game.gl.gl, 0, 0, 0, 1, "AB");
		assertEquals(-0.05f, game.gl.quads.get(0)[0], 1e-4);
		assertEquals(MyRenderer.textures[MyRenderer.TEX_HUD_TEXT], game.gl.quads.get(0)[4], 0);
	}
}
