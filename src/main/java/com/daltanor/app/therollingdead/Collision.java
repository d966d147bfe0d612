/*
 * Geometry tests for moving points and spheres against planes given by a point pp and normal pn,
 * with a mover at mp travelling mv in one step. Hits are reported as a fraction dist in [0,1]
 * along mv, written with point and normal into a Result; sphere tests also set test_edges to ask
 * for edge checks. Temporary vectors come from Vector3.alloc, and each method frees as many as it
 * allocates on every return path.
 */
package com.daltanor.app.therollingdead;

public class Collision {
	public static float ZERO=1e-6f;

	public Collision(){
	}
	
	public static boolean onPlane(Vector3 pp, Vector3 pn,Vector3 mp,Vector3 mv,float velocity_tolerance){
		Vector3 M1=Vector3.alloc();
		Vector3.subtract(M1, pp, mp);
		// dist is the signed distance of mp from the plane; it returns true only for dist in
		// [tolerance, tolerance+0.003] with motion along the normal under 0.003 or speed under
		// 0.008, e.g. tolerance 0.1, dist 0.102, normal speed 0.001.
		float dist = -Vector3.dot_product(pn,M1);
		if(dist<velocity_tolerance){
			Vector3.free();
			return false;
		}
		
		//--Note--- allow small tolerance
		if(dist>(velocity_tolerance+.003f)){
			Vector3.free();
			return false;
		}
		
		float velproject=Vector3.dot_product(mv,pn);
		if(velproject<.003f && velproject>-.003f){
			Vector3.free();
			return true;
		}

		float velmag=Vector3.length(mv);
		if(velmag<.008f){
			Vector3.free();
			return true;
		}
		
		Vector3.free();
		return false;
	}
	public static boolean testCross(Vector3 pp,Vector3 pn,Vector3 mp,Vector3 mv,float radius){
		boolean ret_val=false;
		Vector3 temp=Vector3.alloc();
		Vector3 a=Vector3.alloc();
		Vector3 b=Vector3.alloc();
		// Tests the leading point mp+pn*r against the end point mp+mv-pn*r, and reports a crossing
		// when they lie on opposite sides.
		Vector3.scale(temp, pn, radius);
		Vector3.add(a, mp, temp);
		Vector3.add(b, mp, mv);
		Vector3.subtract(b, b, temp);
		
		if(testBehind(pp,pn,a)==testBehind(pp,pn,b)){
			ret_val=false;
		}else{
			ret_val=true;
		}
		Vector3.free();
		Vector3.free();
		Vector3.free();
		return ret_val;
	}
	public static void testInsertion(Result res,Vector3 pp, Vector3 pn, Vector3 mp,Vector3 mv){
		Vector3 a=Vector3.alloc();
		float left;
		res.intersection=false;
		left=Vector3.dot_product(mv, pn);
		if(left==0){
			Vector3.free();
			return;
		}
		Vector3.subtract(a, pp, mp);
		// Fraction t = pn·(pp-mp)/(mv·pn); motion parallel to the plane gives no hit. Plane z=0,
		// mp at z=1, mv z=-2 gives -1/-2 = 0.5 and a hit point at z=0.
		left=Vector3.dot_product(pn, a)/left;

		
		if(left<0){
			Vector3.free();
			return;
		}
		
		if(left>1){
			Vector3.free();
			return;
		}
		
		res.intersection=true;
		Vector3.copy(res.normal, pn);
		res.dist=left;
		Vector3.scale(res.point, mv,res.dist);
		Vector3.add(res.point,mp,res.point);
		Vector3.free();
	}
	public static boolean testTouch(Vector3 sp,Vector3 mp, Vector3 mv, float r){
		boolean ret_val=false;
		float left;
		
		Vector3 temp=Vector3.alloc();
		Vector3.subtract(temp, mp, sp);
		
		left=Vector3.dot_product(temp, mv);
		
		// True when the distance from sp to mp, less its projection on mv, is under r.
		if((Vector3.length(temp)-left)<r){
			ret_val=true;
		}else{
			ret_val=false;
		}
		Vector3.free();
		return ret_val;
	}
	public static void testInsertion( Result res, Vector3 pp, Vector3 pn, Vector3 mp, Vector3 mv, float r){
		Vector3 a=Vector3.alloc();
		Vector3 origin_point=Vector3.alloc();
		float left;
		res.intersection=false;
		res.test_edges=false;
		left=Vector3.dot_product(mv, pn);
		if(left==0){
			res.test_edges=true;
			Vector3.free();
			Vector3.free();
			return;
		}
		// Only motion into the plane (mv·pn<0) can hit; parallel motion, or motion away with its
		// normal part smaller than r, asks for edge tests.
		if(left>0){
			if(r>Math.abs(left)){
				res.test_edges=true;
			}
			Vector3.free();
			Vector3.free();
			return;
		}
		// The contact point is the sphere's leading point mp - pn*r, so the hit point returned
		// lies on its surface.
		Vector3.inverse(origin_point,pn);
		Vector3.scale(origin_point,origin_point,r);
		Vector3.add(origin_point, mp, origin_point);
		Vector3.subtract(a, pp, origin_point);
		float dist=Vector3.dot_product(pn, a)/left;

		
		// A negative fraction means the leading point is already past the plane; edges are tested
		// if r exceeds the normal speed.
		if(dist<0){
			if(r>Math.abs(left)){
				res.test_edges=true;
			}
			Vector3.free();
			Vector3.free();
			return;
		}
		
		if(dist>1){
			Vector3.free();
			Vector3.free();
			return;
		}
		
		res.intersection=true;
		Vector3.copy(res.normal, pn);
		res.dist=dist;
		Vector3.scale(res.point, mv,res.dist);
		Vector3.add(res.point,origin_point,res.point);
		Vector3.free();
		Vector3.free();
	}
	public static void testInsertion2( Result res, Vector3 pp, Vector3 pn, Vector3 mp, Vector3 mv, float r){
		Vector3 a=Vector3.alloc();
		Vector3 origin_point=Vector3.alloc();
		float left;
		res.intersection=false;
		res.test_edges=false;
		left=Vector3.dot_product(mv, pn);
		if(left==0){
			res.test_edges=true;
			Vector3.free();
			Vector3.free();
			return;
		}
		if(left>0){
			if(r>Math.abs(left)){
				res.test_edges=true;
			}
			Vector3.free();
			Vector3.free();
			return;
		}
		Vector3.inverse(origin_point,pn);
		Vector3.scale(origin_point,origin_point,r);
		Vector3.add(origin_point, mp, origin_point);
		Vector3.subtract(a, pp, origin_point);
		// Gives the same result as the sphere version of testInsertion, with the division done in
		// two steps.
		float dist=Vector3.dot_product(pn, a);
		dist=dist/left;

		
		if(dist<0){
			if(r>Math.abs(left)){
				res.test_edges=true;
			}
			Vector3.free();
			Vector3.free();
			return;
		}
		
		if(dist>1){
			Vector3.free();
			Vector3.free();
			return;
		}
		
		res.intersection=true;
		Vector3.copy(res.normal, pn);
		res.dist=dist;
		Vector3.scale(res.point, mv,res.dist);
		Vector3.add(res.point,origin_point,res.point);
		Vector3.free();
		Vector3.free();
	}
	public static void testEdgeStrike(Result res,Vector3 pp, Vector3 pn, Vector3 mp, Vector3 mv, float r,Plane bound){
		Vector3 origin_point=Vector3.alloc();
		
		Vector3 a = Vector3.alloc();
		Vector3 Yvector=Vector3.alloc();// Y is up
		Vector3 Zvector=Vector3.alloc(); // Z is in dir of movement.
		Vector3 Xvector=Vector3.alloc();
		float left;
		res.intersection=false;
		// Removes from mv its part along pn × bound.normal, then builds Yvector across the edge;
		// if the edge's origin lies more than r from mp along Yvector the sphere cannot reach it.
		Vector3.cross_product(a, pn, bound.normal);
		left=Vector3.dot_product(a,mv);
		Vector3.scale(a, a, left);
		Vector3.subtract(Zvector, mv, a);
		Vector3.normalize(a, Zvector);
		Vector3.cross_product(Yvector, bound.normal, a);
		Vector3.normalize(Yvector, Yvector);
		// Yvector is now the Y axis to be used to find minimal cone.
		Vector3.cross_product(Yvector, Yvector, a);
		Vector3.normalize(Yvector, Yvector);
		Vector3.subtract(a, bound.origin, mp);
		float along_dist=Vector3.dot_product(Yvector, a);
		if(along_dist<-r || along_dist>r){
			Vector3.free();
			Vector3.free();
			Vector3.free();
			Vector3.free();
			Vector3.free();
			return;
		}
		
		// Length up.
		Vector3.scale(a, Yvector, along_dist);
		
		// Length along.
		float along_length=(float) Math.sqrt(r*r-along_dist*along_dist);
		Vector3.normalize(origin_point, Zvector);
		Vector3.scale(origin_point, origin_point, along_length);
		
		Vector3.add(a, a, origin_point);
		
		Vector3.add(origin_point, mp, a);
		
		// origin_point is real origin of sphere.
		// Vector a is offset from triangle plane.
		// Zvector is the direction of movement.
		// test finite plane intersection allong z direction 
		testInsertion(res,pp,pn,origin_point,mv);
		
		if(!res.intersection){
			Vector3.free();
			Vector3.free();
			Vector3.free();
			Vector3.free();
			Vector3.free();
			return;
		}
		// Test if this intersection is on the edge we are interested in.
		if(bound.has_edge){
			// Rejects hits before bound.origin or past bound.end along the edge direction
			// bound.normal × pn.
			Vector3.cross_product(Xvector, bound.normal,pn);
			if(testBehind(bound.origin, Xvector,res.point)){
				res.intersection=false;
			}else{
				Vector3.inverse(Xvector, Xvector);
				if(testBehind(bound.end,Xvector, res.point)){
					res.intersection=false;
				}
			}
		}
		
		if(res.intersection){
			Vector3.scale(res.point, mv,res.dist);
			Vector3.add(res.point,origin_point,res.point);
		}
		// After any plane hit, the normal is the reverse of the offset a from sphere centre to
		// contact point, replacing pn.
		Vector3.inverse(res.normal,a);
		
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();
	}
	public static boolean testBehind(Vector3 pp, Vector3 pn,Vector3 mp){
		boolean ret_val;
		float left;
		Vector3 a=Vector3.alloc();
		Vector3.subtract(a, pp, mp);
		left=Vector3.dot_product(pn, a);
		// A point exactly on the plane counts as behind it.
		if(left<0){
			ret_val=false;
		}else{
			ret_val=true;
		}
		Vector3.free();
		return ret_val;
	}
	public static class Result{
		Vector3 normal;
		Vector3 point;
		float dist;
		boolean intersection;
		boolean test_edges;
		int reason;
		Plane p;
		public Result(){
			normal=new Vector3();
			point=new Vector3();
		}
	}

}
