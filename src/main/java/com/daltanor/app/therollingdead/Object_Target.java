/*
 * Invisible waypoint that collides only with objects heading for its index and, when touched,
 * points them at the next target in the chain.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Target extends SphereObject
{
int target_index;

public Object_Target (int index_in,int target_in)
	{
	super (0.02f);
	target_index = target_in;
	index = index_in;
	}


@Override
public void draw(GL10 gl)
	{
	// dont have one
	}

@Override
public float collide (SphereObject other,float maxtime)
	{
	float mintime = maxtime;
	
	// Objects aimed at another target pass through, and maxtime is returned unchanged.
	if (other.target_index == index)
		mintime = super.collide (other,mintime);
	return mintime;
	}


@Override
public void touch (GameObject other)
	{
	GameObject target = MyRenderer.targets.find (target_index);
	if (target != null)
		{
		// The object is re-aimed from its own position toward the next target and set to seek it;
		// with no next target it stops.
		Vector3.subtract (other.direction,target.position,other.position);
		Vector3.normalize (other.direction,other.direction);
		MyRenderer.play_sound (MyRenderer.blade_bounce_id,other.position,4.0f, 1.0f);
		other.target_index = target_index;
		}
	else
		other.velocity = 0.0f;
	}
	

}
