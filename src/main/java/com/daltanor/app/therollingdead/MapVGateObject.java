/*
 * A gate that sinks when its trigger is set and rises again when the trigger clears or, if rise is
 * positive, after rise time units down. act() drives the state and the passable flag from Triggers
 * and MyRenderer.get_time(). draw() turns the time since action_time into one of 29 animation
 * frames, 0 to 28, and uses frame 29 for the lowered gate. Each of the two transitions lasts more
 * than 280 time units before it finishes.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapVGateObject extends MapBaseRectObject {
    public final static int STATE_UP=0;
    public final static int STATE_DOWN=1;
    public final static int STATE_RISING=2;
    public final static int STATE_LOWERING=3;
    
    public static ModelMesh base_mdl_mesh=null;
	int texture_index;
	int state=STATE_UP;
	public long action_time=0;
	float scale=1.0f;
	long up_time=0;
	int trigger;
	int rise;
	int frame_rand;
	public float model_scale;
	
	public MapVGateObject(float x,float y,float z,int trigger_in,int rise_in) {
		position.Set(x,y,z);
		transparent=true;
		trigger=trigger_in;
		rise=rise_in;
		// The mesh needs at least 30 frames, since draw indexes up to frames[29].
		base_mdl_mesh=ModelCache.vgate_mesh;
		mesh=base_mdl_mesh;
		
		frame_rand=(int)(Math.random()*1000);
		model_scale=scale*1.0f/128.0f;
		float minx=x-0.1f*scale,miny=y-0.21f*scale,minz=z-1.0f;
		float maxx=x+0.1f*scale,maxy=y+0.21f*scale,maxz=z+1.0f;
		make_surfaces(minx,miny,minz,maxx,maxy,maxz);
		
	}
	@Override
	public void draw(GL10 gl) {
		if (this.mesh!=null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x,position.y,-0.1328125f);	
		
			gl.glScalef(model_scale,model_scale,model_scale);
			rotate(gl);
			int frame=0;
			
			if (state==STATE_LOWERING)
			{
				// One frame per 10 time units, capped at 28; 150 units in gives frame 15.
				long delta=(MyRenderer.get_time()-action_time)/10;
				if (delta>28)
					frame=28;
				else
					frame=(int)delta;
			}
			if (state==STATE_RISING)
			{
				// Rising plays the frames backwards: 150 units in gives frame 13, and past 280 it
				// shows frame 0.
				long delta=(MyRenderer.get_time()-action_time)/10;
				if (delta>28)
					frame=0;
				else
					frame=28-(int)delta;
			}
			if (state==STATE_DOWN)
			{
				base_mdl_mesh.frames[29].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[29].tindex=MyRenderer.textures[MyRenderer.TEX_GATE];
				base_mdl_mesh.frames[29].draw(gl);				
			}
			else
			{				
				base_mdl_mesh.frames[frame].setMaterial(ModelCache.map_material);
				base_mdl_mesh.frames[frame].tindex=MyRenderer.textures[MyRenderer.TEX_GATE];
				base_mdl_mesh.frames[frame].draw(gl);
				
				// A second pass draws the same frame with the lit texture, blended as
				// premultiplied alpha over the first.
				base_mdl_mesh.frames[frame].tindex=MyRenderer.textures[MyRenderer.TEX_GATE_ON];
				base_mdl_mesh.frames[frame].setMaterial(ModelCache.light_material);
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				base_mdl_mesh.frames[frame].draw(gl);
				gl.glDisable(GL10.GL_BLEND);
			}
			
			gl.glPopMatrix();		
		}
	}
	@Override
	public void rotate(GL10 gl) {
	}
	
	@Override
	public void reset() {
		state=STATE_UP;
		action_time=0;
		Triggers.clear(trigger);
		this.passable=false;
		up_time=0;
	}
	
	public void adjust(long change) {
		// An up_time of 0 means no automatic rise is scheduled, so it is not shifted.
		if (up_time!=0)
			up_time+=change;
		action_time+=change;
		
	}
	
	@Override
	public void act(float dt) {

		// The trigger is only read in UP and DOWN; a change during a transition waits until it
		// ends.
		if (state==STATE_UP&&Triggers.check(trigger))
		{
			state=STATE_LOWERING;
			action_time=MyRenderer.get_time();
			MyRenderer.play_sound(MyRenderer.gate_down_id, 1);
			
		}else
			if (state==STATE_DOWN&&!Triggers.check(trigger))
			{
				state=STATE_RISING;
				action_time=MyRenderer.get_time();
				this.passable=false;
				MyRenderer.play_sound(MyRenderer.gate_up_id, 1);
			}

		
		// Only at the end of lowering does the gate become passable and, if rise is positive,
		// schedule its own rise.
		if (state==STATE_LOWERING&&(MyRenderer.get_time()-action_time)>280)
			{
			state=STATE_DOWN;
			if (rise>0)
				up_time=MyRenderer.get_time()+rise;
			action_time=0;
			this.passable=true;
		}
		
	if (state==STATE_RISING&&(MyRenderer.get_time()-action_time)>280)
	{state=STATE_UP;
		action_time=0;
	}
			
	
		// The timed rise clears the trigger, so act() does not start lowering again at once when
		// the gate is back UP.
		if (state==STATE_DOWN&&up_time!=0&&up_time<MyRenderer.get_time())
				{
			state=STATE_RISING;
			action_time=MyRenderer.get_time();
			this.passable=false;
			up_time=0;
			Triggers.clear(trigger);
			MyRenderer.play_sound(MyRenderer.gate_up_id, 1);
		}
	}
	
}
