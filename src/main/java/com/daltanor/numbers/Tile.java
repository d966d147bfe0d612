package com.daltanor.numbers;

import com.daltanor.app.therollingdead.Material;
import com.daltanor.app.therollingdead.MyRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured, unlit quad cut from region (u, v, w, h) of texture slot tex. The slot is looked up
 * when it draws, since the game reloads some slots under new texture names.
 */
public class Tile {
	public boolean transparent = false;
	public float scale;

	int tex;
	float u, v, w, h;
	Material material;

	FloatBuffer vertices = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	FloatBuffer tvertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	public Tile(int tex, float u, float v, float w, float h, float scale) {
		this.tex = tex;
		this.u = u;
		this.v = v;
		this.w = w;
		this.h = h;
		this.scale = scale;
	}

	public void setMaterial(Material material_in) {
		material = material_in;
	}

	/**
	 * Lower-left corner at (x, y), size w*s by h*s.
	 */
	public void draw(GL10 gl, float x, float y, float z, float s) {
		draw(gl, x, y, z, s, s, s);
	}

	/**
	 * The same quad centred on (x, y).
	 */
	public void drawc(GL10 gl, float x, float y, float z, float s) {
		draw(gl, x - w * s / 2, y - h * s / 2, z, s);
	}

	/**
	 * Size w*sx by h*sy; the region is cut to w*sx/full wide, so a bar grows rather than
	 * stretches.
	 */
	public void draw(GL10 gl, float x, float y, float z, float sx, float sy, float full) {
		float x2 = x + w * sx, y2 = y + h * sy, u2 = u + w * sx / full;
		vertices.put(0, x).put(1, y).put(2, z).put(3, x2).put(4, y).put(5, z)
			.put(6, x2).put(7, y2).put(8, z).put(9, x).put(10, y2).put(11, z);
		tvertices.put(0, u).put(1, v + h).put(2, u2).put(3, v + h).put(4, u2).put(5, v).put(6, u).put(7, v);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		if (transparent) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		if (material != null) {
			material.apply(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, MyRenderer.textures[tex]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tvertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		if (transparent) {
			gl.glDisable(GL10.GL_BLEND);
		}
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnable(GL10.GL_LIGHTING);
	}
}
