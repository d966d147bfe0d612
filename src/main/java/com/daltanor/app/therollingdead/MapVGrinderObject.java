/*
 * A spinning grinder block that turns about the y axis. act() advances orientation by a spin of
 * rangle*dt each step. draw() renders the mesh with that orientation. When the hero hits it, a gib
 * mesh sticks to it and turns with it through bit_q. Zombies and the hero that touch it bounce
 * away and are shot.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapVGrinderObject extends MapBaseRectObject {
	public static ModelMesh base_mdl_mesh=null;
	int texture_index;
	float scale=1.0f;
	/**
	 * The spin axis, briefly overwritten with a random vector to seed bit_base_q and then put back
	 * to the y axis, since act() builds the spin from it.
	 */
	Vector3 axis=new Vector3();
	float rangle=0;
	Quarternion orientation=new Quarternion(),spin=new Quarternion();   
	boolean stuck_bit=false;
	float bit_y=0,bit_x=0;
	ModelMesh bit=null;
	Quarternion bit_q=new Quarternion(),bit_base_q=new Quarternion(); 

	public float model_scale;
	public MapVGrinderObject(float x,float y,float z)
	{
		position.Set(x,y,z);
		
		transparent=true;
		base_mdl_mesh=ModelCache.vgrinder_mesh;
		this.mesh=base_mdl_mesh;
		model_scale=scale*1.0f/128.0f;
		float minx=x-scale*0.25f,miny=y-scale*0.5f,minz=z-scale*1;
		float maxx=x+scale*0.25f,maxy=y+scale*0.5f,maxz=z+scale*1;
		axis.x=(float)(Math.random());
		axis.y=(float)(Math.random());
		axis.z=(float)(Math.random());
		bit_base_q.set(4*(float)Math.random(), axis);
		bit_base_q.normalize();
		
		axis.x=0;
		axis.y=1;
		axis.z=0;
		// The spin rate is between 8 and 9 in magnitude, with a random direction.
		if (Math.random()<0.5f)
			rangle=8+(float)Math.random();
		else
			rangle=-8-(float)Math.random();
		orientation.set(0,axis);
		spin.set(rangle,axis);
		make_surfaces(minx,miny,minz,maxx,maxy,maxz);
	}

	@Override
	public void act(float dt) {
		spin.set(rangle*dt,axis);
		orientation.multiply(spin);
		orientation.normalize();
		if (stuck_bit)
		{
			// The stuck gib gets the same per-step spin, so it turns with the grinder.
			bit_q.multiply(spin);
			bit_q.normalize();
		}
	}

	@Override
	public void rotate(GL10 gl) {
		orientation.glRotate(gl);
		
	}

	@Override
	public void draw(GL10 gl) {
		if (this.mesh!=null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(position.x,position.y,position.z+0.25f);	
		
			gl.glScalef(model_scale,model_scale,model_scale);
			rotate(gl);
			base_mdl_mesh.frames[0].tindex=MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			gl.glPopMatrix();		
	    	if (stuck_bit)
	    	{
	    		gl.glPushMatrix();
				gl.glTranslatef(position.x,position.y,position.z+0.25f);
				bit_q.glRotate(gl);
				// The gib is rotated with the grinder, offset to its hit point, given its own
				// random tilt and then scaled down.
				gl.glTranslatef(bit_x,bit_y,0);
				bit_base_q.glRotate(gl);
	    		gl.glScalef(0.009f,0.008f,0.008f);
				bit.frames[0].tindex=MyRenderer.textures[MyRenderer.TEX_HERO];
				bit.frames[0].draw(gl);
	    		gl.glPopMatrix();		
	    	}
		}	
	}

	public void touch(Object_Zombie other)
	{
		Vector3.alloc();
		
			Vector3.reflect(other.direction,other.direction,collide_normal,1.0f);
			other.direction.z=0;
			other.velocity*=0.8f;
			// The zombie bounces like it would off a wall, slows by 20% and is shot.
			other.get_shot();
		
		Vector3.free();
	}
	
	public void touch(Object_Hero other)
	{
		Vector3.alloc();
		stuck_bit=true;
		bit=ModelCache.hero_gib1_mesh;
		bit_x=other.position.x-position.x;
		bit_y=other.position.y-position.y;
		// The x offset is pulled in to 0.55 so the gib sits closer to the grinder's centre.
		bit_x*=0.55f;
		axis.x=(float)(Math.random());
		axis.y=(float)(Math.random());
		axis.z=(float)(Math.random());
		bit_base_q.set(4*(float)Math.random(), axis);
		bit_base_q.normalize();
		
		// Restores the y axis, which was overwritten above, before the next act() uses it for the
		// spin.
		axis.x=0;
		axis.y=1;
		axis.z=0;
		Vector3.reflect(other.direction,other.direction,collide_normal,1.0f);
		other.direction.z=0;
		other.velocity*=0.8f;
		other.get_shot();
		Vector3.free();

	}
	
	
	
}
