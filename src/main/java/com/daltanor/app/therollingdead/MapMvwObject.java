package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapMvwObject extends MapBaseRectObject
{
	int texture_index;
	float scale = 1.0f;
    	
    public static ModelMesh base_mdl_mesh = null;
	public float model_scale;

	public MapMvwObject(float x, float y, float z)
	{
		super();
		position.Set(x, y, z);
		transparent = true;;
		base_mdl_mesh = ModelCache.mvw_mesh;
		mesh = base_mdl_mesh;
		model_scale = scale * 1.0f/128.0f;
		float minx = x-scale*0.125f, miny = y-scale*1, minz = z-scale*1;
		float maxx = x+scale*0.125f, maxy = y+scale*1, maxz = z+scale*1;
		make_surfaces(minx, miny, minz, maxx, maxy, maxz);
	}
	
	public void draw(GL10 gl)
	{
		if (mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			// rotate is not overridden here, so the inherited rotation is applied after scaling.
			rotate(gl);
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}
	}
}
