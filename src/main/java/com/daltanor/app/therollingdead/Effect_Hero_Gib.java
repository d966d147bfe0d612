/*
 * One of four hero body chunks is thrown upward, bounces off the ground at z = -1/8, drops trail
 * points, and is removed after 4 seconds. Each constructor refills the shared four-entry mesh
 * array from ModelCache, and gib_index chooses the chunk to draw. act handles movement, trails,
 * bouncing and stepped gravity. post applies the spin and reports expiry, and adjust shifts
 * timestamps across a pause.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Hero_Gib extends SphereObject
{
       /**
        * Indexed by gib_index, which must be 0–3.
        */
       public static ModelMesh [] mdl_mesh = new ModelMesh[4];

       /**
        * q is the current orientation; tq is the spin added at each post.
        */
       Quarternion q = new Quarternion();
       Quarternion tq = new Quarternion();
       float rangle = 0;
       Vector3 axis = new Vector3();
       float create_time = 0;
       int gib_index = 0;
       long next_trail_time = 0;
       long gravity_time = 0;
       long gravity_interval = 50;
       float model_scale;
       

       public Effect_Hero_Gib(float rad, int index)
       {
       	 super(rad);
       	 gib_index = index;
       	 radius = rad;
       	 ghost = false;

       	 texture_index = MyRenderer.textures[MyRenderer.TEX_HERO];

       	 mdl_mesh[0] = ModelCache.hero_gib1_mesh;
       	 mdl_mesh[1] = ModelCache.hero_gib2_mesh;
       	 mdl_mesh[2] = ModelCache.hero_gib3_mesh;
       	 mdl_mesh[3] = ModelCache.hero_gib4_mesh;

       	 axis.x = 0;
       	 axis.y = 0;
       	 // The axis is vertical after normalising, so q starts as a random turn of up to 10 about
       	 // z.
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

       	 // Launch speed is between 5 and 7.
       	 velocity = 5.0f+((float)Math.random())*2;
       	 // x and y jitter of ±0.5 against z = 6 keeps the throw nearly vertical. For example,
       	 // (0.5, 0, 6) normalises to about (0.083, 0, 0.997).
       	 direction.x = (float)(Math.random()-0.5);
       	 direction.y = (float)(Math.random()-0.5);
       	 direction.z = 6.0f;
       	 Vector3.normalize(direction, direction);

         // Radius 0.1 gives 1/192, and the scale grows in proportion to radius.
         model_scale = (1.0f/192.0f) * (radius/0.1f);
       	 create_time = MyRenderer.get_time();
       	 gravity_time = MyRenderer.get_time() + ((long)(Math.random()*gravity_interval));
       }

       public boolean off_screen()
       {
    	   return false;
       }
       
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
          	 // gib_index outside 0–3 would throw here.
          	 mdl_mesh[gib_index].frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_HERO];
      	     mdl_mesh[gib_index].frames[0].draw(gl);
         	 gl.glPopMatrix();
      	 }
       }

       public void act(float dt)
       {
       	 Vector3 temp = Vector3.alloc();
       	 Vector3.scale(temp, direction, velocity*dt);
       	 Vector3.add(position, position, temp);

       	 long time = MyRenderer.get_time();

       	 if ( time > next_trail_time )
       	 {
       	 	 // Drops a trail point about every 30–35 ms.
       	 	 MyRenderer.trails.add(position);
         	 next_trail_time = 30 + time + (long)(Math.random()*5.0);
       	 }

       	 // bounce off the ground plane
       	 if ( position.z < -1.0f/8.0f )
         {
        	 // Flips z by the formula shown and reverses vertical motion. For example, z = -0.2
        	 // becomes 0.075. Each bounce keeps 80% of the speed and picks a new, gentler spin
        	 // below 1/3.
        	 position.z = -(position.z+1.0f/8.0f);
        	 direction.z = -direction.z;
        	 velocity *= 0.8f;

           	 axis.x = (float)(Math.random()-0.5);
           	 axis.y = (float)(Math.random()-0.5);
           	 axis.z = (float)((Math.random()-0.5))/2.0f;
           	 Vector3.normalize(axis, axis);
           	 rangle = ((float)(Math.random()))/3.0f;
           	 tq.set(rangle,axis);
         }

         if ( MyRenderer.smooth == true )
         {
	        // Runs one gravity step per elapsed 50 ms interval, in the same way as the blade gib.
	        // Nothing runs while smooth is off.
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
        * Shifts all timestamps by the pause length so that trails, gravity and lifetime resume
        * where they left off.
        */
       public void adjust(long delta)
       {
       	 next_trail_time += delta;
       	 gravity_time += delta;
       	 create_time += delta;
       }

       public boolean post()
       {
       	 boolean remove = false;

       	 // Lifetime is 4000 ms.
       	 if ( MyRenderer.get_time() - create_time > 4000.0f) remove = true;

       	 // Composes the spin onto the orientation and renormalises it against float drift.
       	 q.multiply(tq);
       	 q.normalize();
       	 return remove;
       }
}
