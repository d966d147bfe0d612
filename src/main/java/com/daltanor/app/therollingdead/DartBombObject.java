/*
 * Simulates a lobbed bomb that rises, tumbles, falls under stepped gravity and explodes once it
 * drops below the ground plane. The constructor and initialize both give it a random spin phase, a
 * mostly upward direction and a randomized first gravity step. act moves it each frame and sets
 * boom. post then spawns the blast effect and sound, damages nearby balls and the hero, and
 * returns true. reclaim hands the object back to ObjectPool.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

/*----------------------------------------------

  Gameobject definition for the Dart class.
  
  ------------*/

public class DartBombObject extends SphereObject 
{
	public static Tile shadow;

	public float model_scale;
	/**
	 * Shared probe sphere that post aims from the blast point toward each nearby ball, to test
	 * whether a brush blocks the path.
	 */
	public static SphereObject bullet = new SphereObject(0.001f);
	
	/**
	 * Static, so every bomb shares it; the constructor sets it from ModelCache.bomb_mesh.
	 */
	public static ModelMesh base_mdl_mesh= null;
	
	int frame_rand;

	int texture_index;
	
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();

	float rangle = 0.0f;
	Vector3 axis = new Vector3();
	
	/**
	 * Renderer time of the next gravity step; act applies one step per 50 time units that have
	 * passed.
	 */
	long gravity_time = 0;
	/**
	 * Set by act when the bomb sinks below the ground, and read by post to trigger the explosion.
	 */
	boolean boom = false;
	
	public DartBombObject (float rad)
	    {
		super(rad);
		base_mdl_mesh = ModelCache.bomb_mesh;
		mesh = base_mdl_mesh;
		if (shadow == null)
		   {
		     shadow = new Tile(MyRenderer.TEX_SHADOW,0,0,1,1,1);
		     shadow.transparent=true;
		   }
		// The tilted axis (3,2,1), once normalized, makes the bomb tumble off the vertical. The
		// random start angle of 0 to 10 keeps separate bombs out of phase.
		axis.x = 3.0f;
		axis.y = 2.0f;
		axis.z = 1.0f;
		Vector3.normalize(axis,axis);
	    rangle = (float)Math.random() * 10.0f;
   		orientation.set(rangle,axis);
   		spin.set(0.1f,axis);
   		// x and y fall in -0.5..0.5 against z = 6, so after normalizing the flight is nearly
   		// straight up with a small random drift.
   		direction.x = (float)Math.random() - 0.5f;
   		direction.y = (float)Math.random() - 0.5f;
   		direction.z = 6.0f;
   		velocity = 6.0f;
   		Vector3.normalize(direction,direction);
   		// Up to 50 time units of random delay, so bombs thrown together don't take their gravity
   		// steps in lockstep.
   		gravity_time = MyRenderer.get_time() + (long)(Math.random() * 50.0f);
   		model_scale = 0.0125f;
		boom = false;
    } 
	
	public void initialize(float rad)
	  {
	    // Pooled objects come back here, so every field that act and post change is reset,
	    // including done, ghost and boom.
	    radius = rad;
	    ghost = false;
	    done = false;
		if (shadow == null)
		   {
		     shadow = new Tile(MyRenderer.TEX_SHADOW,0,0,1,1,1);
		     shadow.transparent=true;
		   }
		axis.x = 3.0f;
		axis.y = 2.0f;
		axis.z = 1.0f;
		Vector3.normalize(axis,axis);
	    rangle = (float)Math.random() * 10.0f;
   		orientation.set(rangle,axis);
   		spin.set(0.1f,axis);
   		direction.x = (float)Math.random() - 0.5f;
   		direction.y = (float)Math.random() - 0.5f;
   		direction.z = 6.0f;
   		velocity = 6.0f;
   		Vector3.normalize(direction,direction);
   		gravity_time = MyRenderer.get_time() + (long)(Math.random() * 50.0f);
   		model_scale = 0.0125f;
		boom = false;
	  }
	
