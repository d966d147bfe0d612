/*
 * Simulates a spinning blade that travels flat and bounces off brushes a set number of times
 * before shattering. It passes through balls and shoots the hero when it crosses it. act splits
 * each frame at every brush contact. It reflects the blade or ends it, then spends the leftover
 * time on a fresh collision sweep. post reports done so the caller can recycle the blade through
 * reclaim.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/*----------------------------------------------

  Gameobject definition for the Dart class.
  
  ------------*/

public class DartShrat extends SphereObject 
{

	public float model_scale;
	
	public static ModelMesh base_mdl_mesh= null;
	
	int frame_rand;

	int texture_index;
	
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();

	float rangle = 0.0f;
	Vector3 axis = new Vector3();
	/**
	 * Brush bounces left. At zero, the next brush contact destroys the blade.
	 */
	int rebounds = 0;
	
	/**
	 * Lifts the drawn model 0.125 above position.z without moving the collision sphere.
	 */
	float up = 2.0f * 0.0625f;
	
	public DartShrat (float dx, float dy, float vel, int rebounds_in, float rad)
	    {
		super(rad);
		rebounds = rebounds_in;
		base_mdl_mesh = ModelCache.dart_blade_mesh;
		mesh = base_mdl_mesh;
		axis.x = 0.0f;
		axis.y = 0.0f;
		axis.z = 1.0f;
		Vector3.normalize(axis,axis);
	    rangle = (float)Math.random() * 10.0f;
   		orientation.set(rangle,axis);
   		spin.set(0.1f,axis);
        direction.x = dx;
        direction.y = dy;
        Vector3.normalize(direction,direction);
        velocity = vel;
   		model_scale = 0.0234375f;
    } 
	
	public void initialize (float dx, float dy, float vel, int rebounds_in, float rad)
	  {
        // Resets the motion and lifecycle fields for a pooled blade. direction.z is zeroed so
        // travel stays in the xy plane.
        radius = rad;
		rebounds = rebounds_in;
		axis.x = 0.0f;
		axis.y = 0.0f;
		axis.z = 1.0f;
		Vector3.normalize(axis,axis);
	    rangle = (float)Math.random() * 10.0f;
   		orientation.set(rangle,axis);
   		spin.set(0.1f,axis);
        direction.x = dx;
        direction.y = dy;
        direction.z = 0.0f;
        Vector3.normalize(direction,direction);
        velocity = vel;
		done = false;
		ghost = false;
   		model_scale = 0.0234375f;
	  }
	
	public void draw (GL10 gl)
	  {
		if (mesh != null)
		   {
			gl.glPushMatrix();
			
			gl.glTranslatef (position.x,position.y,position.z+up);
			gl.glScalef (model_scale,model_scale,model_scale);
	    	rotate(gl);
	    	// The mesh is static and shared, so its texture is set again just before drawing.
	    	base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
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
		
	    // Sets the per-frame spin to 3.0 about z, replacing the 0.1 given at setup, and applies it
	    // to the orientation.
	    spin.set(3.0f,axis); 
   		orientation.multiply(spin);
   		orientation.normalize();
   		
   		// Only brushes shorten mintime. Balls are passed through and hit via pass_touch instead of
   		// stopping the blade.
   		mintime = MyRenderer.brushes.collide(this,mintime);
   		
    	MyRenderer.balls.pass_through(this,mintime);
    	
		// Shoot any partially-revealed but visible Hero
    	if (MyRenderer.hero.collide(this,mintime) < mintime)
    	{
    	  MyRenderer.hero.get_shot();
    	}
    	
 		Vector3 temp = Vector3.alloc();
 		
    	
		// Moves 99.8% of the way to the contact point, or of the whole frame step when there is no
		// contact.
		Vector3.scale(temp,direction,velocity*mintime*0.998f);
		Vector3.add(position,position,temp);
		
		
	   // Repeats while a brush contact came before the end of the current time slice. Example: dt
	   // = 1 with a hit at 0.4 bounces and then sweeps the remaining 0.6; a second hit at 0.25 of
	   // that leaves 0.35 for a third pass.
	   while (mintime < dt && !done)
	     {
		  // other is the brush from the last collide call. It is saved here because the destroy
		  // branch clears other before the gib needs the wall's normal.
		  GameObject wall = other;
		  
    	  if (rebounds == 0)
    	   {
    		  other = null;
    		  done = true;
    	      // Graphics level 1 skips the blade gib effect, but the hit sound still plays.
    	      if (MyRenderer.graphics_level != 1)
    	       {
		    	Effect_Blade_Gib gib;
		    	gib = ObjectPool.alloc_blade_gib();
		    	if (gib != null)
		    	   {
		    		gib.initialize(wall.get_collide_normal(),0.13f);
		    		gib.position.Set(position.x,position.y,0.0f);			
		    		MyRenderer.effects.add(gib);
		    	   }
    	       }
    	      MyRenderer.play_sound(MyRenderer.blade_hit_id,position,4.0f,1.0f);
    	   }
    	  else
    	   {
    		 // Mirrors the direction about the wall normal and flattens z, then uses up one
    		 // rebound.
    		 Vector3.reflect(direction,direction,other.collide_normal,1.0f);
    		 direction.z = 0.0f;
    	     rebounds--;
    	     MyRenderer.play_sound(MyRenderer.blade_hit_id,position,4.0f,1.0f);
    	   }
    	  if (!done)
    	  {
    	   // The leftover time becomes the new slice, so the loop condition compares the next
    	   // contact time against what remains.
    	   mintime = dt - mintime;
    	   dt = mintime;
   		
   	       mintime = MyRenderer.brushes.collide(this,mintime);
   	    
       	   MyRenderer.balls.pass_through(this,mintime);
        
		   // Shoot any partially-revealed but visible Hero
		   if (MyRenderer.hero.collide(this,mintime) < mintime)
    	   {
    	     MyRenderer.hero.get_shot();
    	   }
    	
		   Vector3.scale(temp,direction,velocity*mintime);
		   Vector3.add(position,position,temp);
    	  }
      	}
	   	    	
   	   Vector3.free();
	   	
	  }

	public boolean post ()
	  {
	   return(done);
	  }
	
	public void pass_touch (GameObject other)
	  {
	    // Shoots whatever object the blade passes through.
	    other.get_shot();
	  }
	
	public void touch (Object_Zombie other)
	   {
		  // The struck object is turned to face straight away from the blade, then shot. z is
		  // flattened afterwards so neither object gains vertical motion.
		  Vector3 normal = Vector3.alloc();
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
	   ObjectPool.free (this);
     }
	
}
