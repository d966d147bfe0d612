/*
 * Floor switch the hero presses to set a trigger. touch() moves it from up to lowering, and act()
 * finishes the lowering after 280 time units and sets the trigger. While the switch is down, act()
 * watches the trigger and starts rising once the trigger is cleared elsewhere, then clears it
 * again when fully up. draw() turns the time since action_time into one of 29 mesh frames and adds
 * a blended light pass when the switch is down.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapSwitchObject extends MapBaseRectObject {

	int texture_index;

	public static ModelMesh base_mdl_mesh = null;

	int state = STATE_UP;
	public long action_time = 0;
	
	float scale = 1;
	
	Quarternion q = new Quarternion();
	Quarternion tq = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();

	public final static int STATE_UP = 0;
	public final static int STATE_DOWN = 1;
	public final static int STATE_RISING = 2;
	public final static int STATE_LOWERING = 3;

	int trigger;
	int frame_rand;
	
	public float model_scale;
	
	
	public MapSwitchObject (float x, float y, float z, int trigger_in) {
		
		transparent = true;

		position.Set(x, y, z);
		trigger = trigger_in;

		base_mdl_mesh = ModelCache.switch_mesh;
		mesh = base_mdl_mesh;
		
		frame_rand = (int) (Math.random()*1000.0);
		
		model_scale = scale*1.0f/128;
		
		// The z part of the random axis is halved before normalizing, so the axis leans toward the
		// floor plane; tq becomes a turn of 1 about it.
		axis.x = (float) (Math.random()-.5f);
		axis.y = (float) (Math.random()-.5f);
		axis.z = (float) (Math.random()-.5f)/2;
		Vector3.normalize(axis, axis);
		rangle = 1;
		tq.set(rangle, axis); 

		// The collision box is 0.3 across, and its height of 2 is not scaled.
		float minx = x-0.15f*scale;
		float miny = y-0.15f*scale;
		float minz = z-1.0f;
		float maxx = x+0.15f*scale;
		float maxy = y+0.15f*scale;
		float maxz = z+1.0f;

		make_surfaces(minx, miny, minz, maxx, maxy, maxz);
	}
	
	public void draw (GL10 gl) {

		int frame = 0;

		if (mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, -0.0078125f);

			gl.glScalef(model_scale, model_scale, model_scale); // scale to fit size?

			// rotate may be over-ridden to align with a direction or at least face the player
			rotate(gl);

			// animation frame follows the time since the last state change
			long delta;
			if (state == STATE_LOWERING) {
				// Frames advance one per 10 time units, capped at 28: 150 units into lowering
				// gives frame 15, and the same time into rising gives frame 13.
				delta = (MyRenderer.get_time() - action_time)/10;
				if (delta > 28) frame = 28;
				else frame = (int) delta;
			}
			if (state == STATE_RISING) {
				delta = (MyRenderer.get_time() - action_time)/10;
				if (delta > 28) frame = 0;
				else frame = 28 - (int) delta;
			}

			if (state != STATE_DOWN) {
				base_mdl_mesh.frames[frame].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_SWITCHBASE];
				base_mdl_mesh.frames[frame].draw(gl);
			}
			else {
				base_mdl_mesh.frames[28].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[28].tindex = MyRenderer.textures[MyRenderer.TEX_SWITCHBASE];
				base_mdl_mesh.frames[28].draw(gl);

				base_mdl_mesh.frames[28].tindex = MyRenderer.textures[MyRenderer.TEX_SWITCHON];
				base_mdl_mesh.frames[28].setMaterial(ModelCache.light_material);
				// The second pass redraws frame 28 with the switch-on texture, blending with
				// GL_ONE and GL_ONE_MINUS_SRC_ALPHA; blending is then switched off again for
				// whatever is drawn next.
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				base_mdl_mesh.frames[28].draw(gl);
				gl.glDisable(GL10.GL_BLEND);
			}

			gl.glPopMatrix();
		}

	}
	
	
	public void rotate (GL10 gl) {
	}

	public void act (float dt) { 
		
		if (state == STATE_LOWERING) {
			long delta = MyRenderer.get_time() - action_time;
			// 28*10 matches the last frame in draw(); after the switch goes down here, the down
			// check below runs in the same call with the trigger already set.
			if (delta > 28*10) {
				state = STATE_DOWN;
				action_time = 0;
				Triggers.set (trigger);
			}
		}
		if (state == STATE_RISING) {
			long delta = MyRenderer.get_time() - action_time;
			if (delta > 28*10) {
				state = STATE_UP;
				action_time = 0;
				Triggers.clear (trigger);
			}
		}
		if (state == STATE_DOWN) {
			// While the trigger stays set, the switch stays down; once it is cleared, the switch
			// starts rising on its own.
			if (Triggers.check (trigger)) {
				
			}
			else {
				state = STATE_RISING;
				action_time = MyRenderer.get_time();
				MyRenderer.play_sound(MyRenderer.switch_off_id, position, 4.0f, 1.0f);
			}
		}
		
	}
	
	public void reset () {

		state = STATE_UP;
		action_time = 0;
		Triggers.clear (trigger);

	}
	
	public void touch (Object_Hero other) {

		// bounce in direction reflected on axis the appropriate amount, or turn 90 degrees
		Vector3.alloc();

		// Only an up switch can be pressed, but the hero bounces off it in every state.
		if (state == STATE_UP) {
			state = STATE_LOWERING;
			action_time = MyRenderer.get_time();
			MyRenderer.play_sound (MyRenderer.switch_on_id, 1.0f);
		}

		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0.0f;

		other.velocity *= 0.8f;

		Vector3.free();

	}

	
	
}
