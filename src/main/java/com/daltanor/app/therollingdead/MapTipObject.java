/*
 * Invisible rectangle that blocks spheres through the parent collision until the hero touches it;
 * after that, complete lets everything pass until reset() re-arms it. Zombie contact does nothing
 * and draw() renders nothing.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapTipObject extends MapBaseRectObject {



	float width, height;
	float begin, end, delta; 
	boolean complete = false;

	float top;
	float bottom;
	float left;
	float right;

	public MapTipObject (float x, float y, float w, float h, int index_in){

		position.Set(x, y, 0.0f);
		width = w;
		height = h;

		top = y;
		bottom = y-h;
		left = x;
		right = x+w;

		index = index_in;
		complete = false;

		minx = x-w/2;
		miny = y-h/2;
		maxx = x+w/2;
		maxy = y+h/2;
		minz = -1.0f;
		maxz = 1.0f;

		make_surfaces(minx, miny, minz, maxx, maxy, maxz);

	}

	public void reset () {
		complete = false;
	}

	public void draw (GL10 gl) { 
	}


	public float collide (SphereObject other, float maxtime) {

		float mintime = maxtime;
		// Once complete is set, maxtime comes back unchanged, meaning no hit.
		if (!complete) {
			mintime = super.collide(other, maxtime);
		}
		return mintime;
	}

	public void touch (Object_Zombie other) {

	}

	public void touch (Object_Hero other) {

		complete = true;

	}




}
