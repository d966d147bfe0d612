/*
 * Models a bar barrier that stays raised until its trigger fires, then lowers, stays down for a
 * set time and rises again. post drives the cycle UP, LOWERING, DOWN, RISING, UP, with next_event
 * as the deadline of the current state. draw reads the same state and deadline to place the mesh
 * along z. Collisions are ignored only while the bars are fully down. When the bars start rising,
 * any non-ghost ball or hero still inside the box is killed.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class MapHBarsObject extends MapBaseRectObject
{
	int texture_index;
	float scale = 1.0f;
	Vector3 axis = new Vector3();
	boolean stuck_bit=false;
    float bit_y=0.0f;
    float bit_x=0;
    ModelMesh bit=null;
    Quarternion bit_q = new Quarternion();
    Quarternion bit_base_q = new Quarternion();
    
    public static Tile base = null;
    public static ModelMesh base_mdl_mesh = null;
	public float model_scale;
	final int STATE_DOWN = 0;
	final int STATE_RISING = 1;
	final int STATE_LOWERING = 2;
	final int STATE_UP = 3;
	int state = STATE_UP;
	/**
	 * Length in game-time units of one lowering or rising move; draw divides the remaining time by
	 * it to get the fraction of travel.
	 */
	long transition_time = 100;
	long down_time;
	long up_time;
	long start_time;
	long next_event;
	int trigger;
	
	public MapHBarsObject(float x, float y, float z, long down, long up, long start, int trigger_in)
	{
		super();
		position.Set(x, y, z);
		if (base == null)
		{
			// Created only on the first construction, then shared by every bars object as its
			// shadow.
			base = new Tile(MyRenderer.TEX_TRAPB, 0.0f, 0.75f, 1.0f, 0.25f, 1.0f);
			base.transparent = false;
		}																			
		transparent = true;;
		base_mdl_mesh = ModelCache.hbars_mesh;
		mesh = base_mdl_mesh;
		model_scale = scale * 1.0f/128.0f;
		// The collision box is 1 wide in x, 0.25 deep in y and 2 tall in z around the position,
		// each multiplied by scale.
		float minx = x-0.5f*scale, miny = y-0.125f*scale, minz = z-1*scale;
		float maxx = x+0.5f*scale, maxy = y+0.125f*scale, maxz = z+1*scale;
		axis.x = (float)Math.random();
		axis.y = (float)Math.random();
		axis.z = (float)Math.random();
		bit_base_q.set(4.0f*(float)Math.random(), axis);
		bit_base_q.normalize();
		
		down_time = down;
		up_time = up;
		start_time = start;
		// Pushes the first deadline far ahead, so no timed change happens before the trigger
		// lowers the bars.
		next_event = MyRenderer.level_start_time + 1000000L;
		state = STATE_UP;
		trigger = trigger_in;
		make_surfaces(minx, miny, minz, maxx, maxy, maxz);
	}
	
    public void reset()
    {
    	state = STATE_UP;
    	next_event = MyRenderer.level_start_time + 1000000L;
    	state = STATE_UP;    	
    }

    public void adjust(long change)
    {
    	// Shifts the pending deadline by the same amount as a change in the time base, which keeps
    	// the remaining time of the current state.
    	next_event += change;
    }

    public void act(float dt)
	{
	}

	public void rotate(GL10 gl)
	{
	}

	public void draw(GL10 gl)
	{
		// The mesh moves between z = -0.9375 when down and z = +0.9375 when up; position.z is not
		// used for placement.
		float bottom = -0.9375f;
		if (mesh != null)
		{
			gl.glPushMatrix();
			if (state == STATE_DOWN)
				gl.glTranslatef(position.x, position.y, bottom);
			else if (state == STATE_UP)
				gl.glTranslatef(position.x, position.y, -bottom);
			else if (state == STATE_RISING)
			{
				long delta =  next_event - MyRenderer.get_time();
				if (delta < 0) delta = 0;
				float z = (float)delta / transition_time;
				// Maps the fraction f of time remaining to z = 0.9375 - 1.875f: with 50 of 100
				// left, f = 0.5 and z = 0, while at the start f = 1 gives the down height.
				z = bottom*2.0f*z-bottom;
				gl.glTranslatef(position.x, position.y, z);
			}
			else if (state == STATE_LOWERING)
			{
				long delta =  next_event - MyRenderer.get_time();
				if (delta < 0) delta = 0;
				// Uses the elapsed fraction instead, so the bars start at the up height and reach
				// -0.9375 as the deadline arrives.
				float z = ((float)transition_time-delta) / transition_time;
				z = bottom*2.0f*z-bottom;
				gl.glTranslatef(position.x, position.y, z);
			}
			gl.glScalef(model_scale, model_scale, model_scale);
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}
	}
	    
	
	public void draw_shadow(GL10 gl)
	{
		if (base != null)
		{
			base.draw(gl, position.x - 0.5f, position.y-0.125f, -0.125f, 1.0f);
		}
	}
		
	public boolean post()
	{
		long time = MyRenderer.get_time();
		// The trigger is only read while the bars are up, so firing it again during a cycle has no
		// effect until they are back up.
		if ((state == STATE_UP) && Triggers.check(trigger))
		{
			state = STATE_LOWERING;
			next_event = time + transition_time;
			MyRenderer.play_sound(MyRenderer.bars_down_id, 1);
		}
    	if (time > next_event)
    	{
    		if (state == STATE_DOWN)
    		{
    			state = STATE_RISING;
    			next_event = time + transition_time;
    			MyRenderer.play_sound(MyRenderer.bars_up_id, 1);
    			// Runs as the bars leave the down state, so objects that rolled over the lowered
    			// bars are caught.
    			do_kill();
    		}
    		else if (state == STATE_RISING)
    		{
    			state = STATE_UP;
    			// Clearing the trigger here lets the next firing start a new cycle.
    			Triggers.clear(trigger);
    			next_event = time + 1000000L;
    		}
    		else if (state == STATE_LOWERING)
    		{
    			state = STATE_DOWN;
    			next_event = time + down_time;
    		}
    	}
		return false;
	}
	
	public void do_kill()
	{
		for (int i=0; i<MyRenderer.balls.size(); i++)
		{
			GameObject tobj = MyRenderer.balls.get(i);
			if (!tobj.ghost && tobj.check_inside(this))
			{
				tobj.kill_shot();
			}
		}
		if (!MyRenderer.hero.ghost && MyRenderer.hero.check_inside(this))
		{
			MyRenderer.hero.kill_shot();
		}		
	}
    
	public float collide(SphereObject other, float maxtime)
	{
		float mintime = maxtime;
		// While fully down the bars do not block anything; in every other state the base box
		// collision applies.
		if (state != STATE_DOWN) mintime = super.collide(other, maxtime);
		return mintime;
	}
    
	public void touch(Object_Zombie other)
	{
		//
		// Bounce zombie
		//
		Vector3.alloc();
		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0;
		other.velocity *= 0.8f;
		Vector3.free();
	}    
		    
	public void touch(Object_Hero other)
	{
		// Bounce hero
		Vector3.alloc();
		stuck_bit = true;
		bit = ModelCache.hero_gib1_mesh;
		bit_x = other.position.x - position.x;
		bit_y = other.position.y - position.y;
		// Stores the hero's offset from the centre with y shrunk to 0.55, then randomizes the
		// piece orientation before the axis is set back to the x unit vector.
		bit_y *= 0.55f;
		axis.x = (float)Math.random();
		axis.y = (float)Math.random();
		axis.z = (float)Math.random();
		bit_base_q.set(4.0f*(float)Math.random(), axis);
		bit_base_q.normalize();
		axis.x = 1;		
		axis.y = 0;
		axis.z = 0;
		// Mirrors the direction about the contact normal, keeps movement in the plane and removes
		// a fifth of the speed.
		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0;
		other.velocity *= 0.8f;
		Vector3.free();
	}    
}
