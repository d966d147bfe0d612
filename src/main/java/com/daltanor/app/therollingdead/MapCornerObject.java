/*
 * A static corner post. It is drawn from ModelCache.corner_mesh and collides through a small
 * rectangular block of surfaces centred on its position.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapCornerObject extends MapBaseRectObject {
	int texture_index;
	
	public static ModelMesh base_mdl_mesh = null;
	public float model_scale;
	float scale = 1f;
	
	public MapCornerObject(float xin, float yin, float zin)
	{
		super();
		
		position.Set(xin, yin, zin);
		
		transparent = true;
		base_mdl_mesh = ModelCache.corner_mesh;
		
		mesh = base_mdl_mesh; 
		model_scale = scale * 1.0f / 128;
		
		// The footprint is half the size of a box, 0.5 x 0.5, and it is 2 tall. With scale 1, x
		// spans xin ± 0.25.
		float x1 = xin - scale * 0.25f;
		float y1 = yin - scale * 0.25f;
		float z1 = zin - scale * 1;
		float x2 = xin + scale * 0.25f;
		float y2 = yin + scale * 0.25f;
		float z2 = zin + scale * 1;		
		make_surfaces(x1, y1, z1, x2, y2, z2);	
		

	}
	
	
	public void draw(GL10 gl) {
		if (mesh != null)
		{
			gl.glPushMatrix(); // start draw
			gl.glTranslatef(position.x, position.y,  position.z);			 
			gl.glScalef(model_scale, model_scale, model_scale);
			
			rotate(gl);
				
		    base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
		    base_mdl_mesh.frames[0].draw(gl);
		    gl.glPopMatrix(); // end draw
	    }
	}
	
}
