/*
 * Plane defined by an origin point and a normal, with an optional end point, which hands its
 * collision tests on to Collision. The per-pass testId lets one plane be reached through several
 * groups in a single sweep without being tested twice. A hit is tagged with reason 1 and this
 * plane, so a caller combining many planes can tell which one was struck.
 */
package com.daltanor.app.therollingdead;

public class Plane {

	public Vector3 origin;
	public Vector3 normal;
	public Vector3 end;
	int index;
	/**
	 * True only through the three-vector constructor; Set clears it again.
	 */
	boolean has_edge = false;
	
	/**
	 * Holds the testId of the last insertion test; -1 lets the first pass through.
	 */
	int lastTestId = -1;
	
	boolean hitable = true;
	
	/**
	 * get_bounds returns this array itself, so writes through the returned array change the
	 * plane's bounds.
	 */
	public float [] box = new float [6];
	
	public Plane() { 
		origin = new Vector3();
		normal = new Vector3();
		end = new Vector3();	
		has_edge = false;
	}
	
	/**
	 * Components are copied into new vectors, so later changes to o or n do not move the plane.
	 */
	public Plane(Vector3 o, Vector3 n) {
		origin = new Vector3();
		origin.x = o.x;
		origin.y = o.y;
		origin.z = o.z;
		normal = new Vector3();
		normal.x = n.x;
		normal.y = n.y;
		normal.z = n.z;
		
		end = new Vector3();
		
		has_edge = false;
	}
	
	public Plane(Vector3 o, Vector3 e, Vector3 n) {
		has_edge = true;
		origin = new Vector3();
		origin.x = o.x;
		origin.y = o.y;
		origin.z = o.z;
		end = new Vector3();
		end.x = e.x;
		end.y = e.y;
		end.z = e.z;
		normal = new Vector3();
		normal.x = n.x;
		normal.y = n.y;
		normal.z = n.z;	
	}

	/**
	 * Replaces origin and normal with fresh copies and resets end to a new vector with has_edge
	 * false.
	 */
	public void Set(Vector3 o, Vector3 n) {
		origin = new Vector3();
		origin.x = o.x;
		origin.y = o.y;
		origin.z = o.z;
		normal = new Vector3();
		normal.x = n.x;
		normal.y = n.y;
		normal.z = n.z;
		end = new Vector3();
		has_edge = false;
	}
	
	public boolean can_be_hit() {
		return hitable;
	}
	
	public void testInsertion(Collision.Result result, Vector3 vpoint, Vector3 vdir, float radius, int testId) {
		// A repeated testId returns before the collision test runs, so one sweep tests each plane
		// at most once.
		if (this.lastTestId == testId) {
			result = new Collision.Result();
			result.intersection = false;
			return;
		}
		this.lastTestId = testId;
		
		Collision.testInsertion(result, origin, normal, vpoint, vdir, radius);

		// Tagging the hit lets Planes report which child plane caused it.
		if (result.intersection) {
			result.reason = 1;
			result.p = this;
		}
	}
	
	public boolean test_on(Vector3 pos, Vector3 vel, float radius) {
		return Collision.onPlane(origin, normal, pos, vel, radius);		
	}
	
	public boolean testBehind(Vector3 vpoint) {
		return Collision.testBehind(origin, normal, vpoint);
	}
	
	public boolean testCross(Vector3 pos, Vector3 vel, float radius) {
		return Collision.testCross(origin, normal, pos, vel, radius);
	}
	
	public boolean testBehind(Plane p) {
		float dot = Vector3.dot_product(this.normal, p.normal);
		if (Math.abs(dot) != 1.0f) {
			
		}
		return true;
		
	}

	public boolean testFront(Plane p) {
		float dot = Vector3.dot_product(this.normal, p.normal);
		if (Math.abs(dot) != 1.0f) {
			
		}
		return true;	
		
	}
	
	public void touch() {
		
	}

	public float[] get_bounds() {
		return box;
	}
}
