/*
 * Keeps a fixed ring of up to 50 blood splats on the ground and draws them as textured tiles. All
 * slot data is static, so every Decals instance shares it. add adjusts the slot count and minimum
 * spacing to the graphics level. It skips areas the brush grid already marks as splattered, and it
 * writes each accepted splat into the next ring slot, overwriting the oldest. draw grows each new
 * splat in over SPLAT_TIME and batches the splats by texture. clear deactivates every slot.
 */
package com.daltanor.app.therollingdead;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/*----------------------------------------------

  Class for blood splatters.
  
  ------------*/

public class Decals 
{
	/**
	 * Capacity of the ring. total can lower the number of slots in use, but never raise it past
	 * this.
	 */
	public static final int NUM_ELEM = 50;
	public static Vector3[] position = new Vector3[NUM_ELEM];
	public static Quarternion[] q = new Quarternion[NUM_ELEM];
	
	public static boolean[] active = new boolean[NUM_ELEM];
	public static int[] tex_index = new int[NUM_ELEM];
	public static long[] create_time = new long[NUM_ELEM];
	/**
	 * Time units a new splat takes to grow from zero to full size.
	 */
	static final long SPLAT_TIME = 100l;
	
	/**
	 * The next ring slot to write; it wraps back to 0 at total.
	 */
	public static int index = 0;
	public static int[] tile_tex = new int[4];
	
	public static ModelMesh base_mdl_mesh = null;
	public static Material base_material = null;
	
	public float model_scale;
	
	Vector3 axis = new Vector3();
	/**
	 * Slots in use at the current graphics level: 50, 25, 12 or 0.
	 */
	int total = NUM_ELEM;
	/**
	 * The minimum distance from an existing splat that a new one needs to be accepted.
	 */
	float distribution = 0.5f;
	/**
	 * Starts at 4 to match the defaults for total and distribution. The first add with a different
	 * level recomputes them.
	 */
	int last_graphics_level = 4;
	
