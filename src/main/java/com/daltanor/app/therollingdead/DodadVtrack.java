/*
 * Places a track piece on the map that runs one unit along y, as a transparent rectangular map
 * object. The first constructor call loads "vtrack.md2" into class-wide fields, and every later
 * instance reuses that mesh and material. Each instance gets a thin bounding box around (x, y).
 * draw renders frame 0 of the shared mesh at a fixed height.
 */
package com.daltanor.app.therollingdead;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class DodadVtrack extends MapBaseRectObject
{
	   public float model_scale;

	   /**
	    * Shared by all instances and null until the first constructor loads it. It is assigned
	    * before the read, so a failed read is not retried by later constructors.
	    */
	   public static ModelMesh base_mdl_mesh = null;	
	   public static Material  base_material = null;
	   static float basemat[] = {  0.4f, 0.4f, 0.4f, 1.0f,
			   			    0.2f, 0.2f, 0.2f, 1.0f,
			   			    0.0f, 0.0f, 0.0f, 1.0f,
			   			    0.0f, 0.0f, 0.0f, 1.0f, };


	   /**
	    * Only the instance that performed the load assigns this; the others keep 0.
	    */
	   int texture_index;
		
       public DodadVtrack(float x, float y, float z)
       {
	    	  position.Set(x,y,z);
	    	  transparent = true;
			  // Only the first construction reads the asset; later ones reuse the parsed mesh.
			  if ( base_mdl_mesh == null )
			  {
		          base_mdl_mesh = new ModelMesh();
		          AssetManager manager = MyRenderer.context.getAssets();
		          try
		          {
		              InputStream fileinput = manager.open("vtrack.md2");
	              
		              base_mdl_mesh.load_from_stream(fileinput);
		              // The material is built once and attached to the shared mesh.
		              if ( base_material == null ) 
		              {
			              base_material = new Material();
			              base_material.load(basemat);
			              base_mdl_mesh.setMaterial(base_material);
			          }
		              
		              base_mdl_mesh.tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
		              texture_index = base_mdl_mesh.tindex;
		              fileinput.close();
		          }
		          catch ( IOException iox )
		          {
		              System.out.println("Problem reading file - " + iox);
		          }
			  }
	          mesh = base_mdl_mesh;
	          model_scale = 1.0f/128.0f;
		      // This is the Htrack box turned 90 degrees: 64/1024 = 0.0625 along x and 1 unit
		      // along y, centred on (x, y). z is fixed at -1 to 1 whatever z was passed in.
		      minx = x - 32.0f/1024.0f;
	          miny = y - 0.5f;
	          minz = -1.0f;
	          maxx = x + 32.0f/1024.0f;
	          maxy = y + 0.5f;
	          maxz = 1.0f;
       }

    	  
       @Override
       public void draw(GL10 gl)
       {
    	  if ( mesh != null)
    	   {
		      gl.glPushMatrix();
		      // Depth is pinned at -1/8 rather than position.z, the level Effect_Hero_Gib bounces
		      // off.
		      gl.glTranslatef(position.x,position.y,-1.0f/8.0f);
		      // 1/128 maps 128 model units to one world unit.
		      gl.glScalef(model_scale,model_scale,model_scale);
		      rotate(gl);   
		      // Material and level texture are reset on frame 0 at every draw, so the frame
		      // renders with them whatever other code changed.
		      base_mdl_mesh.frames[0].setMaterial(base_material);
	    	  base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
	    	  base_mdl_mesh.frames[0].draw(gl);
		      gl.glPopMatrix();
    	  }
       }
	}
