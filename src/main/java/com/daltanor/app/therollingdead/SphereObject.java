package com.daltanor.app.therollingdead;

/**
 * A ball-shaped object: it collides as a sphere of the given radius.
 */
public class SphereObject extends GameObject {
	public float radius;
	public int texture_index;

	public SphereObject(float rad) {
		radius = rad;
	}

	/**
	 * Earliest time within maxtime at which the moving sphere other touches this one, both moving
	 * along direction * velocity; maxtime when they do not meet, are moving apart, or this one
	 * is a ghost. At contact collide_normal points from this centre to other's.
	 */
	@Override
	public float collide(SphereObject other, float maxtime) {
		if (ghost) {
			return maxtime;
		}
		Vector3 d = Vector3.alloc();
		Vector3 v = Vector3.alloc();
		Vector3 m = Vector3.alloc();
		Vector3.subtract(d, other.position, position);
		Vector3.scale(v, other.direction, other.velocity);
		Vector3.scale(m, direction, velocity);
		Vector3.subtract(v, v, m);
		float r = radius + other.radius;
		float a = Vector3.dot_product(v, v);
		float b = Vector3.dot_product(d, v);
		float c = Vector3.dot_product(d, d) - r * r;
		float time = maxtime;
		if (b < 0) {
			float disc = b * b - a * c;
			float t = c <= 0 ? 0 : disc < 0 ? maxtime : (-b - (float) Math.sqrt(disc)) / a;
			if (t < maxtime) {
				time = t;
				// the centres at contact
				Vector3.scale(v, v, t);
				Vector3.add(d, d, v);
				Vector3.normalize(collide_normal, d);
			}
		}
		Vector3.free();
		Vector3.free();
		Vector3.free();
		return time;
	}

	/**
	 * True when this sphere's footprint overlaps the brush's box.
	 */
	@Override
	public boolean check_inside(Object_Brush b) {
		return position.x + radius > b.minx && position.x - radius < b.maxx
				&& position.y + radius > b.miny && position.y - radius < b.maxy;
	}
}
