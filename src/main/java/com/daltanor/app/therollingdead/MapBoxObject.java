/*
 * A static box obstacle. It is drawn from ModelCache.box_mesh and collides through rectangular
 * surfaces built by make_surfaces around its position.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapBoxObject extends MapBaseRectObject {
	int texture_index;
	
	public static ModelMesh base_mdl_mesh = null;
	public float model_scale;
	float scale = 1f;
	
	public MapBoxObject(float xin, float yin, float zin)
	{
		super();
		
		position.Set(xin, yin, zin);
		
		transparent = true;
		base_mdl_mesh = ModelCache.box_mesh;
		
		mesh = base_mdl_mesh; 
		model_scale = scale * 1.0f / 128;
		
		// The collider is 1 x 1 in the plane and 2 tall, centred on the position. With scale 1, x
		// spans xin ± 0.5.
		float x1 = xin - scale * 0.5f;
		float y1 = yin - scale * 0.5f;
		float z1 = zin - scale * 1;
		float x2 = xin + scale * 0.5f;
		float y2 = yin + scale * 0.5f;
		float z2 = zin + scale * 1;		
		make_surfaces(x1, y1, z1, x2, y2, z2);	
		

	}
	
	
	/**
	 * The box always uses frame 0 with the level texture.
	 */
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
