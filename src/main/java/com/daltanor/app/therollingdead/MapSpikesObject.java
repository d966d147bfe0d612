/*
 * Spike trap covering one map cell that cycles down, rising, up and lowering on a timer. post()
 * moves at most one state per call once MyRenderer.get_time() passes next_event, and kills
 * whatever is inside the cell as the spikes start rising. draw() reads the same state and
 * next_event to slide the mesh between its lowered and raised heights. Touching raised spikes
 * bounces zombies and the hero back.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class MapSpikesObject extends MapBaseRectObject {


	int texture_index;

	public static ModelMesh base_mdl_mesh = null;
	/**
	 * Shadow tile shared by every spike object; the first constructor creates it and later ones
	 * reuse it.
	 */
	public static Tile base = null;

	float scale = 1;
	
	Vector3 axis = new Vector3();
	boolean stuck_bit = false;
	float bit_y = 0;
	float bit_x = 0;
	ModelMesh bit = null;
	Quarternion bit_q = new Quarternion();
	Quarternion bit_base_q = new Quarternion();


	final int STATE_DOWN = 0;
	final int STATE_RISING = 1;
	final int STATE_LOWERING = 2;
	final int STATE_UP = 3;
	int state = STATE_DOWN;
	/**
	 * Length of the rising and lowering slides, in MyRenderer.get_time() units; both draw() and
	 * post() rely on it.
	 */
	long transition_time = 100;

	public float model_scale;
	long down_time;
	long up_time;

	long start_time;
	long next_event;


	public MapSpikesObject (float x, float y, float z, long down, long up, long start) {

		position.Set(x, y, z);

		if (base == null) {
			base = new Tile (42, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
			base.transparent = false;
		}
		transparent = true;
		base_mdl_mesh = ModelCache.spikes_mesh;
		mesh = base_mdl_mesh;
		model_scale = scale*1.0f/128;
		float minx = x-0.5f*scale;
		float miny = y-0.5f*scale;
		float minz = z-1.0f*scale;
		float maxx = x+0.5f*scale;
		float maxy = y+0.5f*scale;
		float maxz = z+1.0f*scale;

		axis.x = (float) Math.random();
		axis.y = (float) Math.random();
		axis.z = (float) Math.random();
		bit_base_q.set((float)Math.random()*4, axis); 
		bit_base_q.normalize();

		down_time = down;
		up_time = up;
		start_time = start;

		// The first rise waits for the level start, this trap's start offset and the hero's drop
		// time; reset() recomputes the same value.
		next_event = MyRenderer.level_start_time + start_time + Object_Hero.DROP_TIME;
		state = STATE_DOWN;
		make_surfaces(minx, miny, minz, maxx, maxy, maxz);

	}

	public void reset () {

		state = STATE_DOWN;
		next_event = MyRenderer.level_start_time + start_time + Object_Hero.DROP_TIME;

	}
	
	/**
	 * Only the pending event moves, by change; the current state is kept.
	 */
	public void adjust (long change) {
		next_event += change;
	}


	public void act (float dt) {

	}

	public void rotate (GL10 gl) {
	}

	public void draw (GL10 gl) {

		float bottom = -0.9375f;

		if (mesh != null) {
			gl.glPushMatrix();
			if (state == STATE_DOWN) gl.glTranslatef(position.x, position.y, bottom);
			else if (state == STATE_UP) gl.glTranslatef(position.x, position.y, -bottom);
			else if (state == STATE_RISING) {
				long delta = next_event - MyRenderer.get_time();
				if (delta < 0) delta = 0;
				// delta runs from transition_time down to 0, so the fraction goes from 1 to 0 and
				// z climbs from bottom (-0.9375) to -bottom (0.9375); with 25 left, z =
				// -0.9375*2*0.25+0.9375 = 0.46875.
				float z = (float)delta / transition_time;
				z = bottom*2*z-bottom;
				gl.glTranslatef(position.x, position.y, z);
			}
			else if (state == STATE_LOWERING) {
				long delta = next_event - MyRenderer.get_time();
				if (delta < 0) delta = 0;
				// The fraction is inverted here, so z falls from 0.9375 back to -0.9375 as the
				// slide ends.
				float z = (float)(transition_time - delta) / transition_time;
				z = bottom*2*z-bottom;
				gl.glTranslatef(position.x, position.y, z);
			}

			gl.glScalef(model_scale, model_scale, model_scale); // scale to fit size?

			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}

	}
	
	public void draw_shadow (GL10 gl) {

		if (base != null) {
			float f = radius*4;
			base.draw(gl, position.x-0.5f, position.y-0.5f, -0.125f, 1.0f);
		}

	}

	public boolean post () {

		long time = MyRenderer.get_time();

		// Only one transition happens per call, and each schedules the next from the current time,
		// so a late call shifts the rest of the cycle later instead of catching up.
		if (time > next_event) {
			if (state == STATE_DOWN) {
				state = STATE_RISING;
				next_event = transition_time + time;
				MyRenderer.play_sound(MyRenderer.spikes_up_id, position, 4.0f, 1.0f);
				do_kill();
			}
			else if (state == STATE_RISING) {
				state = STATE_UP;
				next_event = up_time + time;
			}
			else if (state == STATE_UP) {
				state = STATE_LOWERING;
				next_event = transition_time + time;
				MyRenderer.play_sound(MyRenderer.spikes_down_id, position, 4.0f, 1.0f);
			}
			else if (state == STATE_LOWERING) {
				state = STATE_DOWN;
				next_event = down_time + time;
			}
		}

		return false;
	}
	
	
	public void do_kill () {
		// remove anything on position
		for (int i = 0; i < MyRenderer.balls.size(); i++ ) {
			GameObject tobj = MyRenderer.balls.get(i);
			// Ghost balls are skipped; any other ball that check_inside places within this box
			// gets kill_shot().
			if (!tobj.ghost && tobj.check_inside(this)) {
				tobj.kill_shot();
			}
		}
		if (!MyRenderer.hero.ghost && MyRenderer.hero.check_inside(this)) {
			MyRenderer.hero.kill_shot();
		}
	}



	public float collide (SphereObject other, float maxtime){

		// lowered spikes do not collide
		float mintime = maxtime;
		// Returning maxtime unchanged means no hit within this step.
		if (state != STATE_DOWN) mintime = super.collide(other, mintime);

		return mintime;
	}


	public void touch (Object_Zombie other) {

		// bounce in direction reflected on axis the appropriate amount, or turn 90 degrees
		Vector3.alloc();

		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		// z is zeroed after the reflection so the zombie keeps moving in the floor plane; its
		// speed drops by 20% and it also takes a shot.
		other.direction.z = 0.0f;

		other.velocity *= 0.8f;

		other.get_shot();

		Vector3.free();

	}

	public void touch (Object_Hero other) {

		// bounce in direction reflected on axis the appropriate amount, or turn 90 degrees
		Vector3.alloc();
		stuck_bit = true;

		bit = ModelCache.hero_gib1_mesh;
		// Records the hero's offset from the spike center, with y squeezed to 55%, and a fresh
		// random orientation in bit_base_q; axis is then set back to the x axis.
		bit_x = other.position.x - position.x;
		bit_y = other.position.y - position.y;
		bit_y *= .55f;

		axis.x = (float) Math.random();
		axis.y = (float) Math.random();
		axis.z = (float) Math.random();
		bit_base_q.set((float)Math.random()*4, axis); 
		bit_base_q.normalize();
		axis.x = 1.0f;
		axis.y = 0.0f;
		axis.z = 0.0f;


		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0.0f;

		other.velocity *= 0.8f;

		Vector3.free();	

	}
	
	
}
