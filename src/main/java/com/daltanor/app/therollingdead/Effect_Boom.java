/*
 * Plays an explosion as a 30-frame mesh animation from ModelCache.boom_mesh, fixed in place with a
 * given turn about z. The frame comes from the object's age at 5 ms per frame and holds still
 * while the renderer is paused. post requests removal after 150 ms, and the object returns to
 * ObjectPool through reclaim; initialize reuses a pooled object.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Boom extends SphereObject
{
       public static final float BALL_SIZE = 0.1f;
       public static ModelMesh mdl_mesh = null;

       Quarternion q = new Quarternion();
       Quarternion tq = new Quarternion();
       float rangle = 0;
       Vector3 axis = new Vector3();
       long create_time = 0;
       float model_scale;


       public Effect_Boom(float rad, float angle)
       {
    	 super(rad);
       	 radius = rad;
       	 ghost = false;

       	 texture_index = MyRenderer.textures[MyRenderer.TEX_BOOM];

       	 mdl_mesh = ModelCache.boom_mesh;
       	 axis.x = 0;
       	 axis.y = 0;
       	 axis.z = 1;
       	 rangle = angle;
       	 q.set(rangle,axis);


       	 velocity = 0;

       	 // Scale grows linearly with radius: radius 0.1 gives 1/192, and 0.2 gives 2/192.
       	 // Multiplying by 0.66 makes radius 0.1 come out at about 0.00344.
       	 model_scale = (1.0f/192.0f) * (radius/0.1f);
       	 model_scale *= 0.66f;
       	 create_time = MyRenderer.get_time();
       }

       public void initialize(float rad, float angle)
       {
        	 radius = rad;
        	 ghost = false;
           done = false;

        	 axis.x = 0;
        	 axis.y = 0;
        	 axis.z = 1;
        	 rangle = angle;
        	 q.set(rangle,axis);


        	 velocity = 0;

        	 model_scale = (1.0f/192.0f) * (radius/0.1f);
        	 model_scale *= 0.7f;
        	 create_time = MyRenderer.get_time();
             // Pooled reuse also adds the position to MyRenderer.strails.
             MyRenderer.strails.add(position);
       }

       public boolean off_screen()
       {
    	   return false;
       }
    	   
       public void draw(GL10 gl)
       {
       	 long delta_time = MyRenderer.get_time()-create_time;
         // While paused, the age is measured to pause_time, so the animation holds its current
         // frame.
         if ( MyRenderer.paused ) delta_time = MyRenderer.pause_time-create_time;
       	 // 5 ms per frame, clamped to index 29, the last of 30 frames. An age of 73 ms gives frame
       	 // 14.
       	 delta_time /= 5;
       	 if ( delta_time > 29 ) delta_time = 29;
       	 int frame_index = (int)(delta_time);

      	 if ( mdl_mesh != null )
      	 {
             // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending; it is switched
             // off again after the draw.
             gl.glEnable(GL10.GL_BLEND);
             gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         	 gl.glPushMatrix();
         	 gl.glTranslatef(position.x,position.y,position.z);
         	 gl.glScalef(model_scale,model_scale,model_scale);
         	 rotate(gl);
             mdl_mesh.frames[frame_index].tindex = MyRenderer.textures[MyRenderer.TEX_BOOM];
      	     mdl_mesh.frames[frame_index].draw(gl);
         	 gl.glPopMatrix();
             gl.glDisable(GL10.GL_BLEND);
      	 }
       }

      
      public void rotate(GL10 gl)
      {
    	 q.glRotate(gl);		  
      }
       
       
      public void adjust(long delta)
      {
       	 create_time += delta;
      }
    	   
      public boolean post() 
      { 
         boolean remove = false; 
          
         // 5 × 30 = 150 ms, the length of all 30 frames at 5 ms each.
         if ( MyRenderer.get_time() - create_time > 5*30.0f) remove = true; 
          
         return remove; 
      }
       
      public void reclaim()
      {
     	 ObjectPool.free(this);
      }
}
