package com.daltanor.numbers;

import com.daltanor.app.therollingdead.MyRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text drawn from the glyph texture (slot 1): ASCII from 32 in a grid of 16 columns by 8 rows.
 * Letters, digits, space, % and - are shown, lower case as upper case; anything else is skipped.
 */
public class Hud {
	static final float HEIGHT = 0.1f;
	static final float ADVANCE = 0.05f;
	static final String KNOWN = " %-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	Tile[] glyphs = new Tile[128];

	public Hud() {
		for (char c : KNOWN.toCharArray()) {
			int i = c - 32;
			glyphs[c] = new Tile(MyRenderer.TEX_HUD_TEXT, (i % 16) / 16f, (i / 16) / 8f, 1 / 16f, 1 / 8f, 1);
			glyphs[c].transparent = true;
		}
	}

	/**
	 * Left-aligned, with y at the foot of the text.
	 */
	public void draw_text(GL10 gl, float x, float y, float z, float scale, String text) {
		for (char c : text.toUpperCase().toCharArray()) {
			if (c < 128 && glyphs[c] != null) {
				if (c != ' ') {
					glyphs[c].draw(gl, x, y, z, scale * HEIGHT * 8);
				}
				x += ADVANCE * scale;
			}
		}
	}

	public void draw_text(GL10 gl, float x, float y, float z, float scale, int number) {
		draw_text(gl, x, y, z, scale, Integer.toString(number));
	}

	/**
	 * Centred on x.
	 */
	public void draw_textc(GL10 gl, float x, float y, float z, float scale, String text) {
		int shown = 0;
		for (char c : text.toUpperCase().toCharArray()) {
			if (c < 128 && glyphs[c] != null) {
				shown++;
			}
		}
		draw_text(gl, x - shown * ADVANCE * scale / 2, y, z, scale, text);
	}
}