	public void adjust(long change)
	  {
		// Shifts the next gravity step by change time units. A positive change delays it, a
		// negative one brings it sooner.
		gravity_time += change;
	  }
	
	public void draw_shadow(GL10 gl)
	  {
		if (shadow != null)
		   {
			 // The shadow is three radii wide, centred under the bomb, and drawn at the same
			 // height of -0.125 that act uses as the ground.
			 float scale = radius * 3.0f;
			 shadow.draw(gl, position.x-scale/2.0f, position.y-scale/2.0f, -0.125f, scale);
		   }
	  }
	
	public void draw (GL10 gl)
	  {
		if (mesh != null)
		   {
			gl.glPushMatrix();
			
			gl.glTranslatef (position.x,position.y,position.z);
			gl.glScalef (model_scale,model_scale,model_scale);
	    	rotate(gl);
	    	// The mesh is shared and static, so its texture is set again on every draw before use.
	    	base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_SHOT];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
	       }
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
		Vector3 temp = Vector3.alloc();
		
		// Moves by speed times dt along the unit direction, then rotates the orientation by one
		// spin increment and renormalizes it so rounding errors don't build up.
		Vector3.scale(temp,direction,velocity*dt);
		Vector3.add(position,position,temp);
		orientation.multiply(spin);
		orientation.normalize();
		
		
		boolean do_smoke = false;
		
	    // Catches up on every gravity step missed since the last frame. Each step turns direction
	    // back into a velocity vector, subtracts 0.29 from its z part, and splits it again into
	    // speed and unit direction. Starting near (0,0,6), z falls by 0.29 per step and turns
	    // negative after about 21 steps.
	    while (gravity_time < MyRenderer.get_time())
	     {
		  do_smoke = true;
		  Vector3.scale(direction,direction,velocity);
		  direction.z -= 2f * 0.145f;
		  velocity = Vector3.length(direction);
		  Vector3.normalize(direction,direction);
		  gravity_time += 50l;
	     }
	    
		// Smoke is only emitted on frames where a gravity step ran and the bomb is above z = 0.
		if ((do_smoke)&&(position.z > 0.0f))
		   {
			MyRenderer.strails.add(position,false);
		   }
		
		if (position.z < -0.125f)
		   {
			boom = true;
		   }
    	
		Vector3.free();
	  }
	
	public boolean post ()
	  {
		if (boom)
		   {
			// The blast is placed on the ground plane, whatever the final depth was.
			position.z = 0.0f;
			Effect_Boom shot;
			shot = ObjectPool.alloc_boom();
			if (shot != null)
			   {
				shot.initialize(radius,(float)Math.random()*3);
				shot.position.Set(position.x,position.y,position.z);			
				MyRenderer.effects.add(shot);
			   }
			
			MyRenderer.play_bomb_boom(position,4.0f,1.0f);
		     
			Vector3 temp = Vector3.alloc();
			
			GameObject obj;
			    
		    if (MyRenderer.balls.size() > 0)
		     {
		      for (int i = 0; i < MyRenderer.balls.size(); i++)
		        {
		          obj = MyRenderer.balls.get(i);
		          
		          if (!obj.done)
		           {
		        	Vector3.subtract(temp,obj.position,position);
		        	float distance = Vector3.length(temp);
		        	// Brush collision is run along the probe for exactly distance. A result equal
		        	// to distance means nothing lies in between. Balls closer than 0.6 get
		        	// big_shot, and those from 0.6 to 0.9 get get_shot.
		        	if (distance < 0.9f) // only count zombies that are kinda close.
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

			// The hero is hurt within 0.65 with no brush line-of-sight test.
			Vector3.subtract(temp,MyRenderer.hero.position,position);
			float distance = Vector3.length(temp);
			if (distance < 0.65f)
			   {
				MyRenderer.hero.get_shot();
			   }
		
			Vector3.free();
			
			// Returning true reports that the bomb has exploded. It returns false on every frame
			// before that.
			return(true);
		   }
		
        return(false);
	  }
	
	public void reclaim ()
     {
	   ObjectPool.free (this);
     }

	
}
