/*
 * Shotgun pickup that turns in place and, the first time the hero touches it, sets the hero's gun
 * to GUN_SHOT after saving the old one. q starts at a random angle about the normalized (1,1,1)
 * axis, and post() multiplies in the fixed 0.06 step tq on every call. draw() applies q through
 * rotate() and uses the level texture. found and ghost are set together on pickup, which hides the
 * pickup and blocks repeat pickups until reset().
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Shotgun extends SphereObject
{
public static final float BALL_SIZE			= 0.1f;

public static  ModelMesh mdl_mesh					= null;

//QUATERNION TEST
Quarternion q = new Quarternion();
Quarternion tq = new Quarternion();
float rangle = 0.0f;
Vector3 axis = new Vector3();
boolean found = false;
float model_scale;

public Object_Shotgun (float x, float y, float z, float rad)
	{
	super(rad);
	radius		= rad;
	ghost		= false;
	position.Set (x, y, 0.0f);

	
	texture_index = MyRenderer.textures[MyRenderer.TEX_LEVEL];
	
	mdl_mesh = ModelCache.shotgun_mesh;

	
	// QUATERNION TEST
	axis.x = 1.0f;
	axis.y = 1.0f;
	axis.z = 1.0f;
	Vector3.normalize (axis,axis);

	rangle = 2.0f * (float)Math.random();
	q.set (rangle,axis);
	tq.set (0.06f,axis);
	velocity = 0.0f;
	direction.x = 0.0f;
	direction.y = 0.0f;
	Vector3.normalize (direction,direction);
	
	// Scales the model by 10/256, about 0.039 per model unit.
	model_scale = 10.0f / 256.0f;
	}

@Override
public boolean off_screen()
	{
	return false;
	}

@Override
public void draw(GL10 gl)
	{
	// ghosts (already picked up) are not drawn
	
	if (ghost)
		{
		}
	else
		if (mdl_mesh != null)
			{
			gl.glPushMatrix ();
			gl.glTranslatef (position.x,position.y,position.z);
			gl.glScalef (model_scale,model_scale,model_scale);
			rotate (gl);
			// The texture index is written into the static mesh on each draw, because one mesh
			// object is held by every shotgun instance.
			mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			mdl_mesh.frames[0].draw (gl);
			gl.glPopMatrix ();
			}
	}

@Override
public void reset()
	{
	found = false;
	ghost = false;
	}

@Override
public boolean post()
	{
	q.multiply (tq);
	q.normalize ();
	return false;
	}

@Override
public void rotate(GL10 gl)
	{
	q.glRotate(gl);
	}
	
@Override
public void response()
	{
	if (other != null)
		other.touch (this);
	}
	

@Override
public void touch (Object_Hero other)
	{
	// found makes the pickup work once until reset(). The previous gun type is kept in
	// backup_gun_type before it is replaced with the shotgun.
	if (!found)
		{
		other.backup_gun_type = other.gun_type;
		other.gun_type = Object_Hero.GUN_SHOT;
		found = true;
		ghost = true;
		MyRenderer.play_sound (MyRenderer.weapon_pickup_id, 1.0f);
		}
	}

}
