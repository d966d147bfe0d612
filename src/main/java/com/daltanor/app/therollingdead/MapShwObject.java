package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/**
 * A transparent wall piece drawn with the shared shw mesh. Its collision box, built once from the
 * position, is 1 wide in x, 0.25 in y and 2 in z at scale 1.
 */
public class MapShwObject extends MapBaseRectObject {
	int texture_index;
	public static ModelMesh base_mdl_mesh;
	float scale = 1.0f;
	public float model_scale;

	public MapShwObject(float x, float y, float z) {
		position.Set(x, y, z);
		transparent = true;
		base_mdl_mesh = ModelCache.shw_mesh;
		mesh = base_mdl_mesh;
		model_scale = scale * 1.0f / 128.0f;
		// At (2, -3, 0) the box spans x 1.5 to 2.5, y -3.125 to -2.875 and z -1 to 1. These locals
		// feed only make_surfaces.
		float minx = x - scale * 0.5f;
		float miny = y - scale * 0.125f;
		float minz = z - scale * 1.0f;
		float maxx = x + scale * 0.5f;
		float maxy = y + scale * 0.125f;
		float maxz = z + scale * 1.0f;
        make_surfaces(minx, miny, minz, maxx, maxy, maxz);
	}
	
    public void draw(GL10 gl) {
		if (mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			rotate(gl);
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}    	
    }
}
