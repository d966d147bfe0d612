package com.daltanor.app.therollingdead;

/**
 * A flat polygon face that only blocks within its outline. Its edges are kept as edge planes
 * (origin, end, outward in-plane normal); a sphere that strikes an edge from beside the face
 * reports reason 2.
 */
public class Surface extends Plane {

	Plane[] edges;

	/**
	 * loop holds the face's points as xyz triples, the last repeating the first, running
	 * counter-clockwise seen from the outside.
	 */
	public Surface(float[] loop) {
		int n = loop.length / 3 - 1;
		Vector3[] points = new Vector3[n + 1];
		for (int i = 0; i <= n; i++) {
			points[i] = new Vector3(loop[i * 3], loop[i * 3 + 1], loop[i * 3 + 2]);
		}
		Vector3 a = new Vector3();
		Vector3 b = new Vector3();
		Vector3.subtract(a, points[1], points[0]);
		Vector3.subtract(b, points[2], points[1]);
		Vector3.cross_product(normal, a, b);
		Vector3.normalize(normal, normal);
		Vector3.copy(origin, points[0]);

		box[0] = box[1] = box[2] = Float.MAX_VALUE;
		box[3] = box[4] = box[5] = -Float.MAX_VALUE;
		edges = new Plane[n];
		for (int i = 0; i < n; i++) {
			float[] p = { points[i].x, points[i].y, points[i].z };
			for (int k = 0; k < 3; k++) {
				box[k] = Math.min(box[k], p[k]);
				box[k + 3] = Math.max(box[k + 3], p[k]);
			}
			Vector3.subtract(a, points[i + 1], points[i]);
			Vector3.cross_product(b, a, normal);
			Vector3.normalize(b, b);
			edges[i] = new Plane(points[i + 1], points[i], b);
		}
	}

	/**
	 * A face on the whole plane p; nothing reaches this constructor, which only the unused
	 * Object_Brush(float[], ...) constructor calls.
	 */
	public Surface(Plane p, Planes all, Brush brush) {
		super(p.origin, p.normal);
		edges = new Plane[0];
	}

	@Override
	public void testInsertion(Collision.Result result, Vector3 vpoint, Vector3 vdir, float radius, int testId) {
		if (this.lastTestId == testId) {
			result.intersection = false;
			return;
		}
		this.lastTestId = testId;

		Collision.testInsertion(result, origin, normal, vpoint, vdir, radius);
		if (result.intersection) {
			boolean inside = true;
			for (Plane edge : edges) {
				inside &= Collision.testBehind(edge.origin, edge.normal, result.point);
			}
			if (inside) {
				result.reason = 1;
				result.p = this;
				return;
			}
			result.intersection = false;
		}

		// The sphere may still strike an edge of the face from beside it.
		float best = 2;
		for (Plane edge : edges) {
			float t = edgeTime(result, edge.end, edge.origin, vpoint, vdir, radius, best);
			if (t < best) {
				best = t;
			}
		}
		if (best <= 1) {
			result.intersection = true;
			result.dist = best;
			result.reason = 2;
			result.p = this;
		}
	}

	/**
	 * Earliest fraction t of move at which a sphere at pos touches the segment a-b, if below
	 * best; the contact normal and point go into result then. Returns best when there is no
	 * earlier touch.
	 */
	private static float edgeTime(Collision.Result result, Vector3 a, Vector3 b, Vector3 pos, Vector3 move,
			float radius, float best) {
		Vector3 e = Vector3.alloc();
		Vector3 w = Vector3.alloc();
		Vector3 m = Vector3.alloc();
		Vector3 c = Vector3.alloc();
		Vector3.subtract(e, b, a);
		float len = Vector3.length(e);
		Vector3.normalize(e, e);
		Vector3.subtract(w, pos, a);
		Vector3.scale(c, e, Vector3.dot_product(w, e));
		Vector3.subtract(w, w, c);
		Vector3.scale(c, e, Vector3.dot_product(move, e));
		Vector3.subtract(m, move, c);
		float qa = Vector3.dot_product(m, m);
		float qb = Vector3.dot_product(w, m);
		float qc = Vector3.dot_product(w, w) - radius * radius;
		float t = best;
		float disc = qb * qb - qa * qc;
		if (qa > 0 && qb < 0 && disc >= 0) {
			float hit = qc <= 0 ? 0 : (-qb - (float) Math.sqrt(disc)) / qa;
			// where along the edge the sphere's centre is at contact
			Vector3.scale(c, move, hit);
			Vector3.add(c, pos, c);
			Vector3.subtract(c, c, a);
			float along = Vector3.dot_product(c, e);
			if (hit < best && along >= 0 && along <= len) {
				t = hit;
				Vector3.scale(w, e, along);
				Vector3.add(result.point, a, w);
				Vector3.subtract(c, c, w);
				Vector3.normalize(result.normal, c);
			}
		}
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();
		return t;
	}
}
