/*
 * A spinning blade fragment is flung off a surface, pulled down by stepped gravity, and dropped
 * after two seconds. The constructor and initialize set the same random state: q is the starting
 * orientation, tq is the spin applied once per post, plus a launch direction. act moves the
 * position each frame and, when MyRenderer.smooth is set, applies gravity in 50 ms steps. post
 * turns the blade and reports expiry. adjust shifts every timestamp by a pause length, and reclaim
 * hands the object back to ObjectPool.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Blade_Gib extends SphereObject
{
       /**
        * Static and shared; each construction reassigns it from ModelCache.dart_blade_mesh.
        */
       public static ModelMesh mdl_mesh;
       
       Quarternion q = new Quarternion();
       Quarternion tq = new Quarternion();
       float rangle = 0;
       Vector3 axis = new Vector3();
       /**
        * Millisecond timestamp from MyRenderer.get_time, stored as a float.
        */
       float create_time = 0;
       int gib_index = 0;
       /**
        * Only rescheduled in act; this class adds no trail points.
        */
       long next_trail_time = 0;
       long gravity_time = 0;
       /**
        * Milliseconds between gravity steps.
        */
       long gravity_interval = 50;
       float model_scale;
       

       public Effect_Blade_Gib(Vector3 norm, float rad)
       {
       	 super(rad);
       	 radius = rad;
       	 ghost = false;

       	 mdl_mesh = ModelCache.dart_blade_mesh;
       	 // The axis has only a z component, so after normalising it points straight up or down. q
       	 // therefore starts as a random turn of up to 10 about the vertical.
       	 axis.x = 0;
       	 axis.y = 0;
       	 axis.z = (float)((Math.random()-0.5))/2.0f;
       	 Vector3.normalize(axis, axis);
       	 rangle = ((float)Math.random())*10;
       	 q.set(rangle,axis);
       	 
       	 // The spin axis is random, with z halved so it leans toward the horizontal. The spin
       	 // angle is below 1/1.5, about 0.67, and is applied at every post.
       	 axis.x = (float)(Math.random()-0.5);
       	 axis.y = (float)(Math.random()-0.5);
       	 axis.z = (float)((Math.random()-0.5))/2.0f;
       	 Vector3.normalize(axis, axis);
       	 rangle = ((float)(Math.random()))/1.5f;
       	 tq.set(rangle,axis);

       	 velocity = 2.0f;
       	 // The normal plus up to ±0.5 of jitter in x and y, with z = 3, so the launch is mostly
       	 // upward. For example, normal (1,0,0) with no jitter gives (1,0,3)/√10 ≈ (0.32, 0, 0.95).
       	 direction.x = norm.x+(float)(Math.random()-0.5);
       	 direction.y = norm.y+(float)(Math.random()-0.5);
       	 direction.z = 3.0f;
       	 Vector3.normalize(direction, direction);

       	 // 0.0234375 is 3/128.
       	 model_scale = 0.0234375f;
       	 create_time = MyRenderer.get_time();
		 // A random offset of up to 50 ms, so gibs spawned together do not all take their gravity
		 // steps in the same frame.
		 gravity_time = MyRenderer.get_time() + ((long)(Math.random()*gravity_interval));
       }

       /**
        * Resets a pooled object to a fresh launch. Unlike the constructor it does not set
        * mdl_mesh, and relies on the static field an earlier construction filled.
        */
       public void initialize(Vector3 norm, float rad)
       {
        	 radius = rad;
        	 ghost = false;

        	 axis.x = 0;
        	 axis.y = 0;
        	 axis.z = (float)((Math.random()-0.5))/2.0f;
        	 Vector3.normalize(axis, axis);
        	 rangle = ((float)Math.random())*10;
        	 q.set(rangle,axis);

        	 axis.x = (float)(Math.random()-0.5);
        	 axis.y = (float)(Math.random()-0.5);
        	 axis.z = (float)((Math.random()-0.5))/2.0f;
        	 Vector3.normalize(axis, axis);
        	 rangle = ((float)(Math.random()))/1.5f;
        	 tq.set(rangle,axis);

        	 velocity = 2.0f;
        	 direction.x = norm.x+(float)(Math.random()-0.5);
        	 direction.y = norm.y+(float)(Math.random()-0.5);
        	 direction.z = 3.0f;
        	 Vector3.normalize(direction, direction);

        	 model_scale = 0.0234375f;
        	 create_time = MyRenderer.get_time();
    		 gravity_time = MyRenderer.get_time() + ((long)(Math.random()*gravity_interval));
       }

       public boolean off_screen()
       {
       	 return false;
       }

       /**
        * Rebuilds the velocity vector from direction × speed, takes 0.3 off its z, then splits it
        * back into speed and unit direction. For example, speed 2 straight up gives (0,0,2) →
        * (0,0,1.7), so the new speed is 1.7. At one step per 50 ms this is 6 units/s².
        */
       public void gravity()
       {
       	 Vector3.scale(direction, direction, velocity);
       	 direction.z -= 0.3f;
       	 velocity = Vector3.length(direction);
       	 Vector3.normalize(direction, direction);
       }

       public void draw(GL10 gl)
       {
      	 if ( mdl_mesh != null )
      	 {
         	 gl.glPushMatrix();
         	 gl.glTranslatef(position.x,position.y,position.z);
         	 gl.glScalef(model_scale,model_scale,model_scale);
         	 rotate(gl);
             mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
      	     mdl_mesh.frames[0].draw(gl);
         	 gl.glPopMatrix();
      	 }
       }

       public void act(float dt)
       {
       	 // Scratch vector from Vector3's pool; the Vector3.free at the end of act returns it.
       	 Vector3 temp = Vector3.alloc();
       	 Vector3.scale(temp, direction, velocity*dt);
       	 Vector3.add(position, position, temp);

       	 long time = MyRenderer.get_time();

       	 if ( time > next_trail_time )
       	 {
         	 next_trail_time = 20 + time + (long)(Math.random()*5.0);
       	 }
         if ( MyRenderer.smooth == true )
         {
	        // Catches up one gravity step per elapsed interval. If gravity_time is 120 ms behind,
	        // steps run at -120, -70 and -20, which leaves it 30 ms ahead. With smooth off,
	        // gravity_time does not advance, so the missed steps all run at once when smooth is
	        // turned on.
	        while ( gravity_time < MyRenderer.get_time() ) 
	        {
	      	    gravity();
	      	    gravity_time += gravity_interval;
	        }
         }
       	 Vector3.free();
       }

       public void rotate(GL10 gl)
       {
       	 q.glRotate(gl);
       }

       /**
        * Shifts every stored timestamp by the pause length, so neither the lifetime nor the
        * gravity catch-up jumps forward on resume.
        */
       public void adjust(long delta)
       {
       	 gravity_time += delta;
       	 next_trail_time += delta;
       	 create_time += delta;
       }

       public boolean post()
       {
       	 boolean remove = false;

       	 // Lifetime is 2000 ms of game time.
       	 if ( MyRenderer.get_time() - create_time > 2000.0f) remove = true;

       	 // Composes the spin increment onto the orientation each post, then renormalises so float
       	 // drift does not stretch the quaternion.
       	 q.multiply(tq);
       	 q.normalize();
       	 return remove;
       }
       
       public void reclaim()
       {
    	   ObjectPool.free(this);
       }
}
