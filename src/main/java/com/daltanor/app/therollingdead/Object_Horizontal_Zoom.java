/*
 * Invisible rectangular region, hanging down and right from its top-left corner (x, y), that
 * overrides the zoom for points inside it.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Horizontal_Zoom extends GameObject
	{
	float width, height, begin, end;
	float top, bottom, left, right;
	float delta;
	public Object_Horizontal_Zoom (float x, float y, float w, float h, float b, float e)
	{
	position.Set (x, y, 0.0f);
	width = w;
	height = h;
	begin = b;
	end = e;
	top = y;
	bottom = y - h;
	left = x;
	right = x + w;
	delta = e - b;
	}
	
@Override
public float change_zoom (float zoom_in, float x, float y)
	{
	float zoom = zoom_in;
	if ((left <= x) && (x <= right) && (y <= top) && (y >= bottom))
		{
		// Zoom rises linearly from left to right: with begin 1 and end 3, an x halfway across
		// gives ratio 0.5 and zoom 2.
		float ratio = (x - left) / width;
		zoom = begin + delta * ratio;
		}
	return zoom;
	}
		
	@Override
	public void draw(GL10 gl)
		{
		}

	}
