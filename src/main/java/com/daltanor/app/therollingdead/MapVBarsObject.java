/*
 * Retractable bars that drop when their trigger fires, stay down for down_time, then rise again
 * and kill any non-ghost ball or hero caught inside. post() runs a timed cycle UP, LOWERING, DOWN,
 * RISING and back to UP, with next_event as the deadline for each step. draw() reads the same
 * state and next_event to slide the mesh up or down. collide() ignores the bars only while they
 * are fully down.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class MapVBarsObject extends MapBaseRectObject {
    /**
     * Shadow tile shared by every instance; the first constructor call builds it.
     */
    public static Tile base=null;
    public static ModelMesh base_mdl_mesh=null;
	int texture_index;
	float scale=1.0f;
	Vector3 axis=new Vector3();
	boolean stuck_bit=false;
	float bit_y=0,bit_x=0;
	ModelMesh bit=null;
	Quarternion bit_q=new Quarternion(),bit_base_q=new Quarternion(); 
	
	final int STATE_DOWN=0;
	final int STATE_RISING=1;
	final int STATE_LOWERING=2;
	final int STATE_UP=3;
	int state=STATE_UP;
	long transition_time=100;
	public float model_scale;
	
	long down_time,up_time,start_time,next_event;
	int trigger;
	

	
	public MapVBarsObject(float x,float y,float z,long down,long up,long start,int trigger_in)
	{
		position.Set(x,y,z);
    	if (base==null)
    	{
    		base=new Tile(MyRenderer.TEX_TRAPB,0,0,0.25f,1,1);
    		base.transparent=false;
    	}
    	
		transparent=true;
		base_mdl_mesh=ModelCache.vbars_mesh;
		this.mesh=base_mdl_mesh;
		// With scale 1 this is 1/128, so 128 mesh units span one world unit.
		model_scale=scale*1.0f/128.0f;
		// The collision box is 0.25 wide in x, 1 deep in y and 2 tall around the position, all
		// times scale.
		float minx=x-0.125f*scale,miny=y-0.5f*scale,minz=z-1.0f*scale;
		float maxx=x+0.125f*scale,maxy=y+0.5f*scale,maxz=z+1.0f*scale;
		axis.x=(float)(Math.random());
		axis.y=(float)(Math.random());
		axis.z=(float)(Math.random());
		bit_base_q.set(4*(float)Math.random(), axis);
		bit_base_q.normalize();
		
		down_time=down;
		up_time=up;
		start_time=start;
		// Pushes the first deadline far past level start; while UP only the trigger can start a
		// change.
		next_event=MyRenderer.level_start_time+1000000;
		state=STATE_UP;
		
		trigger=trigger_in;

		make_surfaces(minx,miny,minz,maxx,maxy,maxz);
	}
	
	public void reset()
	{
		state=STATE_UP;
		next_event=MyRenderer.level_start_time+1000000;
		state=STATE_UP;
	}
	
	/**
	 * Only the pending deadline is shifted, so a running phase keeps the time it had left.
	 */
	public void adjust(long change)
	{
		next_event+=change;
	}
    
	@Override
	public void act(float dt) {

	}
    
	@Override
	public void rotate(GL10 gl) {
		
	}
	
    @Override
	public void draw(GL10 gl) {
    	// UP draws the mesh at +0.9375 and DOWN at -0.9375; the moving states blend between the
    	// two.
    	float bottom=-0.9375f;
    	if (this.mesh!=null)
    	{
     		gl.glPushMatrix();
      		
    		
    		if (state==STATE_DOWN)
    		{
       			gl.glTranslatef(position.x,position.y,bottom);	
    		}else
    		if (state==STATE_UP)
    		{
       			gl.glTranslatef(position.x,position.y,-bottom);
    		}else
    		if (state==STATE_RISING)
    		{
    			// Rising: delta falls from transition_time to 0, so the fraction goes 1 to 0 and z
    			// = -1.875*f + 0.9375 climbs from -0.9375 to 0.9375; with 40 of 100 left, z is
    			// 0.1875.
    			long delta=next_event-MyRenderer.get_time();
    			if (delta<0) delta=0;
    			float z=(float)delta/transition_time;
    			z=bottom*2*z-bottom;
       			gl.glTranslatef(position.x,position.y,z);
    		}else
    		if (state==STATE_LOWERING)
    		{
    			long delta=next_event-MyRenderer.get_time();
    			if (delta<0) delta=0;
    			// Lowering uses the reverse fraction, 0 to 1, so z falls from 0.9375 to -0.9375.
    			float z=(transition_time-(float)delta)/transition_time;
    			z=bottom*2*z-bottom;
       			gl.glTranslatef(position.x,position.y,z);
    		}
    		
    		gl.glScalef(model_scale,model_scale,model_scale);
    		// The texture is set on each draw because the mesh frame is static and shared.
    		base_mdl_mesh.frames[0].tindex=MyRenderer.textures[MyRenderer.TEX_LEVEL];
    		base_mdl_mesh.frames[0].draw(gl);
    		gl.glPopMatrix();		
    	}	
	}
    @Override
	public void draw_shadow(GL10 gl) {
    	if (base!=null)
    	{
    		float size=radius*4;
        	// The shadow is placed at the box's minimum x and y corner.
        	base.draw(gl,position.x-0.125f,position.y-0.5f,-0.125f,1);
     	}
	}
    @Override
    public boolean post()
    {
    	long time=MyRenderer.get_time();
    	
    	if (state==STATE_UP)
    	{
    		// The trigger is only read while UP, so firing it during any other phase does nothing.
    		if (Triggers.check(trigger))
    		{
    			state=STATE_LOWERING;
    			next_event=transition_time+time;
    			MyRenderer.play_sound(MyRenderer.bars_down_id, 1);
    		}
    	}
    	
    	// A deadline fires only once time is strictly past it.
    	if (time>next_event)
    	{
    		if (state==STATE_DOWN)
    		{
    			state=STATE_RISING;
    			next_event=transition_time+time;
    			MyRenderer.play_sound(MyRenderer.bars_up_id, 1);
    			// Killing happens when the bars start to rise, against whatever is inside the box
    			// at that moment.
    			do_kill();
    		}else
    		if (state==STATE_RISING)
    		{
    			state=STATE_UP;
    			Triggers.clear(trigger);
    			// The far deadline leaves UP waiting on the trigger again.
    			next_event=1000000+time;
    		}else
    		if (state==STATE_LOWERING)
    		{
    			state=STATE_DOWN;
    			// The bars stay fully down for down_time.
    			next_event=down_time+time;
    		}
    		
    	}
    	return false;
    }
    
    public void do_kill()
    {
		for(int i=0;i<MyRenderer.balls.size();i++)
		{
			GameObject tobj=MyRenderer.balls.get(i);
			if (!tobj.ghost&&tobj.check_inside(this))
				tobj.kill_shot();
		}
		
    	if (!MyRenderer.hero.ghost)
    	{
    		if (MyRenderer.hero.check_inside(this))
    			MyRenderer.hero.kill_shot();
    	}
    }
 

    
	public float collide(SphereObject other,float mintime) 
	{
		// While down the bars do not collide, so objects can pass over them.
		if (state!=STATE_DOWN)
			mintime=super.collide(other, mintime);
		return mintime;
	}
	
	public void touch(Object_Zombie other)
	{
		Vector3.alloc();
		// The zombie bounces off the face it hit, stays flat in z and loses 20% of its speed.
		Vector3.reflect(other.direction,other.direction,collide_normal,1.0f);
		other.direction.z=0;
		other.velocity*=0.8f;		
		Vector3.free();
	}
	public void touch(Object_Hero other)
	{
		Vector3.alloc();
		stuck_bit=true;
		bit=ModelCache.hero_gib1_mesh;
		// Records where the hero struck relative to the bars, with y pulled in to 0.55 of the
		// offset.
		bit_x=other.position.x-position.x;
		bit_y=other.position.y-position.y;
		bit_y*=0.55f;
		axis.x=(float)(Math.random());
		axis.y=(float)(Math.random());
		axis.z=(float)(Math.random());
		bit_base_q.set(4*(float)Math.random(), axis);
		bit_base_q.normalize();
		
		axis.x=1.0f;
		axis.y=0;
		axis.z=0;
		Vector3.reflect(other.direction,other.direction,collide_normal,1.0f);
		other.direction.z=0;
		other.velocity*=0.8f;
		Vector3.free();

	}
	

}
