/*
 * Loads a level from an XML asset and turns each parsed entry into a game object in MyRenderer's
 * shared static lists (zooms, brushes, balls, movers, targets, things, pickups, holes, dodads,
 * bases). MapXmlParser produces the entries. Each entry's position is converted from map units to
 * world units by dividing by 128, with y negated. Rectangle entries are chosen by their numeric
 * type. All other entries are chosen by the first keyword their name contains, so the order of the
 * name tests decides which object a name becomes.
 */
package com.daltanor.app.therollingdead;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

public class MapParser {
    /**
     * Every numeric field of an entry is parsed before the dispatch, whatever kind of object it
     * becomes, so each entry needs parseable values for all of them or
     * Integer.valueOf/Float.valueOf throws NumberFormatException. Objects are only appended, so
     * the renderer lists keep whatever they held before this call.
     */
    public static void parse_map (String atlas, Context cx) {
        MapXmlParser mp = new MapXmlParser();
		InputStream in;
		AssetManager am = cx.getAssets();
		List<MapXmlParser.Entry> entries = null;
		
		try {
			in = am.open(atlas);
			entries = mp.parse(in);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		// Each entry becomes at most one object. Hbars, vbars and spikes also go into a second
		// list.
		for (int tindex = 0; tindex < entries.size(); tindex++) {
			MapXmlParser.Entry entry = entries.get(tindex);
			// The position splits on commas and whitespace. For example "256, 384" gives x = 256
			// and y = -384, which become (2, -3) after the later division by 128.
			StringTokenizer coord = new StringTokenizer(entry.position, ", \t\n\r\f");
			float x = (Float.valueOf(coord.nextToken()));
			float y = -(Float.valueOf(coord.nextToken()));
			// z is never changed before the branches, so the later z / 128 divisions always leave
			// it at 0.
			float z = (0.0f);

			// The angle holds two integers. Only the shooter and launcher branches use them, as
			// the shot direction.
			StringTokenizer direc = new StringTokenizer(entry.Angle, ", \t\n\r\f");
			int dx = Integer.valueOf(direc.nextToken());
			int dy = Integer.valueOf(direc.nextToken());

			int trigger = Integer.valueOf(entry.Trigger);
			int rise = Integer.valueOf(entry.Rise);
			int rate = Integer.valueOf(entry.Rate);
			int start = Integer.valueOf(entry.Start);
			int rebounds = Integer.valueOf(entry.Rebounds);
			int distance = Integer.valueOf(entry.Distance);
			int max = Integer.valueOf(entry.Max);
			int type = Integer.valueOf(entry.Type);
			int index = Integer.valueOf(entry.Index);
			int target = Integer.valueOf(entry.Target);
			float velocity = Float.valueOf(entry.Velocity);
			boolean rectangle = entry.Rectangle;
			float begin = Float.valueOf(entry.Begin);
			float end = Float.valueOf(entry.End);
			int w = Integer.valueOf(entry.Width);
			int h = Integer.valueOf(entry.Height);
			// Width and height are turned into floats so the later division by 128 keeps
			// fractions: a width of 64 becomes 0.5 world units.
			float width = (float)w;
			float height = (float)h;
			
			// Rectangle entries never reach the name tests. Type 1 makes a zoom, type 2 a
			// horizontal zoom and type 3 a tip object. Any other type creates nothing.
			if (rectangle) {
		        // 128 map units make one world unit.
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = 0.0f;
		        
		        if (type == 1) {
		        	Object_Zoom zo = new Object_Zoom(x, y, width / 128.0f, height / 128.0f, begin, end);
		    		MyRenderer.zooms.add(zo);
		        }
		        else if (type == 2) {
		        	Object_Horizontal_Zoom zo = new Object_Horizontal_Zoom(x, y, width / 128.0f, height / 128.0f, begin, end);
		    		MyRenderer.zooms.add(zo);
		        }
		        else if (type == 3) {
					MapTipObject mo = new MapTipObject(x, y, width / 128.0f, height / 128.0f, index);
					MyRenderer.brushes.add(mo);
		        }
			}
			else if (entry.name.contains("zombie")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = 0.0f;
		        Object_Zombie zo = new Object_Zombie(0.13f);
		        zo.position.Set(x, y, z);
		        // Each axis gets a random value in [-0.5, 0.5), which is normalized to a unit
		        // heading. The zombie starts at zero speed.
		        zo.direction.Set((float)Math.random() - 0.5f, (float)Math.random() - 0.5f, 0);
		        Vector3.normalize(zo.direction, zo.direction);
		        zo.velocity = 0;
		        MyRenderer.balls.add(zo);
			}
			else
			if (entry.name.contains("blade")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapBladeObject so = new MapBladeObject(0.47f);
		        so.position.Set(x, y, z);
				// set_min_max runs after the position is set, so the bounds surround the final
				// location.
				so.set_min_max();
		        so.direction.Set(0.0f, 1.0f, 0.0f);
		        Vector3.normalize(so.direction, so.direction);
		        so.velocity = 0;
		        MyRenderer.brushes.add(so);
			}
			else
			if (entry.name.contains("mover")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
		        // A zero velocity is replaced by 1, so a mover or bouncer is never built with
		        // speed 0.
		        if (velocity == 0)
		        	velocity = 1;
				Object_Moving_Blade so = new Object_Moving_Blade(target, velocity, 0.47f);
		        so.position.Set(x, y, z);
		        so.direction.Set(0.0f, 1.0f, 0.0f);
		        Vector3.normalize(so.direction, so.direction);
		        so.velocity = 0;
		        MyRenderer.movers.add(so);
			}
			else
			if (entry.name.contains("bounce")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
		        if (velocity == 0)
		        	velocity = 1;
				Object_Bouncing_Blade so = new Object_Bouncing_Blade(x, y, z, velocity, 0.47f);
		        MyRenderer.movers.add(so);
			}
			else
			if (entry.name.contains("target")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
		        // Index and target are passed straight through from the entry.
		        Object_Target so = new Object_Target(index, target);
		        so.position.Set(x, y, z);
		        so.direction.Set(0.0f, 1.0f, 0.0f);
		        so.velocity = 0;
		        MyRenderer.targets.add(so);
			}
			else
			if (entry.name.contains("shooter")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				// Rate, start and rebounds control the firing schedule. dx and dy give the shot
				// direction.
				MapShooterObject so = new MapShooterObject(rate, start, rebounds, dx, dy, 0.15f);
		        so.position.Set(x, y, z);
				so.set_min_max();
		        so.direction.Set(0.0f, 1.0f, 0.0f);
		        Vector3.normalize(so.direction, so.direction);
		        so.velocity = 0;
		        MyRenderer.brushes.add(so);
			}
			else
			if (entry.name.contains("launcher")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapLauncherObject mt = new MapLauncherObject(rate, start, rebounds, dx, dy, 0.15f);
		        mt.position.Set(x, y, z);
				mt.set_min_max();
		        mt.direction.Set(0.0f, 1.0f, 0.0f);
		        Vector3.normalize(mt.direction, mt.direction);
		        mt.velocity = 0;
		        MyRenderer.brushes.add(mt);
			}
			else
			if (entry.name.contains("spawner")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				// Type, rate, distance, max and trigger are passed straight through to the
				// spawner.
				Object_Spawner so = new Object_Spawner(type, rate, distance, max, trigger);
		        so.position.Set(x, y, z);
		        MyRenderer.things.add(so);
			}
			else
			if (entry.name.contains("machine")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				Object_Machinegun thing = new Object_Machinegun(x, y, z, 0.13f);
				MyRenderer.pickups.add(thing);
			}
			else
			if (entry.name.contains("rocket")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				Object_Rockets thing = new Object_Rockets(x, y, z, 0.13f);
				MyRenderer.pickups.add(thing);
			}
			else
			if (entry.name.contains("shotgun")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				Object_Shotgun thing = new Object_Shotgun(x, y, z, 0.13f);
				MyRenderer.pickups.add(thing);
			}
			else
			if (entry.name.contains("exit")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				Object_Hole zo = new Object_Hole(0.12f);
		        zo.position.Set(x, y, z);
		        MyRenderer.holes.add(zo);
			}
			else
			if (entry.name.contains("vtrack")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
		        DodadVtrack to = new DodadVtrack(x, y, z);
		        MyRenderer.dodads.add(to);
			}
			else
			if (entry.name.contains("htrack")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
		        DodadHtrack to = new DodadHtrack(x, y, z);
		        MyRenderer.dodads.add(to);
			}
			else
			if (entry.name.contains("corner")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapCornerObject mo = new MapCornerObject(x, y, z);
				MyRenderer.brushes.add(mo);
			}
			else
			if (entry.name.contains("flower")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapFlowerObject mo = new MapFlowerObject(x, y, z, 0.2f, start, rate);
				MyRenderer.brushes.add(mo);
			}
			else
			if (entry.name.contains("round")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapRoundObject mo = new MapRoundObject(x, y, z, 0.5f);
				MyRenderer.brushes.add(mo);
			}
			else
			if (entry.name.contains("smallr")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapSmallRoundObject mo = new MapSmallRoundObject(x, y, z, 0.25f);
				MyRenderer.brushes.add(mo);
			}
			else
			if (entry.name.contains("gravity")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapGravityObject grav = new MapGravityObject(x, y, z, 0.1f, rate, rise, start, distance);
				MyRenderer.brushes.add(grav);
			}
			else
			if (entry.name.contains("box")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapBoxObject mo = new MapBoxObject(x, y, z);
				MyRenderer.brushes.add(mo);
			}
			else
			if (entry.name.contains("zone")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapZoneTriggerObject zt = new MapZoneTriggerObject(x, y, z, trigger);
				MyRenderer.brushes.add(zt);
			}
			else
			if (entry.name.contains("switch")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapSwitchObject so = new MapSwitchObject(x, y, z, trigger);
				MyRenderer.brushes.add(so);
			}
			else
			if (entry.name.contains("vgate")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapVGateObject go = new MapVGateObject(x, y, z, trigger, rise);
				MyRenderer.brushes.add(go);
			}
			else
			if (entry.name.contains("gate")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapGateObject go = new MapGateObject(x, y, z, trigger, rise);
				MyRenderer.brushes.add(go);
			}
			else
			if (entry.name.contains("hbars")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				// Bars and spikes are added to both brushes and bases.
				MapHBarsObject hb = new MapHBarsObject(x, y, z, rate, rise, start, trigger);
				MyRenderer.brushes.add(hb);
				MyRenderer.bases.add(hb);
			}
			else
			if (entry.name.contains("vbars")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapVBarsObject vb = new MapVBarsObject(x, y, z, rate, rise, start, trigger);
				MyRenderer.brushes.add(vb);
				MyRenderer.bases.add(vb);
			}
			else
			if (entry.name.contains("spikes")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapSpikesObject sp = new MapSpikesObject(x, y, z, rate, rise, start);
				MyRenderer.brushes.add(sp);
				MyRenderer.bases.add(sp);
			}
			else
			if (entry.name.contains("hgrinder")) {
		        // "hgrinder" and "vgrinder" are tested by their full keyword, so a name containing
		        // only "grinder" matches neither.
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapHGrinderObject sp = new MapHGrinderObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("vgrinder")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapVGrinderObject sp = new MapVGrinderObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("svwall")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapSvwObject sp = new MapSvwObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("shwall")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapShwObject sp = new MapShwObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("mvwall")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapMvwObject sp = new MapMvwObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("mhwall")) {
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapMhwObject sp = new MapMhwObject(x, y, z);
				MyRenderer.brushes.add(sp);
			}
			else
			if (entry.name.contains("top")) {
		        // "top" is the last test. A name that matches no keyword, and is not a rectangle,
		        // adds nothing.
		        x = x / 128.0f;
		        y = y / 128.0f;
		        z = z / 128.0f;
				MapTopObject mo = new MapTopObject(x, y, z);
				MyRenderer.brushes.add(mo);
			}
		}
	}
}
