/*
 * A plant hazard that faces the hero and runs a timed attack cycle. act turns it toward the hero
 * and steps the state machine IDLE → PRIMING → PRIMING2 → ATTACKING → IDLE on the next_event
 * timestamps. It also sets a delayed kill_time that hurts the hero if they are close. draw picks
 * an animation frame range per state from the same clock. reset rebuilds the timers from the level
 * start, and adjust shifts every stored timestamp by the same amount.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapFlowerObject extends SphereObject {
	
	int texture_index;
	
	int state = 0;
	int STATE_IDLE = 1;
	int STATE_PRIMING = 2;
	int STATE_PRIMING2 = 3;
	int STATE_ATTACKING = 4;
	long kill_time = 0;
	
	public float model_scale;
	
	long start_time;
	long attack_time;
	long next_event;
	long reference_time;
	
	Vector3 axis = new Vector3();
    float rangle = 0;
    Quarternion orientation = new Quarternion();
    Vector3 temp = new Vector3();

	public static ModelMesh base_mesh = null;
	
	public MapFlowerObject(float xin, float yin, float zin, float rad, long start_in, long attack_in)
	{
		super(rad);
		
		position.Set(xin, yin, zin);
		
		base_mesh = ModelCache.flower_mesh;
		
		mesh = base_mesh;
	
		set_min_max();
		
		model_scale = 1f / 128f;
		
		attack_time = attack_in;
		start_time = start_in;
		// The first priming starts start_time + attack_time after the level starts.
		next_event = MyRenderer.level_start_time + start_time + attack_time;
		// reference_time is only the base for animation frame counting in draw.
		reference_time = MyRenderer.level_start_time - 1000000;
		
		state = STATE_IDLE;
		
		axis.x = 0;
		axis.y = 0;
		axis.z = 1;
		
		kill_time = 0;
	}
	
	@Override
	public void reset()
	{
		state = STATE_IDLE;
		next_event = MyRenderer.level_start_time + start_time + attack_time;
		reference_time = MyRenderer.level_start_time - 1000000;
		kill_time = 0;
	}
	
	@Override
	public void adjust(long time1)
	{
		// kill_time is shifted only when it is set, because 0 means no strike is pending.
		next_event += time1;
		reference_time += time1;
		
		if (kill_time != 0)
			kill_time += time1;
	}
	
	@Override
	public void act(float dt) {
		
		// orientate toward hero
		Vector3.subtract(direction, position, MyRenderer.hero.position);
		Vector3.normalize(direction, direction);
		rangle = Vector3.angle(direction);
		
		orientation.set(rangle, axis);
		
		
		// The strike lands 440 ms after the attack state begins. It hurts the hero only if they
		// are within 1.2 units at that moment, then it disarms.
		if (kill_time != 0 && MyRenderer.get_time() > kill_time)
		{
			Vector3.subtract(temp, MyRenderer.hero.position, position);
			
			if (Vector3.length(temp) < 1.2f)
					MyRenderer.hero.get_shot();
			
			kill_time = 0;
		}
		
		// Each state change adds its length to the old next_event rather than to the current time,
		// so the schedule does not drift. The two priming phases and the attack each last 1000 ms,
		// and idle lasts attack_time.
		if (MyRenderer.get_time() > next_event)
		{
			if (state == STATE_IDLE) {
				state = STATE_PRIMING;
				next_event = next_event + 1000;
				
				MyRenderer.play_sound(MyRenderer.plant_id, position, 5, 1);
			}
			else {
				if (state == STATE_PRIMING) {
					state = STATE_PRIMING2;
					next_event = next_event + 1000;
				}
				else {
					if (state == STATE_PRIMING2) {
						state = STATE_ATTACKING;
						kill_time = next_event + 440;		
						
						next_event = next_event + 1000;
					}
					else {
						state = STATE_IDLE;
						next_event = next_event + attack_time;
					}
				}
			}
		}
	}

	public void draw(GL10 gl)
	{
		int frame = 0;

		long time = MyRenderer.get_time(); 
		// While paused the frozen pause_time is used, so the animation stops.
		if (MyRenderer.paused)
			time = MyRenderer.pause_time;
		
		if (base_mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z );
			gl.glScalef(model_scale, model_scale, model_scale);
			
			orientation.glRotate(gl);
									
	
			if (state == STATE_IDLE) {
				long passed = time - reference_time;
		    	// Idle plays frames 0–29 at 30 fps. For example, 1500 ms passed gives 45 % 30 =
		    	// 15.
		    	frame = (int)(passed * 30 / 1000 % 30);
		    	base_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
		    	base_mesh.frames[frame].draw(gl);			
			}
			else {
				if (state == STATE_PRIMING || state == STATE_PRIMING2) {
					long passed = time - reference_time;
			    	frame = (int)(passed * 30 / 1000 % 30);
			    	// PRIMING uses frames 30–59, so 15 becomes 45. PRIMING2 plays the same range
			    	// backwards, so 15 becomes 44.
			    	if (state == STATE_PRIMING)
			    		frame += 30;
			    	else
			    		frame = 59 - frame;
			    	base_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
			    	base_mesh.frames[frame].draw(gl);							
				}
				else {
					if (state == STATE_ATTACKING) {
						long passed = time - reference_time;
				    	// The attack plays frames 60–119 at 60 fps. For example, 1500 ms gives 90
				    	// % 60 = 30, so frame 90.
				    	frame = (int)(passed * 60 / 1000 % 60);
				    	frame += 60;
				    	
				    	base_mesh.frames[frame].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
				    	base_mesh.frames[frame].draw(gl);							
					}
				}
			}

	    	gl.glPopMatrix();
		}
	}
	
	public void set_min_max()
	{
		minx = position.x - radius;
		maxx = position.x + radius;
		miny = position.y - radius;
		maxy = position.y + radius;
	}
	
	/**
	 * Pushes the zombie away from the flower and cuts its speed to 80%, so repeated contacts keep
	 * slowing it.
	 */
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
	 * Same push and slowdown as for zombies, but the hero is also hit.
	 */
	@Override
	public void touch(Object_Hero hero)
	{
		Vector3 temp = Vector3.alloc();
		Vector3.subtract(temp, hero.position, position);
		
		Vector3.normalize(temp, temp);
		
		hero.velocity *= 0.8f;
		hero.get_shot();
		
		Vector3.copy(hero.direction, temp);
		Vector3.free();
		hero.direction.z = 0;
		direction.z = 0;
	}

}
