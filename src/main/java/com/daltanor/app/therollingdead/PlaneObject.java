/*
 * Static plane collider that sweeps a moving sphere against one tilted plane. collide shortens the
 * allowed time and stores the contact normal; touch then bounces a zombie off that stored normal.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class PlaneObject extends Object_Brush {

	public PlaneObject () {
		// The normal (0.1, 1, 0) is normalized here, giving a slight tilt about the z axis.
		p.origin.Set(0.0f, -1.0f, 0.0f);
		p.normal.Set(0.1f, 1.0f, 0.0f);
		Vector3.normalize(p.normal, p.normal);
	}
	
	@Override
	public void draw(GL10 gl) {

		
	}
	
	Collision.Result result = new Collision.Result();
	
	Vector3 collide_normal = new Vector3();
	
	Plane p = new Plane();
	
	static int test_id = 1;
	
	@Override
	public float collide(SphereObject other, float mintime) {
		
		Vector3 m1 = Vector3.alloc();
		Vector3.copy(m1, other.direction);
		// The sweep vector is the sphere's full motion for mintime: direction scaled by velocity *
		// mintime.
		Vector3.scale(m1, m1, other.velocity * mintime);

		Collision.testInsertion2(result, p.origin, p.normal, 
				other.position, m1, other.radius);

		if (result.intersection) {					
			// dist scales the time, e.g. mintime 0.5 with dist 0.4 gives 0.2.
			mintime *= result.dist;
			Vector3.copy(this.collide_normal, result.normal);
		}				
		
		Vector3.free();
		return mintime;
	}
	
	@Override
	public void touch(Object_Zombie other) {
		Vector3.alloc();
		// Uses the normal saved by the last hit in collide, and keeps 75% of the speed.
		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.velocity *= 0.75f;
		Vector3.free();		
	}
}
