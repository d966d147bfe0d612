/*
 * Plays a shot flash as a 30-frame mesh animation from ModelCache.shot_mesh, at a fixed position
 * with a given turn about z. The frame equals the object's age in milliseconds, clamped to the
 * last frame, and post asks for removal once 30 ms have passed. Pooled instances are reset with
 * initialize and returned through reclaim.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Shot extends SphereObject
{
       public static final float BALL_SIZE = 0.1f;
       public static ModelMesh mdl_mesh = null;

       Quarternion q = new Quarternion();
       Quarternion tq = new Quarternion();
       float rangle = 0;
       Vector3 axis = new Vector3();
       long create_time = 0;
       float model_scale;


       public Effect_Shot(float rad, float angle)
       {
          super(rad);
       	 radius = rad;
       	 ghost = false;

       	 texture_index = MyRenderer.textures[MyRenderer.TEX_SHOT];

       	 // Static and shared; each construction reassigns it.
       	 mdl_mesh = ModelCache.shot_mesh;
       	 axis.x = 0;
       	 axis.y = 0;
       	 axis.z = 1;
       	 rangle = angle;
       	 q.set(rangle,axis);


       	 velocity = 0;

       	 // Radius 0.1 gives 1/192, and the scale grows in proportion to radius.
       	 model_scale = (1.0f/192.0f) * (radius/0.1f);
       	 create_time = MyRenderer.get_time();
       }

       public void initialize(float rad, float angle)
       {
        	 radius = rad;
        	 ghost = false;
           // Clears the finished flag so a recycled object is live again.
           done = false;

        	 axis.x = 0;
        	 axis.y = 0;
        	 axis.z = 1;
        	 rangle = angle;
        	 q.set(rangle,axis);


        	 velocity = 0;

        	 model_scale = (1.0f/192.0f) * (radius/0.1f);
        	 create_time = MyRenderer.get_time();
       }

       public boolean off_screen()
       {
    	   return false;
       }
       
       public void draw(GL10 gl)
       {
       	 // One frame per millisecond, read from the live clock. An age of 12 ms draws frame 12,
       	 // and anything past 29 stays on frame 29.
       	 long delta_time = MyRenderer.get_time() - create_time;
      	 if ( delta_time > 29 ) delta_time = 29;
      	 int frame_index = (int)(delta_time);
      	 if ( mdl_mesh != null )
      	 {
            // Premultiplied-alpha blending, switched on only for this draw.
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glPushMatrix();
         	 gl.glTranslatef(position.x,position.y,position.z);
         	 gl.glScalef(model_scale,model_scale,model_scale);
         	 rotate(gl);
             mdl_mesh.frames[frame_index].tindex = MyRenderer.textures[MyRenderer.TEX_SHOT];
      	     mdl_mesh.frames[frame_index].draw(gl);
         	 gl.glPopMatrix();
            gl.glDisable(GL10.GL_BLEND);
      	 }
       }

      public void rotate(GL10 gl)
      {
    	 q.glRotate(gl);
      }
       
      /**
       * Moves the creation time by a pause length so the flash does not expire across a pause.
       */
      public void adjust(long delta)
      {
       	 create_time += delta;
      }
    	   
      public boolean post() 
      { 
         boolean remove = false; 
          
         // Lifetime is 30 ms, about the span of the 30 frames.
         if ( MyRenderer.get_time() - create_time > 30.0f) remove = true; 
          
         return remove; 
      }
       
      public void reclaim()
      {
     	 ObjectPool.free(this);
      }
}
