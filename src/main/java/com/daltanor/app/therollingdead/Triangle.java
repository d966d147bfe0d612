package com.daltanor.app.therollingdead;

/**
 * One triangle of a sphere mesh (Mesh_Ball): three corners, their normals and texture coords.
 */
public class Triangle {
	/** How far each blow() moves a triangle outwards. */
	static float slew = 0.1f;

	float[] vertices = new float[9];
	float[] normals = new float[9];
	float[] tvertices = new float[6];
	short prim;

	public Triangle(float x1, float y1, float z1, float x2, float y2, float z2,
			float x3, float y3, float z3, short prim) {
		vertices = new float[] { x1, y1, z1, x2, y2, z2, x3, y3, z3 };
		this.prim = prim;
	}

	/**
	 * Puts the corners on a sphere of the given radius, with normals along the unit directions.
	 */
	void smooth(float radius) {
		for (int i = 0; i < 9; i += 3) {
			float len = (float) Math.sqrt(vertices[i] * vertices[i] + vertices[i + 1] * vertices[i + 1]
					+ vertices[i + 2] * vertices[i + 2]);
			for (int k = 0; k < 3; k++) {
				normals[i + k] = vertices[i + k] / len;
				vertices[i + k] = normals[i + k] * radius;
			}
		}
	}

	/**
	 * Spherical texture coordinates: longitude across u, latitude down v.
	 */
	void adjust_sphere_tvertices(float radius) {
		for (int i = 0; i < 3; i++) {
			float x = vertices[i * 3], y = vertices[i * 3 + 1], z = vertices[i * 3 + 2];
			float len = (float) Math.sqrt(x * x + y * y + z * z);
			tvertices[i * 2] = (float) (0.5 + Math.atan2(z, x) / (2 * Math.PI));
			tvertices[i * 2 + 1] = (float) (0.5 - Math.asin(len == 0 ? 0 : y / len) / Math.PI);
		}
	}

	/**
	 * Splits into four at the edge midpoints.
	 */
	Triangle[] subdivide() {
		float[] v = vertices;
		float[] m = new float[9];
		for (int k = 0; k < 3; k++) {
			m[k] = (v[k] + v[3 + k]) / 2;
			m[3 + k] = (v[3 + k] + v[6 + k]) / 2;
			m[6 + k] = (v[6 + k] + v[k]) / 2;
		}
		return new Triangle[] {
			new Triangle(v[0], v[1], v[2], m[0], m[1], m[2], m[6], m[7], m[8], prim),
			new Triangle(m[0], m[1], m[2], v[3], v[4], v[5], m[3], m[4], m[5], prim),
			new Triangle(m[6], m[7], m[8], m[3], m[4], m[5], v[6], v[7], v[8], prim),
			new Triangle(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], prim) };
	}

	/**
	 * Moves the triangle outwards along its mean normal by slew.
	 */
	void blow() {
		float[] n = new float[3];
		for (int k = 0; k < 3; k++) {
			n[k] = (normals[k] + normals[3 + k] + normals[6 + k]) / 3;
		}
		for (int i = 0; i < 9; i++) {
			vertices[i] += n[i % 3] * slew;
		}
	}
}
