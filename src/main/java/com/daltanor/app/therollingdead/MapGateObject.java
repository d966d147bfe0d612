/*
 * A gate that blocks passage until its numbered trigger is set in Triggers. act moves it between
 * UP, LOWERING, DOWN and RISING on the renderer clock and sets passable only once it is fully
 * down. If rise is positive, a down gate rises again by itself after rise ms and clears its
 * trigger. draw turns the time since action_time into one of 30 mesh frames. adjust shifts the
 * stored timestamps by the same offset.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapGateObject extends MapBaseRectObject {
	int texture_index;
	
	/**
	 * New and reset gates start raised.
	 */
	int state = STATE_UP;
	public static final int STATE_UP = 0;
	public static final int STATE_DOWN = 1;
	public static final int STATE_RISING = 2;
	public static final int STATE_LOWERING = 3;
	
	public long action_time = 0;
	long up_time = 0;
	int trigger;
	int rise;
	int frame_rand;
	
	public static ModelMesh base_mdl_mesh = null;
	public float model_scale;
	float scale = 1f;
	
	public MapGateObject(float xin, float yin, float zin, int trigger_in, int rise_in)
	{
		super();
		
		position.Set(xin, yin, zin);
		
		transparent = true;
		trigger = trigger_in;
		rise = rise_in;
		base_mdl_mesh = ModelCache.gate_mesh;
		
		mesh = base_mdl_mesh; 
		
		frame_rand = (int)(Math.random() * 1000);
		model_scale = scale * 1.0f / 128;
		
		// The collider is 0.42 wide, 0.2 deep and 2 tall.
		float x1 = xin - (0.21f * scale);
		float y1 = yin - 0.1f * scale;
		float z1 = zin - 1;
		float x2 = xin + (0.21f * scale);
		float y2 = yin + 0.1f * scale;
		float z2 = zin + 1;		
		make_surfaces(x1, y1, z1, x2, y2, z2);	
	}
	
	
	@Override
	public void adjust(long time1)
	{
		// up_time is shifted only when set, because 0 means no automatic rise is scheduled.
		if (up_time != 0)
			up_time += time1;
		
		action_time += time1;
	}
	
	public void draw(GL10 gl) {
		int frame = 0;
		
		if (mesh != null)
		{
			gl.glPushMatrix(); // start draw
			// The z position is fixed, so the gate ignores position.z when drawn.
			gl.glTranslatef(position.x, position.y,   -0.1328125f);			 
			gl.glScalef(model_scale, model_scale, model_scale);
			rotate(gl);
			
			
			
			if (state == STATE_LOWERING)
			{	
				// Frames advance one every 10 ms and stop at 28. For example, 150 ms into lowering
				// gives frame 15, and the same point in rising gives frame 13.
				long pos = (MyRenderer.get_time() - action_time) / 10;
				if (pos > 28)
					frame = 28;
				else
					frame = (int)pos;
			}
			
			if (state == STATE_RISING)
			{
				long pos = (MyRenderer.get_time() - action_time) / 10;
				if (pos > 28)
					frame = 0;
				else
					frame = 28 - (int)pos;
			}
			
			// Fully down uses frame 29, and only the base pass is drawn.
			if (state == STATE_DOWN)
			{
				base_mdl_mesh.frames[29].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[29].tindex = MyRenderer.textures[MyRenderer.TEX_GATE];				
				base_mdl_mesh.frames[29].draw(gl);	
			}
			else
			{
				base_mdl_mesh.frames[frame].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_GATE];	
				base_mdl_mesh.frames[frame].draw(gl);	
			
			
				
			    // The second pass redraws the same frame with the glow texture and light material,
			    // blended on top of the first.
			    base_mdl_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_GATE_ON];
			    base_mdl_mesh.frames[frame].setMaterial(ModelCache.light_material);
			    gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			    base_mdl_mesh.frames[frame].draw(gl);	
			    gl.glDisable(GL10.GL_BLEND);
		    }
		    gl.glPopMatrix(); // end draw
	    }
	}
	
	@Override
	public void rotate(GL10 gl)
	{
	}
	
	@Override
	public void reset()
	{
		state = STATE_UP;
		action_time = 0;
		Triggers.clear(trigger);
		passable = false;
		up_time = 0;
	}

	@Override
	public void act(float dt) {
		if (state == STATE_UP)
		{
			if (Triggers.check(trigger) == true)
			{
				state = STATE_LOWERING;
				action_time = MyRenderer.get_time();	
				
				MyRenderer.play_sound(MyRenderer.gate_down_id, 1);
			}
		}
		else
		if (state == STATE_DOWN)
		{
			// A trigger cleared while the gate is down raises it again at once, and the gate
			// blocks as soon as rising begins.
			if (Triggers.check(trigger) == false)
			{
				state = STATE_RISING;
				action_time = MyRenderer.get_time();
				passable = false;
				
				MyRenderer.play_sound(MyRenderer.gate_up_id, 1);
			}
		}
		
		// animation
		if (state == STATE_LOWERING)
		{
			// After 280 ms, matching 28 frames at 10 ms, the gate becomes DOWN and passable.
			if (MyRenderer.get_time() - action_time > 280)
			{
				state = STATE_DOWN;
				
				if (rise > 0)
					up_time = MyRenderer.get_time() + rise;
				
				action_time = 0;
				
				passable = true;
			}
		}
		
		if (state == STATE_RISING)
		{
			if (MyRenderer.get_time() - action_time > 280)
			{
				state = STATE_UP;
				action_time = 0;
			}		
		}
		
		if (state == STATE_DOWN)
		{
			if (up_time != 0)
			{
				// The automatic rise clears the trigger. This keeps the UP branch from lowering
				// the gate again at once.
				if (up_time < MyRenderer.get_time())
				{
					state = STATE_RISING;
					action_time = MyRenderer.get_time();
					passable = false;
					
					up_time = 0;
					
					Triggers.clear(trigger);
					
					MyRenderer.play_sound(MyRenderer.gate_up_id, 1);
				}
			}
		}
	}
}
