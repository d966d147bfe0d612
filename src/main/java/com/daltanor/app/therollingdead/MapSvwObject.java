package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/**
 * Static block with a collision box 0.25 wide in x, 1 in y and 2 in z at scale 1.
 */
public class MapSvwObject extends MapBaseRectObject {

	int texture_index;

	public static ModelMesh base_mdl_mesh = null;

	float scale = 1;

	public float model_scale;

	public MapSvwObject (float x, float y, float z) {

		position.Set(x, y, z);

		transparent = true;
		base_mdl_mesh = ModelCache.svw_mesh;
		mesh = base_mdl_mesh;
		// scale/128 gives 0.0078125 at scale 1.
		model_scale = scale*1.0f/128;
		float minx = x-0.125f*scale;
		float miny = y-0.5f*scale;
		float minz = z-1.0f*scale;
		float maxx = x+0.125f*scale;
		float maxy = y+0.5f*scale;
		float maxz = z+1.0f*scale;

		make_surfaces(minx, miny, minz, maxx, maxy, maxz);

	}

	public void draw (GL10 gl) {

		if (mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);

			gl.glScalef(model_scale, model_scale, model_scale); // scale to fit size?

			// rotate may be over-ridden to align with a direction or at least face the player
			rotate(gl);

			// paint a frame
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);

			gl.glPopMatrix();
		}

	}

}
