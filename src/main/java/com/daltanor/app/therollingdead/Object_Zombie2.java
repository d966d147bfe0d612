/*
 * A tougher zombie that redeclares its parent's fields and statics, which hide the parent's, and
 * overrides every inherited method. It therefore keeps its own mesh, texture, shadow, orientation
 * and timers. It turns harder toward the hero and cruises faster. A hit adds damage instead of
 * killing it: each hit sprays a gib, and once damage passes 6 it is marked shot, so post() removes
 * it with gibs, a splat and 40 points. get_shot() and big_shot() leave ghost unchanged, so it
 * keeps moving and colliding until post() removes it.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class Object_Zombie2 extends Object_Zombie {

	/**
	 * These statics are separate from Object_Zombie's, so this class builds and keeps its own
	 * shadow tile and mesh reference.
	 */
	public static Tile shadow = null;
	public static Plane top_plane = null;
	public static final float BALL_SIZE = 0.1f;
	public static ModelMesh mdl_mesh = null;
	public float tpx;
	public float tpy;
	float model_scale;
	float wx, wy;

	/**
	 * These fields hide the parent's fields of the same name; the overridden methods below read
	 * these copies.
	 */
	Quarternion q = new Quarternion();
	Quarternion tq = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();

	long gravity_interval = 50;
	long gravity_time;
	long next_grunt = 0;
	/**
	 * Hits taken in the current life; cleared by the constructor and initialize(), and a value of
	 * 7 or more marks the zombie shot.
	 */
	int damage = 0;

	Vector3 tilt = new Vector3();
	Vector3 sense = new Vector3();
	Vector3 down = new Vector3(0, 0, -1);

	public Object_Zombie2(float rad)
	{
		// The parent constructor runs first and sets its own hidden fields and statics, including
		// Object_Zombie.mdl_mesh; everything below sets this class's copies.
		super(rad);

		radius = rad;
		ghost = false;

		if (top_plane == null)
		{
			top_plane = new Plane();

			top_plane.normal.Set(0.0f, -1.0f, 0.0f);
			top_plane.origin.Set(0.0f, 2.0f, 0.0f);
		}

		// texture_index is not redeclared, so this overwrites the value the parent constructor
		// set.
		texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE2];

		mdl_mesh = ModelCache.zombie2_mesh;

		if (shadow == null)
		{
			// MyRenderer.loads is bumped only when the shadow tile is first built.
			MyRenderer.loads++;
			shadow = new Tile(MyRenderer.TEX_SHADOW, 0, 0, 1, 1, 1);
			shadow.transparent = true;
		}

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

		damage = 0;

		// Same formula as the parent: radius 0.1 gives 0.0052083335.
		model_scale = 0.0052083335f * (radius / BALL_SIZE);

		gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
	}

	/**
	 * Unlike the parent, this also clears damage and schedules the first grunt 1000 to 11000
	 * ahead.
	 */
	@Override
	public void initialize(float rad)
	{
		radius = rad;
		ghost = false;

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

		damage = 0;
		shot = false;

		model_scale = 0.0052083335f * (radius / BALL_SIZE);

		gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
		next_grunt = MyRenderer.get_time() + 1000 + (long) (Math.random() * 10000);
	}


	/**
	 * A 0.2 margin beyond the screen bounds, measured from world_scroll, as in the parent.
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
	 * Works like the parent's draw but uses this class's mesh, scale and q, with the TEX_ZOMBIE2
	 * texture.
	 */
	@Override
	public void draw(GL10 gl) {

		if (mdl_mesh != null)
		{
			gl.glPushMatrix();

			gl.glTranslatef(position.x, position.y, position.z + 0.0625f);

			gl.glScalef(model_scale, model_scale, model_scale);

			rotate(gl);

			mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE2];

			mdl_mesh.frames[0].draw(gl);

			gl.glPopMatrix();
		}
	}

	@Override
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
	 * A square 4 × radius wide, offset by device tilt, drawn with this class's own shadow tile.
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
	 * Pushes this class's own timers forward by delta; the parent's hidden timers are not touched.
	 */
	@Override
	public void adjust(long delta)
	{
		gravity_time += delta;
		next_grunt += delta;
	}


	/**
	 * There is no ghost check here, so a shot Zombie2 keeps colliding until post() removes it.
	 */
	@Override
	public float think(float maxtime, int count)
	{
		float mintime = maxtime;

		// Restores unit length after touch() zeroes z.
		Vector3.normalize(direction, direction);

		mintime = MyRenderer.balls.collide(this, mintime, count);
		mintime = MyRenderer.movers.collide(this, mintime);

		mintime = MyRenderer.brushes.collide(this, mintime);

		mintime = MyRenderer.holes.collide(this, mintime);

		return mintime;
	}

	/**
	 * simple skips the ball tests; movers, brushes and holes are always checked.
	 */
	@Override
	public float think(float maxtime, int count, boolean simple)
	{
		float mintime = maxtime;

		Vector3.normalize(direction, direction);

		if (!simple)
		{
			mintime = MyRenderer.balls.collide(this, mintime, count);
		}

		mintime = MyRenderer.movers.collide(this, mintime);
		mintime = MyRenderer.brushes.collide(this, mintime);

		mintime = MyRenderer.holes.collide(this, mintime);

		return mintime;
	}

	/**
	 * Moves and rolls like the parent, using this class's q, tq and down; e.g. velocity 0.5, dt 1
	 * and radius 0.1 give angle 10.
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
				q.multiply(tq);
				q.normalize();
			}

			if (MyRenderer.smooth)
			{
				// One gravity() call per missed interval of 50.
				while (gravity_time < MyRenderer.get_time())
				{
					gravity();

					gravity_time += gravity_interval;
				}
			}

			Vector3.free();
		}
	}


	/**
	 * Steers with a 0.08-long pull toward the hero, compared with 0.05 in the parent, so it turns
	 * faster.
	 */
	@Override
	public void gravity()
	{
		Vector3 val = Vector3.alloc();

		Vector3.subtract(val, MyRenderer.hero.position, position);
		Vector3.normalize(val, val);

		Vector3.scale(val, val, 0.08f);

		val.z = 0;

		Vector3.add(direction, direction, val);
		Vector3.normalize(direction, direction);

		// adjust velocity

		if (velocity < 0.5)
		{
			// The speed band is 0.5 to 0.72; from the starting speed of 0.3 it climbs 0.02 per
			// step and reaches 0.5 after about 10 steps.
			velocity += 0.02f;
		}
		if (velocity > 0.72f)
		{
			velocity -= 0.02f;
		}

		Vector3.free();
	}


	@Override
	public void response()
	{
		if (other != null)
		{
			other.touch(this);
		}
	}


	/**
	 * On death it spawns up to three gibs, variants 0 to 2 at size 0.13, under the same cap rules
	 * as the parent, and gives 40 points.
	 */
	@Override
	public boolean post()
	{
		boolean remove = false;

		if (shot)
		{
			MyRenderer.decals.add(position.x, position.y);

			remove = true;

			if (MyRenderer.effects.size() < MyRenderer.max_effects())
			{
				if (off_screen() == false)
				{
					Effect_Zombie2_Gib gib = ObjectPool.alloc_gib2();
					gib.initialize(0.13f, 0);
					gib.position.Set(position.x, position.y, 0); // force to floor
					MyRenderer.effects.add(gib);

					if (MyRenderer.effects.size() < (MyRenderer.max_effects() / 2))
					{
						gib = ObjectPool.alloc_gib2();
						gib.initialize(0.13f, 1);
						gib.position.Set(position.x, position.y, 0); // force to floor
						MyRenderer.effects.add(gib);

						gib = ObjectPool.alloc_gib2();
						gib.initialize(0.13f, 2);
						gib.position.Set(position.x, position.y, 0); // force to floor
						MyRenderer.effects.add(gib);
					}
				}
			}

			MyRenderer.play_splat(position, 4, 1.0f);
			MyRenderer.stat_zombie_kills++;
			MyRenderer.level_zombie_score += 40;
		}

		// Reschedules the next grunt 0 to 10000 ahead, unlike initialize(), which adds 1000.
		if (MyRenderer.get_time() > next_grunt)
		{
			MyRenderer.play_grunt(position, 4, 1.0f);
			next_grunt = MyRenderer.get_time() + (long)(Math.random() * 10000);
		}

		return remove;
	}


	/**
	 * The same equal-mass bounce as the parent, which also shoots the hero.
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

		Vector3.free();
		Vector3.free();
		Vector3.free();
		Vector3.free();

		other.direction.z = 0;
		other.get_shot();
		direction.z = 0;
	}

	/**
	 * Each hit adds 1 and sprays one gib if on screen and under the effect cap; the seventh hit,
	 * at damage 7, sets shot.
	 */
	@Override
	public void get_shot()
	{
		damage++;

		if (MyRenderer.effects.size() < MyRenderer.max_effects())
		{
			if (off_screen() == false)
			{
				Effect_Zombie2_Gib gib = ObjectPool.alloc_gib2();
				gib.initialize(0.13f, 2);
				gib.position.Set(position.x, position.y, 0); // force to floor
				MyRenderer.effects.add(gib);
			}
		}

		if (damage > 6)
		{
			shot = true;
		}
	}

	/**
	 * Adding 7 passes the threshold of 6 from any starting damage of 0 or more, so one big shot
	 * kills; it sprays up to three gibs.
	 */
	@Override
	public void big_shot()
	{
		damage += 7;

		if (MyRenderer.effects.size() < MyRenderer.max_effects())
		{
			if (off_screen() == false)
			{
				Effect_Zombie2_Gib gib = ObjectPool.alloc_gib2();
				gib.initialize(0.13f, 2);
				gib.position.Set(position.x, position.y, 0); // force to floor
				MyRenderer.effects.add(gib);

				if (MyRenderer.effects.size() < (MyRenderer.max_effects() / 2))
				{
					gib = ObjectPool.alloc_gib2();
					gib.initialize(0.13f, 2);
					gib.position.Set(position.x, position.y, 0); // force to floor
					MyRenderer.effects.add(gib);

					gib = ObjectPool.alloc_gib2();
					gib.initialize(0.13f, 2);
					gib.position.Set(position.x, position.y, 0); // force to floor
					MyRenderer.effects.add(gib);
				}
			}
		}

		if (damage > 6)
		{
			shot = true;
		}
	}

	/**
	 * A zombie-to-zombie bounce with no damage to either side.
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

	/**
	 * Returns this instance to ObjectPool.
	 */
	@Override
	public void reclaim()
	{
		ObjectPool.free(this);
	}

}