	/**
	 * Material values passed to Material.load for the shared splat mesh.
	 */
	static float[] basemat = {0.5f,0.5f,0.5f,1.0f,0.7f,0.7f,0.7f,1.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,1.0f};
	
	
	int texture_index;

	
	public Decals ()
	    {
	    	// The mesh and material are loaded once and kept static. On an IOException the message
	    	// is printed and construction continues.
	    	if (base_mdl_mesh == null)
                {
	    	      base_mdl_mesh = new ModelMesh();
	    	      AssetManager assets = MyRenderer.context.getAssets();
	    	      
	    	      try {
	    	          InputStream file = assets.open("tile.md2");
	    	          base_mdl_mesh.load_from_stream(file);
	                  if (base_material == null)
	                	 {
	                	   base_material = new Material();
	                	   base_material.load (basemat);
	        	           base_mdl_mesh.setMaterial(base_material);
	                	 }
	                  texture_index = base_mdl_mesh.tindex = MyRenderer.textures[MyRenderer.TEX_BLOODA];
	        	      file.close();
	        	    }
                  catch (IOException iox)
                 	{
                      System.out.println("Problem reading file - " + iox);
                 	} 
                }
	        // Replaces every slot's vector and rotation and marks each slot inactive, for all
	        // instances alike.
	        for (int i = 0; i < NUM_ELEM; i++)
	        {
	          position[i] = new Vector3();
	          q[i] = new Quarternion();
	          active[i] = false;
	        }
	        model_scale = 0.0390625f; 
	    	base_mdl_mesh.frames[0].setMaterial(base_material);
	    	base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_BLOODA];
	        axis.x = 0.0f;
	        axis.y = 0.0f;
	        axis.z = 1.0f;
	    }
	    
	
	public void add (float x, float y)
	    {
		  float nearest = 99.0f;
		  
		  // Now adjust the quality parameters
		  if (MyRenderer.graphics_level != last_graphics_level)
		   {
		    if (MyRenderer.graphics_level == 4) // every splat
		      {
		       total = NUM_ELEM;
		       distribution = 0.5f;
		      }
		    else
			if (MyRenderer.graphics_level == 3) // fewer splats
			  {
			   total = 25;
			   distribution = 0.6f;
			  }
		    else
		    if (MyRenderer.graphics_level == 2) // Few splats
		    	  {
		    	   total = 12;
		    	   distribution = 0.8f;
		    	  }
		    else
		    if (MyRenderer.graphics_level == 1) // Few splats
		      {
		       total = 0;
		      }
		    // A lower total can leave index past the new end, so it is wrapped to 0. At level 1,
		    // total is 0 and index stays 0.
		    if (index >= total) index = 0;
		    last_graphics_level = MyRenderer.graphics_level;
		   }
		  
		  
		  // Don't show splats if the area is already bloody
		  if (MyRenderer.brushes.get_splats(x,y) < 1 && last_graphics_level != 1)
		   {
		    
		    // nearest starts at 99, so with no active splats any position is accepted. The scan
		    // stops early once some splat is within distribution, because that already rejects the
		    // new one.
		    for (int i = 0; i < total; i++)
		      {
		       if (active[i])
		         {
		       	  float dx = position[i].x - x;
		       	  float dy = position[i].y - y;
		       	  float dist = (float)Math.sqrt(dx * dx + dy * dy);
		       	  if (dist < nearest)
		       	    {
		       	      nearest = dist;
		       	    }
		       	  if (nearest < distribution)
		       	    {
		       		  break;
		       	    }
		         }
		      }
		    
		    // Example at level 3 (spacing 0.6): a splat 0.5 from an existing one is dropped, while
		    // one 0.7 away fills slot index.
		    if (nearest > distribution)
		      {
		    	  active[index] = true;
		    	  // Placed at z = -0.125 with one of four random textures and a random turn of 0
		    	  // to 10 about z.
		    	  position[index].Set(x,y,-0.125f);
		    	  tex_index[index] = (int)(Math.random() * 4);
		          float angle = (float)Math.random() * 10.0f;
		          q[index].set(angle,axis);
		          create_time[index] = MyRenderer.get_time();
		    	  index++;
		    	  if (index >= total)
			   	 	{
		    		  index = 0;
			   	 	}
		    	  // Marks the area in the brush grid, so later adds there are refused.
		    	  MyRenderer.brushes.increment_splats(x,y);
		      }
		   }
	    }

	public void act (float dt)
	{

	}

	public void draw (GL10 gl)
	    {
	     long time = MyRenderer.get_time();
	    	
         // Blends with GL_ONE and one minus source alpha, and lighting is off for the whole pass.
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         gl.glDisable(GL10.GL_LIGHTING);

         tile_tex[0] = MyRenderer.textures[MyRenderer.TEX_BLOODA];
         tile_tex[1] = MyRenderer.textures[MyRenderer.TEX_BLOODB];
         tile_tex[2] = MyRenderer.textures[MyRenderer.TEX_BLOODC];
         tile_tex[3] = MyRenderer.textures[MyRenderer.TEX_BLOODD];

         // One pass per blood texture. Each pass draws only the slots using that texture.
         for (int j = 0; j < 4; j++)
         {
         boolean first = true;	 	
	     for (int i = 0; i < total; i++)
		    {
		 	 if (active[i])
		 	 {
		 		if (tex_index[i] != j) {continue;}
		 		
		 	    float scale = model_scale;
		 	 	
		 	    // Scales in x and y only, from 0 up to model_scale over SPLAT_TIME. For example,
		 	    // 40 time units after creation the scale is 0.0390625 × 0.4 = 0.015625.
		 	    if (time < create_time[i]+SPLAT_TIME)
		 	    {
		 	      scale = scale * ((float)(time-create_time[i])/(float)SPLAT_TIME);
		 	    }
		 	 	
		 	 	gl.glPushMatrix();
         		
         		gl.glTranslatef (position[i].x,position[i].y,position[i].z);
         		gl.glScalef (scale,scale,1.0f);
         		q[i].glRotate(gl);
         		base_mdl_mesh.frames[0].tindex = tile_tex[tex_index[i]];
         		
         		// The first splat of each texture pass gets a full draw, then lighting is switched
         		// off again and the tile is drawn a second time with quickdraw. The remaining
         		// splats use quickdraw only.
         		if (first)
         		   {
         		    base_mdl_mesh.frames[0].draw(gl);
                    gl.glDisable(GL10.GL_LIGHTING);
                    base_mdl_mesh.frames[0].quickdraw(gl);
                    first = false;
         		   }
         		else
         		   {
                    base_mdl_mesh.frames[0].quickdraw(gl);
         		   }
   		
         		gl.glPopMatrix();
		 	 }
		    }
         }
         
  		 // Turns lighting back on and blending off after the pass.
  		 gl.glEnable(GL10.GL_LIGHTING);
  		 gl.glDisable(GL10.GL_BLEND);
	    }
	
	public void clear ()
	{
     	// Clears all 50 slots regardless of total, but leaves index where it was.
     	for (int i = 0; i < NUM_ELEM; i++)
            {
     	      active[i] = false;
            }
	}


}
