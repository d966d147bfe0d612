package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapLauncherObject extends SphereObject
{
	public static ModelMesh blade_mesh = null;
	public static ModelMesh base_mesh = null;
	int texture_index;
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();
	long next_shot_time = 0;
	Vector3 shotdir = new Vector3();
	long rate;
	long start;
	public float model_scale;
	int frame_rand;
	int rebounds = 0;

	public MapLauncherObject(int rate_in, int start_in, int rebounds_in, int dx, int dy, float rad)
	{
		super(rad);
		rate = rate_in;
		start = start_in;
		shotdir.x = dx;
		shotdir.y = dy;
		shotdir.z = 0;
		rebounds = rebounds_in;
		blade_mesh = ModelCache.dart_blade_mesh;
		base_mesh = ModelCache.launcher_mesh;
		mesh = blade_mesh;
		axis.x = 0;
		axis.y = 0;
		axis.z = 1;
		Vector3.normalize(axis, axis);
		rangle = 10.0f*(float)Math.random();
		orientation.set(rangle, axis);
		spin.set(0.1f, axis);
		// reset sets the first shot from the level start time in the same way, so calling reset
		// restarts the schedule.
		next_shot_time = MyRenderer.level_start_time + start + Object_Hero.DROP_TIME;
		model_scale = 0.0234375f;
	}
	  
    public void adjust(long change)
    {
    	next_shot_time += change;
    }

	public void draw(GL10 gl)
	{
		if (base_mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			base_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}
	}
	
	public void set_min_max()
	{
		minx = position.x-radius;
		maxx = position.x+radius;
		miny = position.y-radius;
		maxy = position.y+radius;
	}
	
	public void rotate(GL10 gl)
	{
	}
        
    public void reset()
    {
    	next_shot_time = MyRenderer.level_start_time + start + Object_Hero.DROP_TIME;
    }
    
	public float think(float dt)
	{
		return dt;
	}
	
	public void act(float dt)
	{
		float speed = 1.0f;
		float delta = next_shot_time - MyRenderer.get_time();
		if (delta > 0)
		{
			// The spin per step is rate/delta*dt: with rate 2000, 1000 left and dt 0.016 the angle
			// is 0.032, and it rises as delta shrinks; once the shot is due or past, the step is
			// 1.0.
			speed = 1.0f*rate/delta*dt;
		}
		spin.set(speed, axis);
		orientation.multiply(spin);
		orientation.normalize();
	}
	
	public boolean post()
	{
		float time = MyRenderer.get_time();	
		if (time > next_shot_time)
		{
			// Adding rate to the old deadline, rather than to the current time, keeps shots on a
			// fixed schedule even if a frame is late.
			next_shot_time += rate;
			DartBombObject bomb = ObjectPool.alloc_bomb();
			// The pool may return null; then no bomb appears, but the launch sound still plays.
			if (bomb != null)
			{
				bomb.initialize(0.15f);
				Vector3.copy(bomb.position, position);
				// The shot height is fixed at 0.25, whatever the launcher's own z is.
				bomb.position.z = 0.25f;
				MyRenderer.darts.add(bomb);
			}
			MyRenderer.play_sound(MyRenderer.bomb_launch_id, position, 3, 1);
		}		
		return false;
	}

	public void touch(Object_Zombie other)
	{
		Vector3 normal = Vector3.alloc();
		// The other object's new direction is the unit vector from the launcher to it, flattened
		// to the plane.
		Vector3.subtract(normal, other.position, position);
		Vector3.normalize(normal, normal);		
		Vector3.copy(other.direction, normal);
		Vector3.free();
		other.direction.z = 0;
		direction.z = 0;
	}

	public void touch(Object_Hero other)
	{
		Vector3 normal = Vector3.alloc();
		Vector3.subtract(normal, other.position, position);
		Vector3.normalize(normal, normal);		
		Vector3.copy(other.direction, normal);
		Vector3.free();
		other.direction.z = 0;
		direction.z = 0;
	}
	
}
