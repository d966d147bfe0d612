/*
 * Checks level logic piece by piece: sphere-to-sphere contact in ObjectGroup, a switch opening the
 * gate in level 12 reached by taps, rocket and bomb blasts that a wall blocks, the shotgun's cone,
 * the defaults MapXmlParser fills in, and that all 60 maps load with at least one brush and one
 * hole. Tests that need walls or the hero start a Game, load map1-3.xml into the renderer, and add
 * zombies straight into MyRenderer.balls.
 */
package com.daltanor.app.therollingdead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void spheresMeetWhenClosingAndNotWhenParting() {
		SphereObject still = new SphereObject(0.13f);
		SphereObject mover = new SphereObject(0.13f);
		ObjectGroup balls = new ObjectGroup();
		balls.add(still);
		mover.position.Set(1, 0, 0);
		mover.direction.Set(-1, 0, 0);
		mover.velocity = 1;
		// The centres are 1 apart and each radius is 0.13, so they touch at 0.26 apart, after 1 -
		// 0.26 = 0.74 of travel. The normal stored on still points +x, toward the mover.
		assertEquals(0.74f, balls.collide(mover, 2), 1e-4);
		assertEquals(1, still.collide_normal.x, 1e-4);

		// the one asked about stands still while the other rolls into it
		mover.velocity = 0;
		still.direction.Set(1, 0, 0);
		still.velocity = 1;
		assertEquals(0.74f, balls.collide(mover, 2), 1e-4);

		// Moving apart gives no contact, and the full 2 comes back.
		still.direction.Set(-1, 0, 0);
		assertEquals(2, balls.collide(mover, 2), 0);

		still.direction.Set(1, 0, 0);
		// A ghost is skipped even while closing.
		still.ghost = true;
		assertEquals(2, balls.collide(mover, 2), 0);
	}

	@Test
	public void switchTriggerLowersItsGate() throws Exception {
		Game game = new Game();
		game.act("tap 1200 100");
		game.act("tap 1200 280");
		game.act("tap 480 440"); // level 12: a gate and its switch
		MapSwitchObject lever = null;
		MapGateObject gate = null;
		// The last switch and gate found are kept, so the test relies on the level having one of
		// each.
		for (int i = 0; i < MyRenderer.brushes.size(); i++) {
			GameObject o = MyRenderer.brushes.get(i);
			lever = o instanceof MapSwitchObject ? (MapSwitchObject) o : lever;
			gate = o instanceof MapGateObject ? (MapGateObject) o : gate;
		}
		assertFalse(gate.passable);
		lever.touch(MyRenderer.hero);
		// 800 ms of frames pass between the touch and the checks on the trigger and the gate.
		game.wait_ms(800);
		assertTrue(Triggers.check(lever.trigger));
		assertTrue(gate.passable);
	}

	@Test
	public void rocketBlastKillsNearbyZombiesButNotThroughAWall() {
		Game game = new Game();
		game.app.renderer.start_level("map1-3.xml");
		Object_Zombie front = new Object_Zombie(0.13f);
		front.position.Set(-3.5f, 0.5f, 0);
		Object_Zombie behind = new Object_Zombie(0.13f); // in the arena's left wall, its face at x -4
		behind.position.Set(-4.3f, 0.3f, 0);
		MyRenderer.balls.add(front);
		MyRenderer.balls.add(behind);
		DartRocket rocket = new DartRocket(-1, 0, 2, 0, 0.05f);
		rocket.position.Set(-3.6f, 0.3f, 0);
		// The rocket at x -3.6 reaches front in the open, while the wall face at x -4 stands
		// between the blast and behind at -4.3.
		rocket.act(0.5f);
		assertTrue(rocket.done);
		assertTrue(front.shot);
		assertFalse(behind.shot);

		front.shot = behind.shot = false;
		// A bomb at the same spot, set a little lower in z, must give the same split.
		DartBombObject bomb = new DartBombObject(0.15f);
		bomb.position.Set(-3.6f, 0.3f, -0.2f);
		bomb.act(0.01f);
		assertTrue(bomb.post());
		assertTrue(front.shot);
		assertFalse(behind.shot);
	}

	@Test
	public void shotgunHitsOnlyBallsWithinSixtyDegreesOfTheAim() {
		Game game = new Game();
		game.app.renderer.start_level("map1-3.xml");
		Object_Zombie inside = new Object_Zombie(0.13f); // 45 degrees off the aim
		inside.position.Set(0.6f, 0.6f, 0);
		Object_Zombie outside = new Object_Zombie(0.13f); // 90 degrees off the aim, 45 off the first
		outside.position.Set(0, 1, 0);
		MyRenderer.balls.add(inside);
		MyRenderer.balls.add(outside);
		Object_Hero hero = MyRenderer.hero;
		hero.position.Set(0, 0, 0);
		hero.gun_type = Object_Hero.GUN_SHOT;
		hero.next_shot = 0;
		MyRenderer.firing = MyRenderer.down = true;
		// Puts the touch one game unit right of the fire pad's centre, so the aim is +x. The
		// centre is the screen's left and bottom edges divided by gzoom, plus half of (0.5 +
		// dpad_scale) on each axis.
		MyRenderer.touch_x = MyRenderer.gleft / MyRenderer.gzoom + 0.5f * (0.5f + MyRenderer.dpad_scale) + 1;
		MyRenderer.touch_y = MyRenderer.gbottom / MyRenderer.gzoom + 0.5f * (0.5f + MyRenderer.dpad_scale);
		// post fires the shotgun because firing and down are set and next_shot is 0.
		hero.post();
		assertTrue(inside.shot);
		assertFalse(outside.shot);
	}

	@Test
	public void mapEntriesLeavingOutAttributesGetDefaultsMapParserReads() throws Exception {
		// The first entry has a padded position, an upper-case TRIGGER and an attribute the parser
		// does not know. The second entry has no position at all.
		String map = "<map><object name=\"box\" position=\" 128, -256 \" TRIGGER=\"3\" colour=\"red\"/>"
			+ "<object rectangle=\"true\" type=\"3\"/></map>";
		List<MapXmlParser.Entry> entries = new MapXmlParser().parse(new ByteArrayInputStream(map.getBytes("UTF-8")));
		assertEquals(2, entries.size());
		MapXmlParser.Entry box = entries.get(0);
		// The position is trimmed, TRIGGER fills Trigger, and any attribute left out takes a
		// default: "0,0" for Angle and position, values that parse to 0 for Rise, Width and
		// Velocity, and false for Rectangle unless it is "true".
		assertEquals("128, -256", box.position);
		assertEquals("3", box.Trigger);
		assertEquals("0,0", box.Angle);
		assertEquals(0, Integer.parseInt(box.Rise) + Integer.parseInt(box.Width) + Float.parseFloat(box.Velocity), 0);
		assertFalse(box.Rectangle);
		assertTrue(entries.get(1).Rectangle);
		assertEquals("0,0", entries.get(1).position);
	}

	@Test
	public void everyMapLoadsWithABrushAndAnExit() throws Exception {
		Game game = new Game();
		for (int act = 1; act <= 3; act++) {
			for (int level = 1; level <= 20; level++) {
				// Each map loads into the same renderer statics, replacing the one before it.
				game.app.renderer.start_level("map" + act + "-" + level + ".xml");
				assertTrue(act + "-" + level, MyRenderer.brushes.size() > 0 && MyRenderer.holes.size() > 0);
			}
		}
	}
}
