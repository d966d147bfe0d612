/*
 * Plane group that holds child planes in a Vector and acts as one plane. When made an adder, each
 * appended plane is given the next index. testInsertion runs every child against the same result
 * object and reports only the nearest hit.
 */
package com.daltanor.app.therollingdead;

import java.util.Vector;

public class Planes extends Plane {

	public int add_index = 0;
	public boolean adder = false;
	
	private Vector<Plane> children = new Vector<Plane>();
	
	/**
	 * Inserting at a position does not assign an index, even in adder mode.
	 */
	public void add(int location, Plane object) {
		children.add(location, object);
	}
	
	public boolean add(Plane object) {
		boolean success = children.add(object);
		if (adder) {
			// Indices are 0, 1, 2 in append order; clear restarts the count at 0.
			object.index = add_index++;
		}
		return success;
	}
	
	public void make_adder() {
		adder = true;
	}
	
	public void clear() {
		add_index = 0;
		children.clear();
	}
	
	public Plane get(int location) {
		return children.get(location);
	}
	
	public Plane remove(int location) {
		return children.remove(location);
	}
	
	public boolean remove(Object object) {
		return children.remove(object);
	}	
	
	public int size() {
		return children.size();
	}
	
	@Override
	public void testInsertion(Collision.Result result, Vector3 vpoint, Vector3 vdir, float radius, int testId) {
		// three pool vectors are taken here and released by the three frees below
		Vector3.alloc();
		Vector3 min_normal = Vector3.alloc();
		Vector3 point = Vector3.alloc();
		boolean found = false;
		float min_dist = 0;
		Plane p = null;
		int reason = 0;
		
		int size = children.size();
		for (int i=0; i< size; i++) {
			// Each child overwrites result, so the best hit so far is kept in the pooled vectors
			// and locals.
			children.get(i).testInsertion(result, vpoint, vdir, radius, testId);
			if (result.intersection) {
				if (found) {
					// Strict less-than keeps the earlier child on equal distance; dists 0.7, 0.3,
					// 0.5 leave 0.3.
					if (result.dist < min_dist) {
						min_dist = result.dist;
						Vector3.copy(min_normal, result.normal);
						Vector3.copy(point, result.point);
						reason = result.reason;
						p = result.p;
					}
				} else {
					found = true;
					min_dist = result.dist;
					Vector3.copy(min_normal, result.normal);
					Vector3.copy(point, result.point);
					reason = result.reason;
					p = result.p;
				}
			}
		}
		// Writes the nearest hit back into result; with no hit, intersection is false and dist is
		// 0.
		result.intersection = found;
		result.dist = min_dist;
		Vector3.copy(result.normal, min_normal);
		result.reason = reason;
		result.p = p;
		Vector3.copy(result.point, point);

		Vector3.free();		
		Vector3.free();
		Vector3.free();
	}
}
