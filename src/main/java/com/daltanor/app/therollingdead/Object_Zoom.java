/*
 * Gives a zoom level for a point inside an axis-aligned rectangle whose top-left corner is (x, y),
 * interpolating from begin at the bottom edge to end at the top edge.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Zoom extends GameObject {

	float width, height, begin, end, top, bottom, left, right, delta;
	
	public Object_Zoom(float x, float y, float w, float h, float b, float e) {
		position.Set(x, y, 0);
		width = w;
		height = h;
		begin = b;
		end = e;
		top = y;
		bottom = y - h;
		left = x;
		right = x + w;
		delta = end-begin;
	}
	
	/**
	 * Points outside the rectangle return the given zoom unchanged. Inside, zoom = begin + delta *
	 * (y - bottom) / height, so with begin 1, end 3, height 10 and y five above bottom, the result
	 * is 2.
	 */
	public float change_zoom(float zoom, float x, float y) {
		if (left <= x && x <= right) {
			if (y <= top && y >= bottom) {
				float bh = y - bottom;
				float wa = bh / height;
				zoom = begin + delta * wa;
			}
		}
		return zoom;
	}
	
	public void draw(GL10 gl) {
		
	}
}
