/*
 * A rolling zombie ball that chases the hero. gravity() bends its direction toward the hero and
 * nudges its speed into a band. act() moves it along that direction and spins the model quaternion
 * to match the distance rolled. think() asks the renderer's balls, movers, brushes and holes
 * collections in turn for the earliest collision time, and touch() applies an equal-mass elastic
 * bounce, also shooting the hero when the partner is the hero. A shot marks it shot and ghost,
 * which stops movement and collisions; post() then leaves a decal, spawns gibs, plays a splat,
 * adds score and returns true.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class Object_Zombie extends SphereObject {

	/**
	 * Shared by every instance; only the first constructor builds it, and later ones reuse it.
	 */
	public static Tile shadow = null;
	/**
	 * Built once by the first constructor, with its normal facing -y and its origin at y = 2.
	 */
	public static Plane top_plane = null;
	/**
	 * Reference radius: model_scale scales in proportion to radius / BALL_SIZE.
	 */
	public static final float BALL_SIZE = 0.1f;
	/**
	 * Static and reassigned by every constructor from ModelCache, so all zombies draw one shared
	 * mesh.
	 */
	public static ModelMesh mdl_mesh = null;
	public float tpx;
	public float tpy;
	float model_scale;
	/**
	 * Position relative to world_scroll, written by off_screen().
	 */
	float wx, wy;

	/**
	 * q is the accumulated rolling orientation applied in rotate(); tq is scratch space for the
	 * per-step rotation, so act() creates no quaternions.
	 */
	Quarternion q = new Quarternion();
	Quarternion tq = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();

	/**
	 * gravity() runs once per gravity_interval of MyRenderer.get_time(); gravity_time holds the
	 * next due time.
	 */
	long gravity_interval = 50;
	long gravity_time;
	/**
	 * The constructor leaves this at 0, so a zombie that never goes through initialize() grunts on
	 * its first post().
	 */
	long next_grunt = 0;

	Vector3 tilt = new Vector3();
	Vector3 sense = new Vector3();
	/**
	 * act() rolls about direction × down, an axis in the floor plane at right angles to travel.
	 */
	Vector3 down = new Vector3(0, 0, -1);

	public Object_Zombie(float rad)
	{
		super(rad);

		radius = rad;
		ghost = false;

		if (top_plane == null)
		{
			top_plane = new Plane();

			top_plane.normal.Set(0.0f, -1.0f, 0.0f);
			top_plane.origin.Set(0.0f, 2.0f, 0.0f);
		}

		texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE];

		mdl_mesh = ModelCache.zombie_mesh;

		if (shadow == null)
		{
			shadow = new Tile(MyRenderer.TEX_SHADOW, 0, 0, 1, 1, 1);
			shadow.transparent = true;
		}

		// A random axis with half the z spread plus an angle in [0,10) gives each zombie a random
		// starting orientation.
		axis.x = (float) (Math.random() - 0.5);
		axis.y = (float) (Math.random() - 0.5);
		axis.z = (float) (Math.random() - 0.5)/2.0f;
		Vector3.normalize(axis, axis);
		rangle = (float) Math.random() * 10.0f;

		q.set(rangle, axis);

		// Starts at speed 0.3 heading along -y; gravity() then turns it toward the hero.
		velocity = 0.3f;

		direction.x = 0;
		direction.y = -0.2f;

		Vector3.normalize(direction, direction);

		// E.g. radius 0.1 gives 0.0052083335, and radius 0.2 gives twice that.
		model_scale = 0.0052083335f * (radius / BALL_SIZE);

		// A random offset within one interval staggers the zombies' gravity steps.
		gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
	}

	/**
	 * Re-arms a pooled zombie: repeats the constructor's setup, clears shot and schedules the
	 * first grunt up to 10000 ahead.
	 */
	public void initialize(float rad)
	{
		radius = rad;
		ghost = false;
		shot = false;

		axis.x = (float) (Math.random() - 0.5);
		axis.y = (float) (Math.random() - 0.5);
		axis.z = (float) (Math.random() - 0.5)/2.0f;
		Vector3.normalize(axis, axis);
		rangle = (float) Math.random() * 10.0f;

		q.set(rangle, axis);

		velocity = 0.3f;

		direction.x = 0;
		direction.y = -0.2f;

		Vector3.normalize(direction, direction);

		model_scale = 0.0052083335f * (radius / BALL_SIZE);

		gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
		next_grunt = MyRenderer.get_time() + (long) (Math.random() * 10000.0);
	}


	/**
	 * True when the screen-relative position lies more than 0.2 outside any of the gleft, gright,
	 * gbottom or gtop bounds.
	 */
	@Override
	public boolean off_screen()
	{
		wx = position.x - MyRenderer.world_scroll.x;
		wy = position.y - MyRenderer.world_scroll.y;

		if (wx < MyRenderer.gleft - 0.2f || wx > MyRenderer.gright + 0.2f ||
				wy < MyRenderer.gbottom - 0.2f || wy > MyRenderer.gtop + 0.2f)
		{
			return true;
		}

		return false;
	}


	/**
	 * Lifts the mesh 0.0625 in z, scales it, applies q and draws frame 0 with the zombie texture;
	 * push and pop keep the transform local.
	 */
	@Override
	public void draw(GL10 gl) {

		if (mdl_mesh != null)
		{
			gl.glPushMatrix();

			gl.glTranslatef(position.x, position.y, position.z + 0.0625f);

			gl.glScalef(model_scale, model_scale, model_scale);

			rotate(gl);

			mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE];

			mdl_mesh.frames[0].draw(gl);

			gl.glPopMatrix();
		}
	}

	public void draw_frame(GL10 gl, int f, Quarternion quart) {

		if (mdl_mesh != null)
		{
			gl.glPushMatrix();

			gl.glTranslatef(position.x, position.y, position.z);

			gl.glScalef(model_scale, model_scale, model_scale);

			quart.glRotate(gl);

			gl.glPopMatrix();
		}
	}

	/**
	 * The shadow square is 4 × radius wide, centred under the zombie and shifted in x by tilt.x ×
	 * radius / 10; e.g. radius 0.1 gives a 0.4 square starting 0.2 left of x, at the fixed depth
	 * -0.12421875.
	 */
	@Override
	public void draw_shadow(GL10 gl) {

		if (shadow != null)
		{
			float size = (radius * 4);

			MyRenderer.getSense(tilt);

			shadow.draw(gl, (position.x - size/2) + (tilt.x * radius / 10), position.y - size/2, -0.12421875f, size);
		}
	}

	@Override
	public void rotate(GL10 gl) {

		q.glRotate(gl);
	}

	/**
	 * Pushing both deadlines forward by delta keeps that span from being replayed as a burst of
	 * gravity steps or an instant grunt.
	 */
	@Override
	public void adjust(long delta)
	{
		gravity_time += delta;
		next_grunt += delta;
	}


	/**
	 * Each collide call takes the current earliest time and returns it, possibly lower, so mintime
	 * ends as the earliest hit across all four collections; a ghost keeps maxtime.
	 */
	@Override
	public float think(float maxtime, int count)
	{
		float mintime = maxtime;

		if (ghost == false)
		{
			// touch() zeroes z after normalizing, which can leave direction shorter than unit
			// length.
			Vector3.normalize(direction, direction);

			mintime = MyRenderer.balls.collide(this, mintime, count);
			mintime = MyRenderer.movers.collide(this, mintime);

			mintime = MyRenderer.brushes.collide(this, mintime);
			mintime = MyRenderer.holes.collide(this, mintime);
		}

		return mintime;
	}

	/**
	 * Same as think(float, int), except that simple skips the ball tests.
	 */
	@Override
	public float think(float maxtime, int count, boolean simple)
	{
		float mintime = maxtime;

		if (ghost == false)
		{
			Vector3.normalize(direction, direction);

			if (!simple)
			{
				mintime = MyRenderer.balls.collide(this, mintime, count);
			}

			mintime = MyRenderer.movers.collide(this, mintime);
			mintime = MyRenderer.brushes.collide(this, mintime);

			mintime = MyRenderer.holes.collide(this, mintime);
		}

		return mintime;
	}

	/**
	 * Moves velocity × dt along direction and rolls by angle = 2 × distance / radius; e.g.
	 * velocity 0.3, dt 1 and radius 0.1 move 0.3 with angle 6, in whatever units q.set takes.
	 */
	@Override
	public void act(float dt)
	{
		if (ghost == false)
		{
			Vector3 temp = Vector3.alloc();

			Vector3.scale(temp, direction, velocity * dt);

			Vector3.add(position, position, temp);

			if (velocity > 0)
			{
				Vector3.cross_product(temp, direction, down);

				float angle = ((velocity * dt) * 2) / radius;

				tq.set(angle, temp);
				// Renormalizing after each multiply stops rounding error from building up in q.
				q.multiply(tq);
				q.normalize();
			}

			if (MyRenderer.smooth)
			{
				// Catches up on every missed interval; e.g. running 200 behind with an interval of
				// 50 calls gravity() four times.
				while (gravity_time < MyRenderer.get_time())
				{
					gravity();

					gravity_time += gravity_interval;
				}
			}

			// Matches the single alloc above; each alloc needs one free.
			Vector3.free();
		}
	}


	/**
	 * Adds a 0.05-long vector toward the hero, flattened to the floor, then renormalizes, so the
	 * heading turns a little per step.
	 */
	@Override
	public void gravity()
	{
		Vector3 val = Vector3.alloc();

		Vector3.subtract(val, MyRenderer.hero.position, position);
		Vector3.normalize(val, val);
		Vector3.scale(val, val, 0.05f);

		val.z = 0;

		Vector3.add(direction, direction, val);
		Vector3.normalize(direction, direction);

		// adjust velocity

		if (velocity < 0.4)
		{
			// Speeds below 0.4 rise and speeds above 0.62 fall by 0.02 per step, and speeds in
			// between are left alone; e.g. a bounce to 1.0 takes about 19 steps to drop back to
			// 0.62.
			velocity += 0.02f;
		}
		if (velocity > 0.62f)
		{
			velocity -= 0.02f;
		}

		Vector3.free();
	}


	/**
	 * Lets the body held in other react to this zombie through its touch().
	 */
	@Override
	public void response()
	{
		if (other != null)
		{
			other.touch(this);
		}
	}


	/**
	 * Returns true only after a shot.
	 */
	@Override
	public boolean post()
	{
		boolean remove = false;

		if (shot)
		{
			MyRenderer.decals.add(position.x, position.y);

			remove = true;

			// Gibs spawn only on screen and under the effect cap: one while effects are below
			// max_effects(), and three more if the count then stays under half of it.
			if (MyRenderer.effects.size() < MyRenderer.max_effects())
			{
				if (off_screen() == false)
				{
					Effect_Zombie_Gib gib = ObjectPool.alloc_gib1();
					gib.initialize(BALL_SIZE * 1.3f, 0);
					gib.position.Set(position.x, position.y, 0); // force to floor
					MyRenderer.effects.add(gib);

					if (MyRenderer.effects.size() < (MyRenderer.max_effects() / 2))
					{
						gib = ObjectPool.alloc_gib1();
						gib.initialize(BALL_SIZE * 1.3f, 1);
						gib.position.Set(position.x, position.y, 0); // force to floor
						MyRenderer.effects.add(gib);

						gib = ObjectPool.alloc_gib1();
						gib.initialize(BALL_SIZE * 1.3f, 2);
						gib.position.Set(position.x, position.y, 0); // force to floor
						MyRenderer.effects.add(gib);

						gib = ObjectPool.alloc_gib1();
						gib.initialize(BALL_SIZE * 1.3f, 3);
						gib.position.Set(position.x, position.y, 0); // force to floor
						MyRenderer.effects.add(gib);
					}
				}
			}

			// Kill bookkeeping: a splat sound, the kill counter and 20 points.
			MyRenderer.play_splat(position, 4, 1.0f);
			MyRenderer.stat_zombie_kills++;
			MyRenderer.level_zombie_score += 20;
		}

		// Runs whether or not the zombie was shot, then reschedules the next grunt 1000 to 11000
		// ahead.
		if (MyRenderer.get_time() > next_grunt)
		{
			MyRenderer.play_grunt(position, 4, 1.0f);
			next_grunt = MyRenderer.get_time() + 1000 + (long)(Math.random() * 10000);
		}

		return remove;
	}


	/**
	 * Any single shot kills: shot lets post() remove the zombie, and ghost stops movement and
	 * collisions at once.
	 */
	@Override
	public void get_shot()
	{
		shot = true;
		ghost = true;
	}

	@Override
	public void big_shot()
	{
		shot = true;
		ghost = true;
	}

	/**
	 * An equal-mass elastic bounce along the line between centres, so the two normal components
	 * swap; e.g. normal (1,0,0), v1 (-0.3,0,0) and v2 (0.5,0,0) give optimizedP = -0.8, so v1
	 * becomes (0.5,0,0) and v2 becomes (-0.3,0,0).
	 */
	@Override
	public void touch(Object_Hero other)
	{
		float m1 = 1;
		float m2 = 1;

		Vector3 normal = Vector3.alloc();
		Vector3 v1 = Vector3.alloc();
		Vector3 v2 = Vector3.alloc();
		Vector3 temp = Vector3.alloc();

		Vector3.subtract(normal, position, other.position);
		Vector3.normalize(normal, normal);

		Vector3.scale(v1, direction, velocity);
		Vector3.scale(v2, other.direction, other.velocity);

		float a1 = Vector3.dot_product(v1, normal);
		float a2 = Vector3.dot_product(v2, normal);

		float optimizedP = (2.0f * (a1 - a2)) / (m1 + m2);

		Vector3.scale(temp, normal, optimizedP * m2);
		Vector3.subtract(v1, v1, temp);

		Vector3.scale(temp, normal, optimizedP * m1);

		Vector3.add(v2, v2, temp);

		velocity = Vector3.length(v1);

		Vector3.normalize(direction, v1);

		other.velocity = Vector3.length(v2);

		Vector3.normalize(other.direction, v2);

		// Four frees for the four allocs.
		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();

		// Flattens both headings to the floor after the bounce, and the hero is shot.
		other.direction.z = 0;
		other.get_shot();
		direction.z = 0;
	}

	/**
	 * The same bounce as with the hero, but without shooting the other zombie.
	 */
	@Override
	public void touch(Object_Zombie other)
	{
		float m1 = 1;
		float m2 = 1;

		Vector3 normal = Vector3.alloc();
		Vector3 v1 = Vector3.alloc();
		Vector3 v2 = Vector3.alloc();
		Vector3 temp = Vector3.alloc();

		Vector3.subtract(normal, position, other.position);
		Vector3.normalize(normal, normal);

		Vector3.scale(v1, direction, velocity);
		Vector3.scale(v2, other.direction, other.velocity);

		float a1 = Vector3.dot_product(v1, normal);
		float a2 = Vector3.dot_product(v2, normal);

		float optimizedP = (2.0f * (a1 - a2)) / (m1 + m2);

		Vector3.scale(temp, normal, optimizedP * m2);
		Vector3.subtract(v1, v1, temp);

		Vector3.scale(temp, normal, optimizedP * m1);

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
	public void reclaim()
	{
		ObjectPool.free(this);
	}

}
