/*
 * Keeps one mesh's positions, normals, texture coordinates and indices in native-order direct
 * buffers and draws them as indexed triangles. The setters may run in any order. draw() does
 * nothing until all four buffers exist, then applies the material, binds the texture and sets the
 * GL pointers.
 */
package com.daltanor.app.therollingdead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Indexed triangles in direct buffers, drawn with one texture and an optional material.
 */
public class Mesh {
	int tindex;
	ShortBuffer indicesBuffer;
	int numOfIndices;
	FloatBuffer tverticesBuffer;
	FloatBuffer verticesBuffer;
	FloatBuffer normalsBuffer;
	Material material;

	static FloatBuffer floats(float[] values) {
		// The buffer is direct and in native byte order, as the GL pointer calls need, at four
		// bytes per float.
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values);
		// The buffer is rewound so GL reads from the first value.
		fb.position(0);
		return fb;
	}

	void setVertices(float[] values) {
		verticesBuffer = floats(values);
	}

	void setNormals(float[] values) {
		normalsBuffer = floats(values);
	}

	void setTextureVertices(float[] values) {
		tverticesBuffer = floats(values);
	}

	/**
	 * GL reads these as unsigned shorts, so vertex numbers up to 65535 fit, with those above 32767
	 * stored as negative Java shorts.
	 */
	void setIndices(short[] values) {
		indicesBuffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indicesBuffer.put(values);
		indicesBuffer.position(0);
		numOfIndices = values.length;
	}

	void setTextureIndex(int index) {
		tindex = index;
	}

	public void setMaterial(Material material_in) {
		material = material_in;
	}

	void draw(GL10 gl) {
		if (verticesBuffer == null || normalsBuffer == null || tverticesBuffer == null || indicesBuffer == null) {
			return;
		}
		if (material != null) {
			material.apply(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tindex);
		// Three floats per vertex, one normal per vertex and two texture coordinates are all
		// paired through the same index.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tverticesBuffer);
		quickdraw(gl);
	}

	/**
	 * Draws again with the pointers, texture and material that the last draw() set.
	 */
	void quickdraw(GL10 gl) {
		if (indicesBuffer != null) {
			gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		}
	}
}
