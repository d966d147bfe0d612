package com.daltanor.app.therollingdead;

/**
 * A 3D vector with static operations that take the output first. The output may also be an input.
 * alloc() and free() run a scratch stack for temporaries, used strictly in pairs (LIFO).
 */
public class Vector3 {
	public float x, y, z;

	private static final Vector3[] pool = new Vector3[256];
	private static int pool_index = 0;

	static {
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Vector3();
		}
	}

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		Set(x, y, z);
	}

	public void Set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Takes the next scratch vector; it stays valid until its matching free().
	 */
	public static Vector3 alloc() {
		if (pool_index >= pool.length) {
			throw new IllegalStateException("Vector3 scratch stack overflow");
		}
		return pool[pool_index++];
	}

	/**
	 * Gives back the most recently taken scratch vector.
	 */
	public static void free() {
		if (pool_index <= 0) {
			throw new IllegalStateException("Vector3 scratch stack underflow");
		}
		pool_index--;
	}

	static void copy(Vector3 dest, Vector3 src) {
		dest.Set(src.x, src.y, src.z);
	}

	static void add(Vector3 dest, Vector3 a, Vector3 b) {
		dest.Set(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	static void subtract(Vector3 dest, Vector3 a, Vector3 b) {
		dest.Set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	static void scale(Vector3 dest, Vector3 src, float s) {
		dest.Set(src.x * s, src.y * s, src.z * s);
	}

	static void inverse(Vector3 dest, Vector3 src) {
		dest.Set(-src.x, -src.y, -src.z);
	}

	static float dot_product(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	static float length(Vector3 v) {
		return (float) Math.sqrt(dot_product(v, v));
	}

	/**
	 * A zero vector stays zero.
	 */
	static void normalize(Vector3 dest, Vector3 src) {
		float len = length(src);
		if (len == 0) {
			dest.Set(0, 0, 0);
		} else {
			scale(dest, src, 1.0f / len);
		}
	}

	/**
	 * Right-handed a × b.
	 */
	static void cross_product(Vector3 dest, Vector3 a, Vector3 b) {
		dest.Set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * Mirrors v across the plane of normal n: v - (1+k)(v·n)n / (n·n); k = 1 is a full mirror.
	 */
	static void reflect(Vector3 dest, Vector3 v, Vector3 n, float k) {
		float nn = dot_product(n, n);
		if (nn == 0) {
			copy(dest, v);
			return;
		}
		float f = (1 + k) * dot_product(v, n) / nn;
		dest.Set(v.x - f * n.x, v.y - f * n.y, v.z - f * n.z);
	}

	/**
	 * Heading in the xy plane in radians, 0 along +x, counter-clockwise positive.
	 */
	static float angle(Vector3 v) {
		return (float) Math.atan2(v.y, v.x);
	}

	/**
	 * Unsigned angle between a and b in degrees, for vectors of any length.
	 */
	static float delta_angle(Vector3 a, Vector3 b) {
		float len = length(a) * length(b);
		if (len == 0) {
			return 0;
		}
		float c = dot_product(a, b) / len;
		return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c))));
	}

	/**
	 * Rotates src about x, then y, then z by the angles (radians) in angles.
	 */
	static void rotatezyx(Vector3 dest, Vector3 src, Vector3 angles) {
		float px = src.x, py = src.y, pz = src.z, c, s, t;
		c = (float) Math.cos(angles.x); s = (float) Math.sin(angles.x);
		t = py * c - pz * s; pz = py * s + pz * c; py = t;
		c = (float) Math.cos(angles.y); s = (float) Math.sin(angles.y);
		t = px * c + pz * s; pz = -px * s + pz * c; px = t;
		c = (float) Math.cos(angles.z); s = (float) Math.sin(angles.z);
		t = px * c - py * s; py = px * s + py * c; px = t;
		dest.Set(px, py, pz);
	}
}
