/*
 * Drives a tougher rolling zombie that steers toward the hero and, when hit, builds up damage
 * instead of dying at once. Setup, movement, rolling and bouncing follow the same think, act,
 * response and post sequence as the third zombie type, with a weaker pull and a lower speed band.
 * Each hit raises damage and picks a more damaged model to draw. The zombie is marked shot only
 * after damage passes 16, and post then spawns gibs, scores 60 and asks for removal.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class Object_Zombie4 extends Object_Zombie {
	
	public float tpx, tpy;
	
	public static final float BALL_SIZE = 0.1f;
	
	float
		worldX,
		worldY;
	
	Quarternion orientation = new Quarternion();
	Quarternion spin = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();
	
	long gravity_interval = 50;
	long next_grunt = 0;
	int damage = 0;

	Vector3 tilt = new Vector3();
	Vector3 sense = new Vector3();
	Vector3 down = new Vector3(0, 0, -1);
	float model_scale;
	long gravity_time;

	public static ModelMesh mdl_mesh = null;
	/**
	 * One mesh per damage level; draw uses entries 0 through 12.
	 */
	public static ModelMesh[] damage_mesh = null;

	public static Tile shadow;


	public static Plane top_plane;

	public Object_Zombie4(float rad) {
		super(rad);
		
		radius = rad;
		ghost  = false;
		
		if (top_plane == null) {
			top_plane = new Plane();
			top_plane.normal.Set(  0, -1, 0 );
			top_plane.origin.Set(0,2,0);
		}
		
		texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE4];
		mdl_mesh = ModelCache.zombie4_mesh;
		// Both mesh references are static and assigned again from ModelCache on every
		// construction.
		damage_mesh = ModelCache.zombie4_damage_mesh;
		
		if (shadow == null) {
			MyRenderer.loads++;
			shadow = new Tile(MyRenderer.TEX_SHADOW, 0, 0, 1, 1, 1);
			shadow.transparent = true;
		}

		axis.x = (float) (Math.random() - 0.5);
		axis.y = (float) (Math.random() - 0.5);
		axis.z = (float) (Math.random() - 0.5)/2;
		
		Vector3.normalize(axis, axis);

		rangle = (float)Math.random() * 10;

		orientation.set(rangle, axis);

		// Direction (0, -0.2) normalises to (0, -1), so a new zombie heads down the screen at
		// speed 0.3.
		velocity = 0.3f;
		direction.x = 0;
		direction.y = -0.2f;
		Vector3.normalize(direction, direction);

		damage = 0;
		
		model_scale = 0.0052083335f * (radius/BALL_SIZE);
		gravity_time = MyRenderer.get_time() + (long) (Math.random()*gravity_interval);

	}
	
	@Override
	public void initialize(float rad) {
		radius = rad;
		ghost  = false;

		shot = false;
		
		axis.x = (float) (Math.random() - 0.5);
		axis.y = (float) (Math.random() - 0.5);
		axis.z = (float) (Math.random() - 0.5)/2;
		
		Vector3.normalize(axis, axis);

		rangle = (float)Math.random() * 10;

		orientation.set(rangle, axis);
		
		velocity = 0.3f;
		direction.x = 0;
		direction.y = -0.2f;
		Vector3.normalize(direction, direction);

		damage = 0;
		
		model_scale = 0.0052083335f * (radius/BALL_SIZE);
		gravity_time = MyRenderer.get_time() + (long) (Math.random()*gravity_interval);
		// Clearing damage here matters, since a pooled instance would otherwise keep its old
		// damage mesh and stay close to death.
		next_grunt = MyRenderer.get_time() + (long) (Math.random()*10000);
		
	}

	@Override
	public boolean off_screen() {
		// worldX and worldY are fields, written on each call.
		worldX = position.x - MyRenderer.world_scroll.x;
		worldY = position.y - MyRenderer.world_scroll.y;
		
		return (	worldX < MyRenderer.gleft - 0.2f  
				||	worldX > MyRenderer.gright + 0.2f 
				||	worldY < MyRenderer.gbottom - 0.2f
				||	worldY > MyRenderer.gtop + 0.2f );
	}
	
	@Override
	public void draw(GL10 gl) {
		if (mdl_mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(
					position.x,
					position.y,
					position.z + 0.0625f
			);
			
			float scale = model_scale;

			gl.glScalef(scale, scale, scale);
			
			rotate(gl);

			// Damage 1 selects damage_mesh[0]; damage 13 or above is capped at damage_mesh[12].
			if (damage==0) {
				mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE4];			
				mdl_mesh.frames[0].draw(gl);
			} else {
				int mindex = damage - 1;
				
				if (mindex>12) mindex = 12;
				
				damage_mesh[mindex].frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE4];			
				damage_mesh[mindex].frames[0].draw(gl);				
			}

			gl.glPopMatrix();
		}
	}


	@Override
	public void draw_frame(GL10 gl, int frame, Quarternion quart) {
		if (mdl_mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(
					position.x,
					position.y,
					position.z
			);
			
			float scale = model_scale;

			gl.glScalef(scale, scale, scale);
			
			quart.glRotate(gl);

			
			gl.glPopMatrix();
		}
	}


	@Override
	public void draw_shadow(GL10 gl) {
		if (shadow != null) {
			
			float size = radius*4;
			
			MyRenderer.getSense(tilt);
			// A shadow four radii wide centred under the ball and nudged along x by the sensed
			// tilt.
			shadow.draw(gl, position.x - (size/2) + (tilt.x*radius)/10.0f, position.y - (size/2), -0.12421875f, size);
		}
	}

	@Override
	public void rotate(GL10 gl) {
		orientation.glRotate(gl);
	}

	@Override
	public void adjust(long delta) {
		// Shifting both deadlines together keeps gravity and grunts from firing all at once when
		// the clock jumps.
		gravity_time += delta;
		next_grunt += delta;
	}
	
	@Override
	public float think(float maxtime, int ballid) {
		float mintime = maxtime;
		
		// Unlike the ghost check in act, collision here runs whatever the ghost flag is.
		Vector3.normalize(direction, direction);
			
		mintime = MyRenderer.balls.collide(this, mintime, ballid);
		mintime = MyRenderer.movers.collide(this, mintime);
		mintime = MyRenderer.brushes.collide(this, mintime);
		mintime = MyRenderer.holes.collide(this, mintime);

		return mintime;
	}
	
	@Override
	public float think(float maxtime, int ballid, boolean stubby) {
		float mintime = maxtime;
		
		Vector3.normalize(direction, direction);
			
		// stubby leaves out only the ball-against-ball pass.
		if (!stubby)
			mintime = MyRenderer.balls.collide(this, mintime, ballid);
			
		mintime = MyRenderer.movers.collide(this, mintime);
		mintime = MyRenderer.brushes.collide(this, mintime);
		mintime = MyRenderer.holes.collide(this, mintime);

		return mintime;
	}
	
	@Override
	public void act(float dt) {
		if (!ghost) {

			Vector3 temp = Vector3.alloc();
			
			Vector3.scale(temp, direction, velocity * dt);
			Vector3.add(position, position, temp);
			
			if (velocity > 0) {

				/**** Spin ****/
				Vector3.cross_product(temp, direction, down);

				
				// Angle is distance over radius, times 2, about the horizontal axis from direction
				// crossed with down.
				float angle = velocity * dt * 2 / radius;

				spin.set(angle, temp);

				orientation.multiply(spin);
				orientation.normalize();
			}
			
			// Catch-up loop: one gravity step per gravity_interval that has passed, only when
			// smooth is set.
			if (MyRenderer.smooth)
				while (gravity_time < MyRenderer.get_time()) {
					gravity();
					gravity_time += gravity_interval;
				}
			
			Vector3.free();
			
			
		}
	}

	@Override
	public void gravity() {
		Vector3 val = Vector3.alloc();
		Vector3.subtract(val, MyRenderer.hero.position, position);
		Vector3.normalize(val, val);
		// A smaller 0.08 pull turns this type more slowly toward the hero.
		Vector3.scale(val, val, 0.08f);

		val.z = 0;  // remove any vertical component of acceleration
		
		Vector3.add(direction, direction, val);
		Vector3.normalize(direction, direction);
		// Speed is pushed toward 0.5 to 0.72; from 0.3 it takes 10 steps of 0.02 to reach 0.5.
		if (velocity < 0.5) velocity += 0.02f;
		if (velocity > 0.72f) velocity -= 0.02f;
		
		Vector3.free();
	}
	
	@Override
	public void response() {
		
		if (other != null)
			other.touch(this);
	}

	
	@Override
	public boolean post() {
		boolean remove = false;
		
		// Things we want to do if the zombie has been 'shot'
		if (shot) {

			MyRenderer.decals.add(position.x, position.y);
			
			remove = true;

			// The first gib needs effect room and a visible zombie; two more follow only while
			// effects stay under half the limit.
			if (MyRenderer.effects.size()<MyRenderer.max_effects() && !off_screen()) {
				Effect_Zombie4_Gib gib = ObjectPool.alloc_gib4();
				gib.initialize(0.13f, 0);
				gib.position.Set(position.x, position.y, 0);
				MyRenderer.effects.add(gib);

				if (MyRenderer.effects.size()<MyRenderer.max_effects()/2) {
					gib = ObjectPool.alloc_gib4();
					gib.initialize(0.13f, 1);
					gib.position.Set(position.x, position.y, 0);
					MyRenderer.effects.add(gib);
				
					gib = ObjectPool.alloc_gib4();
					gib.initialize(0.13f, 2);
					gib.position.Set(position.x, position.y, 0);
					MyRenderer.effects.add(gib);
				}
			}
			
			MyRenderer.play_splat(position, 4, 1.0f);
			MyRenderer.stat_zombie_kills++;
			MyRenderer.level_zombie_score += 60;
		}
		
		// Grunts are spaced 1000 to 11000 time units apart.
		if (MyRenderer.get_time() > next_grunt) {
			MyRenderer.play_grunt(position, 4.0f, 1.0f);
			next_grunt = MyRenderer.get_time() + 1000 + (long) (Math.random()*10000);
		}
		
		return remove;
	}
	
	
	/**
	 * Equal-mass elastic bounce along the line between centres; the two normal components swap,
	 * then the hero has get_shot called on it.
	 */
	@Override
	public void touch(Object_Hero other) {
		float 
			m1 =  1,
			m2 =  1;

		Vector3 normal = Vector3.alloc();
		Vector3 v1 = Vector3.alloc();
		Vector3 v2 = Vector3.alloc();
		Vector3 temp = Vector3.alloc();
		
		// normal points from the hero to this zombie; it is normalised before being used in the
		// dot products.
		Vector3.subtract(normal, position, other.position);
		Vector3.normalize(normal, normal);
		Vector3.scale(v1, direction, velocity);
		Vector3.scale(v2, other.direction, other.velocity);
	
		
		float a1 = Vector3.dot_product(v1, normal);
		float a2 = Vector3.dot_product(v2, normal);
		float optimizedP = (2.0f * (a1 - a2)) / (m1 + m2);
		

		Vector3.scale(temp, normal, optimizedP*m2);
		Vector3.subtract(v1, v1, temp);

		Vector3.scale(temp, normal, optimizedP*m1);
		Vector3.add(v2, v2, temp);

		velocity = Vector3.length(v1);
		Vector3.normalize(direction, v1);
		
		other.velocity = Vector3.length(v2);
		Vector3.normalize(other.direction, v2);
		
		// Four frees balance the four allocs.
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();
		
		// z is cleared after normalising, so direction may come out shorter than unit length until
		// think renormalises it.
		other.direction.z = 0;
		other.get_shot();

		direction.z = 0;
	}
	
	@Override
	public void get_shot() {
		// Each hit adds 1, so the 17th hit sets shot; the gib needs effects under half the limit
		// and the zombie on screen.
		damage++;
		
		if (MyRenderer.effects.size()<MyRenderer.max_effects()/2 && !off_screen()) {
			Effect_Zombie4_Gib gib = ObjectPool.alloc_gib4();
			gib.initialize(0.13f, 2);
			gib.position.Set(position.x, position.y, 0);
			MyRenderer.effects.add(gib);
		}
		
		if (damage>16)
			shot = true;
	}
	
	@Override
	public void big_shot() {
		// A big hit adds 6, so three big hits (18) set shot, as do two big hits plus five normal
		// ones (17).
		damage += 6;

		if (MyRenderer.effects.size()<MyRenderer.max_effects()/2 && !off_screen()) {
			Effect_Zombie4_Gib gib = ObjectPool.alloc_gib4();
			gib.initialize(0.13f, 2);
			gib.position.Set(position.x, position.y, 0);
			MyRenderer.effects.add(gib);

			// The second gib is checked against the limit again because the first one raised the
			// count.
			if (MyRenderer.effects.size()<MyRenderer.max_effects()/2) {
				gib = ObjectPool.alloc_gib4();
				gib.initialize(0.13f, 2);
				gib.position.Set(position.x, position.y, 0);
				MyRenderer.effects.add(gib);				
			}
			
		}
		
		if (damage>16)
			shot = true;
	}
	
	@Override
	public void touch(Object_Zombie other) {
		float 
			m1 =  1,
			m2 =  1;

		Vector3 normal = Vector3.alloc();
		Vector3 v1 = Vector3.alloc();
		Vector3 v2 = Vector3.alloc();
		Vector3 temp = Vector3.alloc();
		
		// Same bounce as the hero case, but neither zombie gets damage.
		Vector3.subtract(normal, position, other.position);
		Vector3.normalize(normal, normal);
		Vector3.scale(v1, direction, velocity);
		Vector3.scale(v2, other.direction, other.velocity);
	
		
		float a1 = Vector3.dot_product(v1, normal);
		float a2 = Vector3.dot_product(v2, normal);
		float optimizedP = (2.0f * (a1 - a2)) / (m1 + m2);
		

		Vector3.scale(temp, normal, optimizedP*m2);
		Vector3.subtract(v1, v1, temp);

		Vector3.scale(temp, normal, optimizedP*m1);
		Vector3.add(v2, v2, temp);

		velocity = Vector3.length(v1);
		Vector3.normalize(direction, v1);
		
		other.velocity = Vector3.length(v2);
		Vector3.normalize(other.direction, v2);
		
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();
	
		
		other.direction.z = 0;
		direction.z = 0;
	}


	@Override
	public void reclaim() {
		// Gives the instance back to the pool for reuse through initialize.
		ObjectPool.free(this);
	}
}
