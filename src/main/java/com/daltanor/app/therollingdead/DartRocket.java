/*
 * Simulates a rocket that flies flat in the xy plane, speeds up on a timed schedule and explodes
 * on first contact with a brush or ball. The constructor and initialize aim it along (dx,dy) and
 * turn the model about z to face that way. act checks for collisions over the frame; on a hit it
 * sets done and applies splash damage, otherwise it moves forward and then adds speed once for
 * each elapsed interval. post also ends the rocket once it is more than 100 units out in x or y,
 * and touch pushes a struck zombie or hero away from it.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/*----------------------------------------------

  Gameobject definition for the Dart class.
  
  ------------*/

public class DartRocket extends SphereObject 
{

	public float model_scale;
	
	public static ModelMesh base_mdl_mesh= null;
	public static ModelMesh fire_mdl_mesh = null;
	
	/**
	 * A probe sphere shared by all rockets. It is aimed from the blast point at each nearby ball
	 * to test whether a brush blocks the path.
	 */
	public static SphereObject bullet = new SphereObject(0.001f);	// for finding nearby zombies
	
	int frame_rand;

	int texture_index;
	
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();

	float rangle = 0.0f;
	Vector3 axis = new Vector3();
	/**
	 * rebounds is stored but not read elsewhere in this class.
	 */
	int rebounds = 0;
	/**
	 * Added to velocity on each gravity step. accel itself grows by 0.05 per step, so the speed
	 * increases faster and faster.
	 */
	float accel = 0.01f;
	
	long gravity_time = 0;
	/**
	 * Time units between speed-up steps; gravity_time holds the renderer time when the next step
	 * is due.
	 */
	long gravity_interval = 50;

	/**
	 * Lifts the drawn model 0.125 above position.z without moving the collision sphere.
	 */
	float up = 2.0f * 0.0625f;
	
	public DartRocket (float dx, float dy, float vel, int rebounds_in, float rad)
	    {
		super(rad);
		rebounds = rebounds_in;
		base_mdl_mesh = ModelCache.rocket_mesh;
		fire_mdl_mesh = ModelCache.rocket_fire_mesh;
		mesh = base_mdl_mesh;
        direction.x = dx;
        direction.y = dy;
        Vector3.normalize(direction,direction);
        velocity = vel;
        accel = 0.015f;
		axis.x = 0.0f;
		axis.y = 0.0f;
		axis.z = 1.0f;
	    // Turns the model about the z axis so it faces its direction of travel.
	    rangle = Vector3.angle(direction);
   		orientation.set(rangle,axis);
   		model_scale = 0.0234375f;
   	    accel = 0.05f;
		// A random delay of up to one interval before the first speed-up, so rockets fired
		// together don't step in unison.
		gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
    } 
	
	public void initialize (float dx, float dy, float vel, int rebounds_in, float rad)
	  {
        // Resets every field that act and post change, so a pooled rocket starts fresh. It also
        // zeroes direction.z, so the rocket flies flat.
        radius = rad;
		rebounds = rebounds_in;
        direction.x = dx;
        direction.y = dy;
        direction.z = 0.0f;
        Vector3.normalize(direction,direction);
		axis.x = 0.0f;
		axis.y = 0.0f;
		axis.z = 1.0f;
	    rangle = Vector3.angle(direction);
   		orientation.set(rangle,axis);
        velocity = vel;
		done = false;
		ghost = false;
        accel = 0.2f;
		gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
   		model_scale = 0.015625f;
	  }
	
	public void adjust(long change)
	  {
		// Shifts the next speed-up step by change time units.
		gravity_time += change;
	  }
	
