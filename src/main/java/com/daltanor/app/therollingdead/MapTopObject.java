/*
 * Spinning top made of a fixed base mesh and a spinning upper mesh. set_rate() and stop() control
 * spin_rate, and while the top is active act() folds spin_rate*dt into q about the z axis. draw()
 * applies q only after the base is drawn, so only the upper mesh turns. blow_up() either restarts
 * the spawners partnered with this top or, if there are none, bursts the top into gibs and stops
 * drawing it.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapTopObject extends MapBaseRectObject {


	int texture_index;

	public static ModelMesh base_mdl_mesh = null;
	public static ModelMesh rotate_mdl_mesh = null;
	Quarternion q = new Quarternion();
	Quarternion tq = new Quarternion();
	Vector3 axis = new Vector3();
	float spin_rate = 0;

	public int STATE_ACTIVE = 1;
	public int STATE_BLOWING_UP = 2;
	public int STATE_NOT_ACTIVE = 3;

	public int state = STATE_ACTIVE;

	long next_event = 0;
	long gravity_time = 0;
	long gravity_interval = 50;

	float scale = 1;
	Vector3 spinner_position = new Vector3();
	Vector3 temp = new Vector3();

	public float model_scale;

	public MapTopObject (float x, float y, float z) {

		position.Set(x, y, z);
		Vector3.copy(spinner_position, position);
		transparent = true;

		base_mdl_mesh = ModelCache.top_mesh;
		rotate_mdl_mesh = ModelCache.top2_mesh;
		mesh = base_mdl_mesh;

		model_scale = scale*0.75f/128;

		axis.x = 0;
		axis.y = 0;
		axis.z = 1;

		float minx = x-0.18f*scale;
		float miny = y-0.18f*scale;
		float minz = z-1.0f*scale;
		float maxx = x+0.18f*scale;
		float maxy = y+0.18f*scale;
		float maxz = z+1.0f*scale;

		make_surfaces(minx, miny, minz, maxx, maxy, maxz);
		index = 9999;
		planes.clear();
		state = STATE_ACTIVE;
		velocity = 0.0f;
		// gravity_time lands a random 0 to just under 50 units after now, and each reset() draws a
		// new offset.
		gravity_time = MyRenderer.get_time() + (long) (Math.random()*gravity_interval);
	}

	public void reset () {
		state = STATE_ACTIVE;
		next_event = 0;
		spin_rate = 0;
		axis.x = 0;
		axis.y = 0;
		axis.z = 1;
		// A zero turn puts the spinning mesh back to its starting orientation.
		q.set(0, axis);
		Vector3.copy(spinner_position, position);
		velocity = 0.0f;
		gravity_time = MyRenderer.get_time() + (long) (Math.random()*gravity_interval);
	}

	public void blow_up () {
		// spawners partnered with this top are restarted instead
		boolean other_partners = false;
		int size = MyRenderer.things.size();
		for (int i = 0; i < size; i++) {
			GameObject obj = MyRenderer.things.get(i);
			// Any object partnered with this top must be an Object_Spawner or the cast throws;
			// each one gets did_stop cleared.
			if (obj.partner == this) {
				other_partners = true;
				Object_Spawner spawner = (Object_Spawner)obj;
				spawner.did_stop = false;
			}
		}
		// The top bursts only when no spawner points at it and it is still active, so calling this
		// again after the burst does nothing.
		if (!other_partners && state == STATE_ACTIVE) {
			// remove the top, add some gibs and move to not-active state
			Effect_Spawn_Gib gib = ObjectPool.alloc_spawn_gib();
			// Five gibs in total: type 0 at height 0.7, type 1 at 0.5, and three of type 2 at 0.5,
			// offset by 0.05 in +y, -x and +x.
			gib.initialize(0.13f, 0);
			gib.position.Set(position.x, position.y, 0.7f);
			MyRenderer.effects.add(gib);

			gib = ObjectPool.alloc_spawn_gib();
			gib.initialize(0.13f, 1);
			gib.position.Set(position.x, position.y, 0.5f);
			MyRenderer.effects.add(gib);

			gib = ObjectPool.alloc_spawn_gib();
			gib.initialize(0.13f, 2);
			gib.position.Set(position.x, position.y+0.05f, 0.5f);
			MyRenderer.effects.add(gib);

			gib = ObjectPool.alloc_spawn_gib();
			gib.initialize(0.13f, 2);
			gib.position.Set(position.x-0.05f, position.y, 0.5f);
			MyRenderer.effects.add(gib);

			gib = ObjectPool.alloc_spawn_gib();
			gib.initialize(0.13f, 2);
			gib.position.Set(position.x+0.05f, position.y, 0.5f);
			MyRenderer.effects.add(gib);

			state = STATE_NOT_ACTIVE;
		}
	}

	public void set_rate (float rate) {
		// For example, rate 0.5 gives spin_rate 3, and act() with dt 0.1 then turns q by 0.3 in
		// Quarternion.set's angle units.
		spin_rate = 6*rate;

	}	

	public void stop () {
		spin_rate = 0;
	}

	public void adjust (long delta) {
		gravity_time += delta;
	}


	public void act (float dt) {

		if (state == STATE_ACTIVE) {
			tq.set(spin_rate*dt, axis); 
			q.multiply(tq);
			// Normalizing after each multiply keeps q a unit quaternion as rounding error builds
			// up.
			q.normalize();

		}

	}


	public void draw (GL10 gl) {

		if (mesh != null && state != STATE_NOT_ACTIVE) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);

			gl.glScalef(model_scale, model_scale, model_scale); // scale to fit size?

			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);			

			// The rotation comes after the base draw but inside the same push/pop, so it affects
			// only the spinning mesh.
			q.glRotate(gl);
			rotate_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			rotate_mdl_mesh.frames[0].draw(gl);

			gl.glPopMatrix();
		}

	}


}
