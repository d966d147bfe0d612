package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapHGrinderObject extends MapBaseRectObject
{
	int texture_index;
	float scale = 1.0f;
	Vector3 axis = new Vector3();
	float rangle = 0;
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();
	boolean stuck_bit=false;
    float bit_y=0.0f;
    float bit_x=0;
    ModelMesh bit=null;
    Quarternion bit_q = new Quarternion();
    Quarternion bit_base_q = new Quarternion();
    	
    public static ModelMesh base_mdl_mesh = null;
	public float model_scale;

	public MapHGrinderObject(float x, float y, float z)
	{
		super();
		position.Set(x, y, z);
		transparent = true;;
		base_mdl_mesh = ModelCache.hgrinder_mesh;
		mesh = base_mdl_mesh;
		model_scale = scale * 1.0f/128.0f;
		float minx = x-scale*0.5f, miny = y-scale*0.25f, minz = z-scale*1;
		float maxx = x+scale*0.5f, maxy = y+scale*0.25f, maxz = z+scale*1;
		axis.x = (float)Math.random();
		axis.y = (float)Math.random();
		axis.z = (float)Math.random();
		bit_base_q.set(4.0f*(float)Math.random(), axis);
		bit_base_q.normalize();
		// act reuses the axis as the spin axis, so it must be restored to the x unit vector after
		// being randomized for the piece orientation.
		axis.x = 1;		
		axis.y = 0;
		axis.z = 0;
		if (Math.random() < 0.5) rangle = 8.0f + (float)Math.random();
		else					 rangle = -8.0f - (float)Math.random();
		orientation.set(0, axis);  
		spin.set(rangle, axis);
		make_surfaces(minx, miny, minz, maxx, maxy, maxz);	
	}
	
    public void act(float dt)
	{
    	spin.set(rangle*dt, axis);
		orientation.multiply(spin);
		orientation.normalize();
		if (stuck_bit)
		{
			// Applies the same spin as the bar, so the stuck piece turns with it.
			bit_q.multiply(spin);
			bit_q.normalize();
		}
	}

	public void rotate(GL10 gl)
	{
		orientation.glRotate(gl);
	}

	public void draw(GL10 gl)
	{
		if (mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z+0.25f);
			gl.glScalef(model_scale, model_scale, model_scale);
			rotate(gl);
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
			if (stuck_bit)
			{
				gl.glPushMatrix();
				gl.glTranslatef(position.x, position.y, position.z+0.25f);
				// The order matters: spin about the grinder centre first, then move out by the
				// stored offset, then apply the piece's own fixed tilt.
				bit_q.glRotate(gl);
				gl.glTranslatef(bit_x, bit_y, 0);
				bit_base_q.glRotate(gl);
				gl.glScalef(0.009f, 0.008f, 0.008f);
				bit.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_HERO];
				bit.frames[0].draw(gl);
				gl.glPopMatrix();
			}
		}
	}
	    
	public void touch(Object_Zombie other)
	{
		//
		// Bounce zombie
		//
		Vector3.alloc();
		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0;
		other.velocity *= 0.8f;
		// Zombies are bounced with the direction mirrored, z cleared and speed cut to 0.8, and
		// then shot.
		other.get_shot();
		Vector3.free();
	}    
		    
	public void touch(Object_Hero other)
	{
		// Bounce hero
		Vector3.alloc();
		stuck_bit = true;
		bit = ModelCache.hero_gib1_mesh;
		bit_x = other.position.x - position.x;
		bit_y = other.position.y - position.y;
		// Records where the hero hit, relative to the centre, as the attach point of the piece
		// drawn in draw.
		bit_y *= 0.55f;
		axis.x = (float)Math.random();
		axis.y = (float)Math.random();
		axis.z = (float)Math.random();
		bit_base_q.set(4.0f*(float)Math.random(), axis);
		bit_base_q.normalize();
		axis.x = 1;		
		axis.y = 0;
		axis.z = 0;
		Vector3.reflect(other.direction, other.direction, collide_normal, 1.0f);
		other.direction.z = 0;
		other.velocity *= 0.8f;
		other.get_shot();
		Vector3.free();
	}    
}