	public void draw (GL10 gl)
	  {
		if (mesh != null)
		   {
			gl.glPushMatrix();
			
			gl.glTranslatef (position.x,position.y,position.z+up);
			gl.glScalef (model_scale,model_scale,model_scale);
	    	rotate(gl);
	    	// The body and flame meshes are shared and static, so each gets its texture set again
	    	// before it is drawn.
	    	base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_GATE];
			base_mdl_mesh.frames[0].draw(gl);
	    	fire_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_SHOT];
			fire_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
	       }
	  }
	
	public void set_min_max ()
      {
       // An axis-aligned square in x and y that encloses the collision sphere.
       minx = position.x - radius;
       maxx = position.x + radius;
       miny = position.y - radius;
       maxy = position.y + radius;
      }

	
	public void rotate (GL10 gl)
	{
	    orientation.glRotate(gl);
	}
	
	public void reset ()
	  {
	  }
	
	public float think (float dt)
	  {
		return(dt);
	  }
	
	public void act (float dt)
	  {
		float mintime = dt;
		
		// Each collide call returns the time of the earliest contact within mintime. A value below
		// dt means the rocket hit something during this frame.
		mintime = MyRenderer.brushes.collide(this,mintime);
		mintime = MyRenderer.balls.collide(this,mintime);
		
		if (mintime < dt)
		   {
		    done = true;	// Pow!!!!
		    
		    position.z = 0.0f;
			Effect_Boom shot;
			shot = ObjectPool.alloc_boom();
			if (shot != null)
			   {
				shot.initialize(0.1f,(float)Math.random()*3);
				shot.position.Set(position.x,position.y,0);			
				MyRenderer.effects.add(shot);
			   }
			
			MyRenderer.play_rocket_boom(position,4.0f,1.0f);
		     
			Vector3 temp = Vector3.alloc();
			
			GameObject obj;
			    
		    if (MyRenderer.balls.size() > 0)
		     {
		      for (int i = 0; i < MyRenderer.balls.size(); i++)
		        {
		          obj = MyRenderer.balls.get(i);
		          
		          if (!obj.done)
		           {
		        	// Brush collision is run along the probe for exactly distance. A result equal
		        	// to distance means the way is clear. Balls within 0.6 get big_shot, and those
		        	// within 0.8 get get_shot.
		        	Vector3.subtract(temp,obj.position,position);
		        	float distance = Vector3.length(temp);
		        	if (distance < 0.8f) // only count zombies that are kinda close.
		        	{
		        	  Vector3.normalize(temp,temp);
		        	  Vector3.copy(bullet.direction,temp);
		        	  Vector3.copy(bullet.position,position);
		        	  bullet.velocity = 1;
		        	  bullet.radius = 0.001f;
		        	  float t = MyRenderer.brushes.collide(bullet,distance);
		        	  if (t == distance) // no brush "on the way" to the baddy
		        	  {
		        	    if (distance < 0.6f)
		        		  {
		        		    obj.big_shot(); // Blammo...
		        		  }
		        		else
		        		  {
		        		    obj.get_shot();
		        		  }
		        	  }
		        	}
		           }
		        }
		     }
		    
			Vector3.free();
		   }
		else
		   {
			Vector3 temp = Vector3.alloc();
    	
			// With no hit, the rocket advances 99.8% of the full frame step.
			Vector3.scale(temp,direction,velocity*mintime*0.998f);
			Vector3.add(position,position,temp);
			Vector3.free();
		   }
    	
    	
		boolean do_smoke = false;
		
	    // Skipped once done, so no speed-up or smoke happens on the frame the rocket explodes.
	    // Example with accel 0.2: three elapsed intervals add 0.2, 0.25 and 0.3 to velocity,
	    // leaving accel at 0.35.
	    while (gravity_time < MyRenderer.get_time() && !done)
	     {
		  do_smoke = true;
		  velocity += accel;
		  accel += 0.05f;
		  gravity_time += gravity_interval;
	     }
	    
		if (do_smoke)
		   {
			MyRenderer.strails.add(position);
		   }
	   }

	public boolean post ()
	  {
		boolean result = false;
		// Any coordinate beyond ±100 ends the rocket; post returns done either way.
		if (position.x > 100.0f)
		   {
			done = true;
		   }
		else
		if (position.x < -100.0f)
		   {
			done = true;
		   }
		else
		if (position.y > 100.0f)
		   {
			done = true;
		   }
		else
		if (position.y < -100.0f)
		   {
			done = true;
		   }

		if (done)
		   {
			result = true;
		   }
		return(result);
	}
	
	public void touch (Object_Zombie other)
	   {
		  Vector3 normal = Vector3.alloc();
		  // The struck object is turned to face straight away from the rocket, then shot. z is
		  // flattened afterwards so neither object gains vertical motion.
		  Vector3.subtract(normal,other.position,position);
		  Vector3.normalize(normal,normal);
		  Vector3.copy(other.direction,normal);
		  other.get_shot();
		  Vector3.free();
		  other.direction.z = 0.0f;
		  direction.z = 0.0f;
	   }
	
	public void touch (Object_Hero other)
	   {
		  Vector3 normal = Vector3.alloc();
		  Vector3.subtract(normal,other.position,position);
		  Vector3.normalize(normal,normal);
		  Vector3.copy(other.direction,normal);
		  Vector3.free();
		  other.get_shot();
		  other.direction.z = 0.0f;
		  direction.z = 0.0f;
	   }

	public void reclaim ()
     {
      ObjectPool.free(this);
     }
	
}
