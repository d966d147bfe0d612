/*
 * A spinning blade that slides across the level plane, bounces off other objects and eases its
 * speed back toward a fixed target. The constructor fixes a reset point, a random spin rate and a
 * random heading. Each frame, think() clips the time step against movers, brushes and holes, act()
 * moves the blade and adjusts its speed, and response() passes the hit object to touch(). The
 * touch overloads then swap the two bodies' velocity components along the line between their
 * centres.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Bouncing_Blade extends Object_Zombie {
	public
	static ModelMesh  base_mdl_mesh  = null;
	
	// Blade Model stuff
	int texture_index;
	Quarternion q = new Quarternion();
	
	float rangle = 0;
	Vector3 axis = new Vector3();
	Vector3 reset_position = new Vector3();
	float scale = 1.0f;
	float target_velocity;
	/**
	 * 4/128 times scale, so 0.03125 at the default scale of 1.
	 */
	public float model_scale;
	
	public Object_Bouncing_Blade(float xin, float yin, float zin, float velocity_in,float rad){
		super(rad);
		position.x = xin;
		position.y = yin;
		position.z = 0;
		Vector3.copy(this.reset_position,position);
		
		transparent = true;
		base_mdl_mesh = ModelCache.blade_mesh;
		mesh = base_mdl_mesh;
		// Spin around the z axis at a random rate and direction
		
		this.axis.x = 0;
		this.axis.y = 0;
		this.axis.z = 1;
		// The first random angle only sets the starting orientation; rangle is then replaced by a
		// spin rate in (1.0, 1.2] or [-1.2, -1.0), with the sign picked by a coin flip.
		Vector3.normalize(this.axis,this.axis);
		rangle = (float)Math.random()*10;
		q.set(rangle,axis);
		if (Math.random() < 0.5){
			rangle = 1.2f - ((float)Math.random()/5);
		}else {
			rangle = -1.2f + ((float)Math.random()/5);
		}
		direction.x = (float) Math.random();
		direction.y = (float) Math.random();
		direction.z = 0;
		// Both components are in [0, 1), so the starting heading always points into the +x, +y
		// quarter.
		Vector3.normalize(this.direction,this.direction);
		
		
		velocity = velocity_in;
		target_velocity = velocity;
		model_scale = scale*4/128;
	}
	
	
	public void get_shot(){
		
	}
	// Set the blade texture, then draw
	public void draw(GL10 gl){
		if (mesh!=null){	
			
			gl.glPushMatrix();
			gl.glTranslatef(position.x,position.y,position.z+0.25f);
			gl.glScalef(this.model_scale,this.model_scale,this.model_scale);
			// Apply rotation
			rotate(gl);
			// The mesh is static and shared by all blades, so the texture is set again on every
			// draw before the frame is rendered.
			base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mdl_mesh.frames[0].draw(gl);
			
			gl.glPopMatrix();
		}
	}
	public void rotate(GL10 gl){
		// The angle comes from the global clock rather than being summed per frame; for example,
		// rangle 1.1 at time 2000 gives 11.
		q.set(rangle*MyRenderer.get_time()/200, axis);
		this.q.glRotate(gl);
	}
	
	
public float think(float dt, int ind){
		
		// A ghost blade skips collision and keeps the full dt; otherwise each collide pass
		// receives the time left by the previous pass.
		float mintime = dt;
		if (!ghost){
			Vector3.normalize(this.direction,this.direction);
			
			mintime = MyRenderer.movers.collide(this, dt);
			mintime = MyRenderer.brushes.collide(this, mintime);
			mintime = MyRenderer.holes.collide(this, mintime);
		}
		return mintime;
	}
	public void reset(){
		Vector3.copy(this.position, this.reset_position);
		direction.x = (float) Math.random();
		direction.y = (float) Math.random();
		direction.z = 0;
		Vector3.normalize(this.direction,this.direction);
		velocity = target_velocity;
	
	}
	public void act(float dt){
		// do action
		Vector3 temp = Vector3.alloc();
		
		Vector3.scale(temp,
				this.direction,
				this.velocity*dt);
		Vector3.add(this.position, this.position, temp);
		// One free for the one alloc above keeps the Vector3 pool balanced.
		Vector3.free();
		
		// Ease speed back toward the target velocity
		if (this.velocity < this.target_velocity*(0.98f)){
			this.velocity *= 1.02f;
		}
		if (this.velocity > this.target_velocity * (1.02f)){
			this.velocity  *=0.98f;
		}
		

	}
	public void response(){
		// Let the touched object react
		if (other != null){
			other.touch(this);
		}
	}
	

	
