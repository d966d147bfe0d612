package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/**
 * Four RGBA rows: ambient, diffuse, specular and emission, applied to both faces.
 */
public class Material {
	private final float[] values = new float[16];

	public void load(float[] table) {
		System.arraycopy(table, 0, values, 0, 16);
	}

	public void apply(GL10 gl) {
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, values, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, values, 4);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, values, 8);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, values, 12);
	}
}
