/*
 * Simulates one flying gib piece with four mesh variants: it launches at a random upward angle,
 * leaves trail points, falls under fixed-step gravity, spins, and is drawn at a scale based on its
 * radius. The constructor fills the static mesh table, and both it and initialize set the texture.
 * post spins the piece and flags it for deletion after 1500 ms, and reclaim returns it to
 * ObjectPool.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Zombie3_Gib extends SphereObject {

	
	Quarternion q = new Quarternion();	
	Quarternion tq = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();
	float create_time = 0;
	
	/**
	 * Has four entries, so gib_index must be 0 to 3; only the constructor fills it, and draw uses
	 * it for every instance.
	 */
	public static ModelMesh[] mdl_mesh = new ModelMesh[4]; 
	int gib_index = 0;
	float model_scale;
	long next_trail_time = 0;
	long gravity_time = 0;
	long gravity_interval = 50;
	public Effect_Zombie3_Gib(float rad, int index){
		super(rad);
		this.gib_index = index;
		this.radius = rad;
		this.ghost = false;
		
		this.texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
		
		mdl_mesh[0] = ModelCache.zombie3_gib1_mesh;
		mdl_mesh[1] = ModelCache.zombie3_gib2_mesh;
		mdl_mesh[2] = ModelCache.zombie3_gib3_mesh;
		mdl_mesh[3] = ModelCache.zombie3_gib4_mesh;
		
		axis.x = 0;
		axis.y = 0;
		axis.z = (float)(Math.random() - 0.5f)/2f;	
		Vector3.normalize(axis, axis);
		// x and y are zero, so the normalized axis points straight up or down and the start pose
		// is a random turn about the vertical.
		rangle = (float)Math.random() * 10;
		q.set(rangle, axis);
		
		axis.x = (float)(Math.random() - 0.5f);
		axis.y = (float)(Math.random() - 0.5f);
		axis.z = (float)(Math.random() - 0.5f)/2f;	
		Vector3.normalize(axis, axis);
		// This is the per-post spin step, about an axis tilted toward the horizontal by halving z,
		// with an angle below 1/1.5.
		rangle = (float)Math.random()/1.5f;
		tq.set(rangle, axis);	
		
		
		
		this.velocity = 5;
		this.direction.x = (float)(Math.random() - 0.5f);
		this.direction.y = (float)(Math.random() - 0.5f);
		this.direction.z = 2;
		
		Vector3.normalize(this.direction, this.direction);
		
		model_scale = 0.0052083335f * (this.radius / 0.1f);
		
		create_time = MyRenderer.get_time();
		// Gravity steps start 0 to 50 ms after creation, which staggers gibs spawned together.
		gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
	}
	
	public void initialize(float rad, int index){
		this.gib_index = index;
		this.radius = rad;
		this.ghost = false;
		
		this.texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
		
		axis.x = 0;
		axis.y = 0;
		axis.z = (float)(Math.random() - 0.5f)/2f;	
		Vector3.normalize(axis, axis);
		rangle = (float)Math.random() * 10;
		q.set(rangle, axis);
		
		axis.x = (float)(Math.random() - 0.5f);
		axis.y = (float)(Math.random() - 0.5f);
		axis.z = (float)(Math.random() - 0.5f)/2f;	
		Vector3.normalize(axis, axis);
		rangle = (float)Math.random()/1.5f;
		tq.set(rangle, axis);	
		
		
		
		// Pooled reuse picks a speed of 4 to 6 rather than the constructor's fixed 5.
		this.velocity = 4+(float)(Math.random() )*2;
		this.direction.x = (float)(Math.random() - 0.5f);
		this.direction.y = (float)(Math.random() - 0.5f);
		this.direction.z = 2;
		
		Vector3.normalize(this.direction, this.direction);
		
		model_scale = 0.0052083335f * (this.radius / 0.1f);
		
		create_time = MyRenderer.get_time();
		gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
	}
	
	public boolean off_screen(){
		return false;
	}
	
	/**
	 * Adds the pull to the combined velocity vector: speed 5 along (0,0,1) becomes (0,0,4.7),
	 * giving speed 4.7.
	 */
	public void gravity(){
		Vector3.scale(direction, direction, this.velocity);
		direction.z -= .3f; // gravity
		velocity = Vector3.length(direction);
		Vector3.normalize(direction, direction);
	}
	
	public void draw(GL10 gl){
		if(mdl_mesh != null)
		{
			gl.glPushMatrix();
			gl.glTranslatef(this.position.x, this.position.y, this.position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			
			this.rotate(gl);
			

			// The texture is set on the shared mesh frame right before drawing, and push and pop
			// keep the translate, scale and rotation local to this gib.
			mdl_mesh[gib_index].frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE3];
			mdl_mesh[gib_index].frames[0].draw(gl);	
			
			gl.glPopMatrix();
		}
	}

	public void act(float dt){
		Vector3 temp = Vector3.alloc();
		
		Vector3.scale(temp, direction, velocity * dt);
		Vector3.add(position,position,temp);
		
		long time = MyRenderer.get_time();
		
		if(time > next_trail_time)
		{
			MyRenderer.trails.add(this.position);
			// Trail points are added 30 to 34 ms apart, e.g. a point at 1000 ms makes the next one
			// due from 1030 to 1034 ms.
			next_trail_time = time + 30 + (long)(Math.random() * 5);
		}
		
		if(MyRenderer.smooth)
		{
			// Catch-up loop: each missed 50 ms interval applies one gravity step.
			while(gravity_time < MyRenderer.get_time())
			{
				gravity();
				gravity_time += gravity_interval;
			}
		}
		
		Vector3.free();
	}
	
	public void rotate(GL10 gl){
		q.glRotate(gl);
	}
	
	public void adjust(long delta){
		gravity_time += delta;
		next_trail_time += delta;
		create_time += (float)delta;
		
	}
	
	public boolean post(){
		
		boolean delete = false;
		
		if(MyRenderer.get_time() - create_time > 1500) // delete after 1.5 seconds
		{
			delete = true;
		}
		
		q.multiply(tq);
		q.normalize();
		
		return delete;
	}
	
	public void reclaim(){
		ObjectPool.free(this);
	}
}
