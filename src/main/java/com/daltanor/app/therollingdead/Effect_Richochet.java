/*
 * Shows a brief ricochet spark: frame 0 of ModelCache.richochet_mesh, drawn at its position with a
 * random turn about z. post asks for removal after 30 ms. Instances are recycled through
 * initialize and through reclaim into ObjectPool.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Richochet extends SphereObject
{
       public static final float BALL_SIZE = 0.1f;
       public static ModelMesh mdl_mesh = null;

       Quarternion q = new Quarternion();
       Quarternion tq = new Quarternion();
       float rangle = 0;
       Vector3 axis = new Vector3();
       float create_time = 0;
       float model_scale;


       public Effect_Richochet(float rad, float angle)
       {
    	   super(rad);
       	 radius = rad;
       	 ghost = false;

       	 texture_index = MyRenderer.textures[MyRenderer.TEX_SHOT];

       	 // Static and shared; each construction reassigns it.
       	 mdl_mesh = ModelCache.richochet_mesh;
       	 axis.x = 0;
       	 axis.y = 0;
       	 axis.z = 1;
       	 // The turn about z is random, up to 10.
       	 rangle = ((float)Math.random())*10.0f;
       	 q.set(rangle,axis);


       	 velocity = 0;

       	 // Scale is proportional to radius, with radius 0.1 giving 1/192.
       	 model_scale = (1.0f/192.0f) * (radius/0.1f);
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
        	 // Pooled reuse rolls a new random turn, as the constructor does.
        	 rangle = ((float)Math.random())*10.0f;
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
      	 if ( mdl_mesh != null )
      	 {
         	 gl.glPushMatrix();
         	 gl.glTranslatef(position.x,position.y,position.z);
         	 gl.glScalef(model_scale,model_scale,model_scale);
         	 rotate(gl);
             // Uses the shot texture, and only the first frame.
             mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_SHOT];
      	     mdl_mesh.frames[0].draw(gl);
         	 gl.glPopMatrix();
      	 }
       }

      
      public void rotate(GL10 gl)
      {
    	 q.glRotate(gl);
      }
       
       
      /**
       * Moves the creation time forward by a pause length so the 30 ms lifetime is not used up
       * while paused.
       */
      public void adjust(long delta)
      {
       	 create_time += delta;
      }
    	   
      public boolean post() 
      { 
         boolean remove = false; 
          
         // Lifetime is 30 ms.
         if ( MyRenderer.get_time() - create_time > 30.0f) remove = true; 
          
         return remove; 
      }
       
      public void reclaim()
      {
     	 ObjectPool.free(this);
      }
}
