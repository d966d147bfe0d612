/*
 * Blade hazard that slides in a straight line toward a numbered target and knocks away the zombies
 * and the hero it touches. On the first act() call it records its position for reset(), aims
 * direction at the target whose index matches target_index, and takes target_velocity. Later calls
 * only advance position by velocity * dt. think() lets MyRenderer.targets shorten the time step,
 * where a target can re-aim the blade. reset() restores the recorded position and starting target,
 * and clears started so the next act() aims again.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Moving_Blade extends SphereObject
{
public static ModelMesh base_mdl_mesh = null;
public float model_scale;

int texture_index;

//QUATERNION TEST
Quarternion q = new Quarternion();
float rangle = 0.0f;
Vector3 axis = new Vector3();

float scale = 1.0f;
boolean started = false;
float target_velocity = 0.0f;
Vector3 reset_position = new Vector3();
int reset_target;


public Object_Moving_Blade	(int target_in, float velocity_in, float rad)
	{
	super (rad);
	
	target_index = target_in;

	started = false;
	target_velocity = velocity_in;
	
	transparent = true;
	
	base_mdl_mesh = ModelCache.blade_mesh;
	this.mesh = base_mdl_mesh;
		
	axis.x = 0.0f;
	axis.y = 0.0f;
	axis.z = 1.0f;
	Vector3.normalize (axis,axis);

	rangle = 10.0f * (float)Math.random();
	q.set (rangle,axis);
	// The spin rate has a random magnitude in (1.0, 1.2] and a random sign; rotate() turns it into
	// an angle from the game clock.
	if (Math.random() < 0.5)
		rangle = 1.2f - (float)Math.random()/5.0f;
	else
		rangle = -1.2f + (float)Math.random()/5.0f;
	velocity = 0.0f;
	
	model_scale = 4.0f * scale / 128.0f;
	reset_target = target_index;
	}

@Override
public void draw(GL10 gl)
	{
	if (mesh != null)
		{
		gl.glPushMatrix ();
		gl.glTranslatef (position.x,position.y,position.z + 0.25f);
		gl.glScalef (model_scale,model_scale,model_scale);
		rotate (gl);
		base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
		base_mdl_mesh.frames[0].draw (gl);
		gl.glPopMatrix ();
		}
	}

@Override
public void rotate(GL10 gl)
	{
	// spin angle follows the game clock
	q.set (rangle * MyRenderer.get_time() / 200.0f,axis);
	q.glRotate(gl);
	}

@Override
public float think (float dt,int ind)
	{
	float mintime = dt;
	
	Vector3.normalize (direction,direction);
	mintime = MyRenderer.targets.collide (this,mintime);
	return mintime;	
	}


@Override
public void reset()
	{
	Vector3.copy (position,reset_position);
	velocity = 0.0f;
	target_index = reset_target;
	started = false;
	}

@Override
public void	act (float dt)
	{
	if (!started)
		{
		reset_position.Set (position.x,position.y,position.z);
		
		GameObject target = MyRenderer.targets.find (target_index);
		if (target != null)
			{
			Vector3.subtract (direction,target.position,position);
			Vector3.normalize (direction,direction);
			velocity = target_velocity;
			}
		else
			velocity = 0.0f;
		started = true;
		}
		Vector3 temp = Vector3.alloc();
		Vector3.scale (temp,direction,velocity * dt);
		Vector3.add (position,position,temp);
		Vector3.free();
	}


@Override
public void response()
	{
	if (other != null)
		other.touch (this);
	
	}
	

@Override
public void touch (Object_Zombie other)
	{
	float m1 = 1.0f;
	float m2 = 1.0f;
	Vector3 normal = Vector3.alloc();
	Vector3 v1 = Vector3.alloc();
	Vector3 v2 = Vector3.alloc();
	Vector3 temp = Vector3.alloc();
	
	// Both objects are treated as equal-mass spheres, v1 being the blade's velocity and v2 the
	// zombie's. Their components along the line between the centres are exchanged, as in an
	// elastic collision.
	Vector3.subtract (normal,position,other.position);
	Vector3.normalize (normal,normal);
	
	Vector3.scale (v1,direction,velocity);
	Vector3.scale (v2,other.direction,other.velocity);
	
	float a1 = Vector3.dot_product (v1,normal);
	float a2 = Vector3.dot_product (v2, normal);
	
	float optimizedP = (2.0f * (a1 - a2)) / (m1 + m2);
	
	Vector3.scale (temp,normal,optimizedP * m2);
	Vector3.subtract (v1,v1,temp);

	Vector3.scale (temp,normal,optimizedP * m1);
	Vector3.add (v2,v2,temp);
	
	// The zombie's new speed is the sum of both speeds after the exchange, capped at 1.1, and its
	// heading follows v2.
	other.velocity = Vector3.length (v2) + Vector3.length (v1);
	if (other.velocity > ( 1.1f))	
	other.velocity = 1.1f;
	
	Vector3.normalize (other.direction,v2);
	Vector3.free();
	Vector3.free();
	Vector3.free();
	Vector3.free();

	other.direction.z = 0.0f;
	direction.z = 0.0f;
	other.get_shot();
	}
	
@Override
public void touch (Object_Hero other)
	{
	Vector3 normal = Vector3.alloc();
	
	// The hero is pushed straight away from the blade's centre; only its direction is changed
	// here.
	Vector3.subtract (normal,other.position,position);
	Vector3.normalize (normal,normal);
	Vector3.copy (other.direction, normal);
	Vector3.free();
	other.get_shot();
	other.direction.z = 0.0f;
	direction.z = 0.0f;
	}

}