public void reclaim(){
	
}


public void touch(Object_Hero other) {
	float m1 = 1;
	float m2 = 1;
	// Calculate collision
	Vector3 normal = Vector3.alloc();
	Vector3 v1 = Vector3.alloc();
	Vector3 v2 = Vector3.alloc();
	Vector3 temp = Vector3.alloc();
	
	// The normal points from the other body to this one, and both masses are 1. With this body at
	// x=1 moving at -2 and the other at x=0 moving at +3, optimizedP is -5, so v1 becomes +3 and
	// v2 becomes -2: the two velocity components along the normal are exchanged.
	Vector3.subtract(normal,			position, 					other.position);
	Vector3.normalize(normal,normal);
	
	Vector3.scale(v1,direction, velocity);
	Vector3.scale(v2,other.direction,other.velocity);
	
	float a1 = Vector3.dot_product(v1,normal);
	float a2 = Vector3.dot_product(v2,normal);
	
	float optimizedP = 2.0f * (a1 - a2)/ (m1 + m2);

	Vector3.scale(temp,normal,optimizedP*m2);
	Vector3.subtract(v1,v1,temp);
	
	Vector3.scale(temp,normal,optimizedP*m1);
	Vector3.add(v2,v2,temp);
	
	
	velocity = Vector3.length(v1);
	Vector3.normalize(direction,v1);
	
	other.velocity = Vector3.length(v2);
	Vector3.normalize(other.direction,v2);
	

	
	// Four frees match the four allocs above.
	Vector3.free();
	Vector3.free();
	Vector3.free();
	Vector3.free();
	
	// Zeroing z keeps both bodies moving in the level plane after the bounce.
	other.direction.z = 0;
	other.get_shot();
	direction.z = 0;
	
}

/**
 * Same equal-mass bounce as the Object_Hero overload, applied to a zombie.
 */
public void touch(Object_Zombie other) {
	float m1 = 1;
	float m2 = 1;
	// Calculate collision
	Vector3 normal = Vector3.alloc();
	Vector3 v1 = Vector3.alloc();
	Vector3 v2 = Vector3.alloc();
	Vector3 temp = Vector3.alloc();
	
	Vector3.subtract(normal,			position, 					other.position);
	Vector3.normalize(normal,normal);
	
	Vector3.scale(v1,direction, velocity);
	Vector3.scale(v2,other.direction,other.velocity);
	
	float a1 = Vector3.dot_product(v1,normal);
	float a2 = Vector3.dot_product(v2,normal);
	
	float optimizedP = 2.0f * (a1 - a2)/ (m1 + m2);

	Vector3.scale(temp,normal,optimizedP*m2);
	Vector3.subtract(v1,v1,temp);
	
	Vector3.scale(temp,normal,optimizedP*m1);
	Vector3.add(v2,v2,temp);
	
	
	velocity = Vector3.length(v1);
	Vector3.normalize(direction,v1);
	
	other.velocity = Vector3.length(v2);
	Vector3.normalize(other.direction,v2);
	

	
	Vector3.free();
	Vector3.free();
	Vector3.free();
	Vector3.free();
	
	other.direction.z = 0;
	direction.z = 0;
	other.direction.z  = 0;
	other.get_shot();
	direction.z = 0;
	
}
}
