/*
 * A gravity lamp that pulls the hero toward it or pushes the hero away, with off periods in
 * between. post runs the cycle OFF → PULL → OFF → PUSH → OFF on next_event and plays one sound per
 * call when the state changes. Every gravity_interval ms it bends the hero's motion toward or away
 * from the lamp, with strength falling linearly to zero at distance. draw shows the lamp and a
 * state bulb. draw_highlight adds a blended glow whose width grows with distance. adjust shifts
 * both schedules by the same offset.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapGravityObject extends SphereObject {
	int texture_index;
	
	public static ModelMesh base_mdl_mesh = null;
	public static ModelMesh bulb_on_mdl_mesh = null;
	public static ModelMesh bulb_off_mdl_mesh = null;
	public static ModelMesh spark_on_mdl_mesh = null;
	public static ModelMesh spark_off_mdl_mesh = null;
	int trigger;
	final int STATE_PUSH = 0;
	final int STATE_PULL = 1;
	final int STATE_OFF = 2;
	/**
	 * next_state records which active state follows the current off period, so the off state
	 * alternates the lamp between pull and push.
	 */
	int state = STATE_OFF;
	int next_state = STATE_PULL;
	/**
	 * The time in ms between force applications to the hero.
	 */
	long gravity_interval = 50;
	
	public float model_scale;
	float scale = 1f;
	Vector3 temp = new Vector3();
	long push_time;
	long pull_time;
	long off_time;
	float distance;
	int frame_rand;
	long next_event;
	
	long next_gravity_time;
	

	public MapGravityObject(float xin, float yin, float zin, float rad, long push_in, long pull_in, long off_in, float distance_in)
	{
		super(rad);
		
		radius = rad;
		position.Set(xin, yin, zin);
		transparent = true;


		push_time = push_in;
		pull_time = pull_in;
		off_time = off_in;
		distance = distance_in;
		base_mdl_mesh = ModelCache.lamp_mesh;
		bulb_on_mdl_mesh = ModelCache.lampballgreen_mesh;
		bulb_off_mdl_mesh = ModelCache.lampballred_mesh;
		spark_on_mdl_mesh = ModelCache.lampglowgreen_mesh;
		spark_off_mdl_mesh = ModelCache.lampglowred_mesh;
		
		mesh = base_mdl_mesh; 
		
		frame_rand = (int)(Math.random() * 1000);
		model_scale = scale * 1.0f / 128;
		
		set_min_max();
		
		// The first activation waits for off_time plus Object_Hero.DROP_TIME after the level
		// starts.
		next_event = MyRenderer.level_start_time +  off_time + Object_Hero.DROP_TIME;
		// Force ticks start at a random offset within one interval.
		next_gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
		
		state = STATE_OFF;
		next_state = STATE_PULL;
	}
	
	public void set_min_max()
	{
		minx = position.x - radius;
		maxx = position.x + radius;
		miny = position.y - radius;
		maxy = position.y + radius;
	}
	
	@Override
	public void reset()
	{
		
		state = STATE_OFF;
		next_state = STATE_PULL;
		next_event = MyRenderer.level_start_time +  off_time + Object_Hero.DROP_TIME;
	}
	
	@Override
	public void adjust(long time1)
	{
		next_gravity_time += time1;
		next_event += time1;
	}
	

	public void draw(GL10 gl) {
		if (mesh != null)
		{
			gl.glPushMatrix(); // start draw
			gl.glTranslatef(position.x, position.y,  position.z);			 
			gl.glScalef(model_scale, model_scale, model_scale);
			rotate(gl);
				
		    base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
		    base_mdl_mesh.frames[0].draw(gl);
		    
	
		    
		    // The bulb_on mesh shows while pulling and the bulb_off mesh while pushing. No bulb is
		    // drawn while off.
		    if (state == STATE_PULL)
		    {
		    	bulb_on_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_GLOWS];
		    	bulb_on_mdl_mesh.frames[0].draw(gl);
		    }
		    else
		    {
		    	if (state == STATE_PUSH)
		    	{
		    		bulb_off_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_GLOWS];
		    		bulb_off_mdl_mesh.frames[0].draw(gl);
		    	}
		    }
		    
		    
		    gl.glPopMatrix(); // end draw
	    }
	}
	
	public void draw_highlight(GL10 gl)
	{
		if (mesh != null)
		{
			gl.glPushMatrix(); // start draw
			gl.glTranslatef(position.x, position.y,  position.z);			 
			// Only x and y are stretched, by distance * 1.5, so the glow's footprint follows the
			// lamp's range.
			gl.glScalef(model_scale * distance * 1.5f, model_scale * distance * 1.5f, model_scale);
			rotate(gl);

		    gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		    
		    	
		    if (state == STATE_PULL)
		    {
		    	spark_on_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_GLOWS];
		    	spark_on_mdl_mesh.frames[0].draw(gl);
		    }
		    else
		    {
		    	if (state == STATE_PUSH)
		    	{
		    		spark_off_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_GLOWS];
		    		spark_off_mdl_mesh.frames[0].draw(gl);
		    	}
		    }
		    
		    gl.glDisable(GL10.GL_BLEND);
		    
		    
		    gl.glPopMatrix(); // end draw
	    }
	}
	
	@Override
	public void rotate(GL10 gl)
	{

	}
	

	public float think(float dt) {
		
		return dt;
	}

	@Override
	public void act(float dt) {
		
	}
	
	@Override
	public boolean post()
	{
		boolean play_sound = false;
		
		long current_time = MyRenderer.get_time();
		// The loop catches up on several elapsed phases in one call, adding each phase length to
		// next_event so the schedule keeps its original timing.
		while (current_time > next_event)
		{
			if (state == STATE_OFF)
			{
				play_sound = true;
				
				state = next_state;
				
				if (state == STATE_PUSH)
					next_event = next_event + push_time;
				else
					next_event = next_event + pull_time;
			}
			else
			if (state == STATE_PULL)
			{
				play_sound = true;
				
				state = STATE_OFF;
				next_state = STATE_PUSH;
				
				next_event = next_event + off_time;
			}
			else
			if (state == STATE_PUSH)
			{
				play_sound = true;
				
				state = STATE_OFF;
				next_state = STATE_PULL;
				
				next_event = next_event + off_time;
			}
		}
		
		if (play_sound)
			MyRenderer.play_sound(MyRenderer.gravity_change_id, position, 5, 1);
		
		
		// next_gravity_time moves forward by only one interval per call, so at most one force
		// application happens per call.
		if (current_time > next_gravity_time)
		{
			next_gravity_time += gravity_interval;
			if (!MyRenderer.hero.dead && !MyRenderer.hero.ghost && state != STATE_OFF)
			{
				Vector3.subtract(temp, position, MyRenderer.hero.position);
				float dist = Vector3.length(temp);
				if (dist < distance)
				{
					// The force is 1 at the lamp and 0 at the range edge. For example, with
					// distance 4 and dist 1, force is 0.75 and the kick is 0.06 * 0.75 = 0.045.
					float force = (distance - dist) / distance;
					
					Vector3.normalize(temp, temp);
					Vector3.scale(temp, temp, 0.06f * force);
					
					if (state == STATE_PUSH)
						Vector3.scale(temp, temp, -1);
					
					// The hero's speed and heading are joined into one velocity vector, the kick
					// is added, and the result is split back into speed and a unit direction.
					Vector3.scale(MyRenderer.hero.direction, MyRenderer.hero.direction, MyRenderer.hero.velocity);
					Vector3.add(MyRenderer.hero.direction, MyRenderer.hero.direction, temp);
					MyRenderer.hero.velocity = Vector3.length(MyRenderer.hero.direction);
					Vector3.normalize(MyRenderer.hero.direction, MyRenderer.hero.direction);
					
				}
			}
		}
		
		return false;
	}
	
	/**
	 * get_shot and big_shot are overridden with empty bodies, so shots do not affect the lamp.
	 */
	@Override
	public void get_shot()
	{
	
	}
	
	@Override
	public void big_shot()
	{
		

	}
		
	@Override
	public void touch(Object_Zombie vtpt)
	{
		Vector3 temp = Vector3.alloc();
		Vector3.subtract(temp, vtpt.position, position);
		Vector3.normalize(temp, temp);
		Vector3.copy(vtpt.direction, temp);
		
		vtpt.velocity *= 0.8f;
		
		Vector3.free();
		
		vtpt.direction.z = 0;
		direction.z = 0;
	}
	
	/**
	 * Bumping the lamp pushes the hero away and slows them to 80% without hurting them.
	 */
	@Override
	public void touch(Object_Hero hero)
	{
		Vector3 temp = Vector3.alloc();
		Vector3.subtract(temp, hero.position, position);
		Vector3.normalize(temp, temp);
		
		hero.velocity *= 0.8f;
		
		Vector3.copy(hero.direction, temp);
		Vector3.free();
		
		hero.direction.z = 0;
		direction.z = 0;
	}
}
