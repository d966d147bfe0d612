package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/**
 * Invisible 1x1 area that blocks nothing and sets its trigger when the hero enters it.
 */
public class MapZoneTriggerObject extends MapBaseRectObject {
	int trigger;
	boolean inside = false;

	public MapZoneTriggerObject(float x, float y, float z, int trigger_in) {
		position.Set(x, y, z);
		trigger = trigger_in;
		passable = true;
		make_surfaces(x - 0.5f, y - 0.5f, z - 1, x + 0.5f, y + 0.5f, z + 1);
	}

	public void reset() {
		inside = false;
	}

	public void draw(GL10 gl) {
	}

	public boolean post() {
		Object_Hero hero = MyRenderer.hero;
		boolean now = !hero.ghost && hero.check_inside(this);
		if (now && !inside) {
			Triggers.set(trigger);
		}
		inside = now;
		return false;
	}
}
