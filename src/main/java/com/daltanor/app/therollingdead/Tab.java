package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

/**
 * A menu button that slides between a hidden place off the right edge and its shown place.
 */
public class Tab {
	Vector3 hidden, shown, current, target;
	Tile tile;

	public Tab(float xh, float yh, float zh, float xs, float ys, float zs, Tile t) {
		hidden = new Vector3(xh, yh, zh);
		shown = new Vector3(xs, ys, zs);
		current = new Vector3(xh, yh, zh);
		target = hidden;
		tile = t;
	}

	public void show() {
		target = shown;
	}

	public void hide() {
		target = hidden;
	}

	/**
	 * Moves half the way to its place each frame, then snaps, and draws there.
	 */
	public void draw(GL10 gl) {
		Vector3 step = Vector3.alloc();
		Vector3.subtract(step, target, current);
		if (Vector3.length(step) < 0.01f) {
			Vector3.copy(current, target);
		} else {
			Vector3.scale(step, step, 0.5f);
			Vector3.add(current, current, step);
		}
		Vector3.free();
		tile.draw(gl, current.x, current.y, current.z, tile.scale);
	}
}
