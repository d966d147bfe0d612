/*
 * The player's rolling ball. It drops into the level, rolls under device tilt, collides with the
 * other object lists, fires its gun toward the touch point, dies when shot and triggers a respawn,
 * and leaves through a hole. Each step, think() cuts the step time to the earliest collision,
 * act() moves and spins it, gravity() applies friction and tilt at a fixed interval, and post()
 * handles death, firing and the camera. All timers are absolute renderer times, which adjust()
 * shifts together. The tiles and top_plane are static, built once and shared by every instance.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class Object_Hero extends SphereObject {

	public static ModelMesh mdl_mesh = null;
	/**
	 * Length of the drop-in, in MyRenderer.get_time() units. enter_time is set this far ahead, and
	 * post() turns the time remaining into a 1-to-0 ratio for the camera pan.
	 */
	public static long DROP_TIME = 1400;
	
	/**
	 * When true, get_shot, big_shot and kill_shot do nothing. It is static, so it applies to every
	 * hero.
	 */
	public static boolean invincible = false;
	
	public static final int GUN_HAND = 1;
	public static final int GUN_MACHINE = 2;
	public static final int GUN_SHOT = 3;
	public static final int GUN_ROCKET = 4;
	public static final int GUN_NONE = 5;	// just used for backup, never actually loaded as gun
	
	public static final float BALL_SIZE = 0.1f;
	
	/**
	 * Built lazily by the first constructor and reused afterwards. The four weapon tiles are
	 * quarters of TEX_GUN, and draw_inventory chooses one by gun_type.
	 */
	public static Tile shadow,
				gun,
				machinegun,
				shotgun,
				rockets;

	/**
	 * q is the accumulated orientation applied by rotate(). tq is the increment multiplied into q
	 * on each act() step.
	 */
	Quarternion q = new Quarternion();
	Quarternion tq = new Quarternion();
	float rangle = 0;
	Vector3 axis = new Vector3();
	
	public float tpx, tpy;
	/**
	 * Cleared at the start of every active think() pass.
	 */
	public boolean tp_collision = false;
	public boolean tap_collision = false;	
	
	public boolean english_set = false;
	public Vector3 english = new Vector3();
	
	/**
	 * Time after which the gun may fire again. post() moves it forward by each gun's cooldown and
	 * snaps it to now when the trigger is not held.
	 */
	public float next_shot = 0;

	/**
	 * dead_zoom_delta is the zoom at death minus respawn_zoom, so post() can blend back to
	 * respawn_zoom during the drop-in.
	 */
	float dead_zoom_delta,
			respawn_zoom;
	
	public boolean dead = false;
	public long respawn_time = 0;
	
	/**
	 * After a death, post() waits until pause_time and then, only once because do_pause is
	 * cleared, may call start_pause().
	 */
	public long pause_time = 0;
	public boolean do_pause = false;
	/**
	 * Floor point (z 0) where the hero last died. The entering camera pans from here to the new
	 * spawn.
	 */
	public Vector3 dead_spot = new Vector3();

	public long enter_time = 0;
	public long exit_time = 0;
	public boolean exiting = false;
	
	/**
	 * gravity() runs once per gravity_interval. act() catches up with a loop, so the friction and
	 * tilt rate does not depend on frame rate.
	 */
	long gravity_time = 0;
	long gravity_interval = 50;
	
	Vector3 tilt = new Vector3();
	Vector3 sense = new Vector3();
	/**
	 * Crossed with the travel direction in act() to get the roll axis.
	 */
	Vector3 down = new Vector3( 0, 0, -1 );
	
	public int gun_type;
	public int backup_gun_type;
	/**
	 * Reusable probe sphere for hit tests. post() changes its radius for each test.
	 */
	public SphereObject bullet;

	public static Plane top_plane;
	
	/**
	 * Mesh-to-world factor: 1/192 at BALL_SIZE radius. A radius of 0.2 gives 2/192.
	 */
	float model_scale;
	
	public Object_Hero ( float rad ) {
		super ( rad);
		
		is_hero = true;
		radius = rad;
		english.Set(0, 0, 0);
		ghost = false;
		
		if (top_plane == null) {
			top_plane = new Plane();
			top_plane.normal.Set( 0, -1, 0 );
			top_plane.origin.Set( 0.0f, 2.0f , 0.0f );
		}	
		
		texture_index = MyRenderer.textures[MyRenderer.TEX_HERO];
		mdl_mesh = ModelCache.hero_mesh;
		if (shadow == null) {
			shadow = new Tile( MyRenderer.TEX_SHADOW, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f );
			shadow.transparent = true;
		}
		
		if (gun == null) {
			gun = new Tile( MyRenderer.TEX_GUN, 0.5f, 0.0f, 0.5f, 0.5f, 2.0f );
			gun.transparent = true;
		}	
		
		if (machinegun == null) {
			machinegun = new Tile( MyRenderer.TEX_GUN, 0.5f, 0.5f, 0.5f, 0.5f, 2.0f );
			machinegun.transparent = true;
		}		
		
		if (shotgun == null) {
			shotgun = new Tile( MyRenderer.TEX_GUN, 0.0f, 0.5f, 0.5f, 0.5f, 2.0f );
			shotgun.transparent = true;
		}			
		
		if (rockets == null) {
			rockets = new Tile( MyRenderer.TEX_GUN, 0.0f, 0.0f, 0.5f, 0.5f, 2.0f );
			rockets.transparent = true;
		}			
		
		
		gun_type = GUN_HAND;
		backup_gun_type = GUN_NONE;
		
		// Random spin axis. Its z part is halved before normalizing, so the tumble stays closer to
		// the floor plane.
		axis.x = (float)(Math.random() - 0.5);
		axis.y = (float)(Math.random() - 0.5);
		axis.z = (float)(Math.random() - 0.5) / 2.0f;
		Vector3.normalize(axis, axis);
		
		rangle = (float)Math.random() * 10;
		// q starts at a random angle up to 10 about that axis. tq is the small per-step spin used
		// while dropping in.
		q.set( rangle, axis );
		tq.set( 0.2f, axis ); 
		
		velocity = 2.0f;
		
		// scale the model relative to the default ball size
		model_scale = (1.0f / 192.0f) * (radius / BALL_SIZE);
			
		// 0.04 is also the radius post() restores before the ball test.
		bullet = new SphereObject( 0.04f );
		
		dead_spot.x = position.x;
		dead_spot.y = position.y;
		dead_spot.z = 0;
		
		// Starts the drop-in timer. act() leaves the entering state once get_time() passes this.
		enter_time = MyRenderer.get_time() + DROP_TIME;
	}

	/**
	 * Reports the hero as never off screen.
	 */
	public boolean off_screen () {
		return false;
	}	

	/**
	 * Draws only while alive, raised 0.0625 in z. The frame's tindex is set on every call because
	 * it lives on the shared cached mesh.
	 */
	public void draw( GL10 gl ) {
		if (dead == false) {
			
			if (mdl_mesh != null) {
				gl.glPushMatrix();
				gl.glTranslatef( position.x, position.y, position.z + 0.0625f );
				gl.glScalef( model_scale, model_scale, model_scale );
				rotate(gl);
				
				// set the texture index to the hero's texture
				mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_HERO];
				mdl_mesh.frames[0].draw( gl );
				
				gl.glPopMatrix();
			}
		}
	}
	
	public void draw_frame( GL10 gl, int frame_index, Quarternion o ) {
		if (dead == false) {
			
			if (mdl_mesh != null) {
				gl.glPushMatrix();
				gl.glTranslatef( position.x, position.y, position.z );
				gl.glScalef( model_scale, model_scale, model_scale );
				o.glRotate(gl);
				
				gl.glPopMatrix();
			}
		}
	}	
	
	/**
	 * Shadow square four radii wide, centred under the hero at a fixed height just below the
	 * floor, nudged in x by tilt. For example, radius 0.1 gives dim 0.4, drawn from x minus 0.2.
	 */
	public void draw_shadow( GL10 gl) {
		if (dead == false && exiting == false) {
			if (shadow != null) {
				float dim = radius * 4;
				
				MyRenderer.getSense(tilt);
				
				shadow.draw ( gl, (position.x - dim/2) + (tilt.x * radius / 10.0f), (position.y - dim/2), -0.12421875f, dim   );
			}
		}
	}
	
	/**
	 * Draws the icon for gun_type at the bottom corner chosen by dpad_right. The icon is
	 * gzoom*2*scale wide. When dpad_right is set, the left edge sits gzoom*scale in from gright.
	 */
	public void draw_inventory( GL10 gl) {
		if (dead == false) {
			
			
		// make it nice and visible
		float scale = 0.5f + MyRenderer.dpad_scale;	
			
		if (gun_type == GUN_HAND && gun != null) { 
			if (MyRenderer.dpad_right == false) {
				gun.draw ( gl, MyRenderer.gleft, MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
			else {
				gun.draw ( gl, MyRenderer.gright - (MyRenderer.gzoom * scale), MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
		}
		else if (gun_type == GUN_MACHINE && machinegun != null) { 
			if (MyRenderer.dpad_right == false) {
				machinegun.draw ( gl, MyRenderer.gleft, MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
			else {
				machinegun.draw ( gl, MyRenderer.gright - (MyRenderer.gzoom * scale), MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
		}
		else if (gun_type == GUN_SHOT && shotgun != null) { 
			if (MyRenderer.dpad_right == false) {
				shotgun.draw ( gl, MyRenderer.gleft, MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
			else {
				shotgun.draw ( gl, MyRenderer.gright - (MyRenderer.gzoom * scale), MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
		}
		else if (gun_type == GUN_ROCKET && rockets != null) { 
			if (MyRenderer.dpad_right == false) {
				rockets.draw ( gl, MyRenderer.gleft, MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
			else {
				rockets.draw ( gl, MyRenderer.gright - (MyRenderer.gzoom * scale), MyRenderer.gbottom, 0.0f, MyRenderer.gzoom * 2.0f * scale  );
			}
		}
	
		}
	}

	public void rotate( GL10 gl ) {
		q.glRotate(gl);
	}	
	
	/**
	 * Shifts every timestamp by the same delta, so each pending timer keeps its remaining time
	 * after a pause.
	 */
	public void adjust( long delta) {
		respawn_time += delta;
		pause_time += delta;
		enter_time += delta;
		exit_time += delta;
		gravity_time += delta;
		next_shot += delta;
	}
	
	/**
	 * Respawns at the origin, 4 above the floor, moving straight down at speed 2, so act()'s
	 * entering branch drops it in. gravity_time gets a random offset within one interval.
	 */
	public void reset() {
		gun_type = GUN_HAND;
		backup_gun_type = GUN_NONE;
		
		dead = false;
		ghost = false;
		
		position.Set(0, 0, 0 + 4);
		velocity = 2.0f;
		direction.Set(0, 0, -1);
		
		enter_time = MyRenderer.get_time() + DROP_TIME;
		exit_time = 0;
		gravity_time = MyRenderer.get_time() + (long)(Math.random() * gravity_interval);
		exiting = false;
		respawn_zoom = MyRenderer.default_zoom;	
		respawn_zoom = MyRenderer.zooms.change_zoom(respawn_zoom, 0, 0);
		
		if (MyRenderer.auto_zoom) {
			MyRenderer.playing_zoom = respawn_zoom;
		}
	}
	
	
	/**
	 * While active, passes the step time through balls, movers, brushes, holes and pickups in
	 * turn. Each list gets the previous result as its limit, so the return value is the earliest
	 * hit. A hit before maxtime records this hero as MyRenderer.response_obj. When dead, entering
	 * or exiting, maxtime comes back unchanged.
	 */
	public float think ( float maxtime, int item ) {
		float time = maxtime;	
		
		if (dead == false && MyRenderer.playing_state.substate != MyRenderer.SUBSTATE_ENTERING && exiting == false) {
			tp_collision = false;
			
			// Speed is held in velocity, so direction is kept at unit length.
			Vector3.normalize(direction, direction);
			
			
			time = MyRenderer.balls.collide(this, maxtime);	
			time = MyRenderer.movers.collide(this, time);
			time = MyRenderer.brushes.collide(this, time);
			time = MyRenderer.holes.collide(this, time);
			time = MyRenderer.pickups.collide(this, time);
		
			if (time < maxtime) {
				MyRenderer.response_obj = this;
			}
			maxtime = time;
		}	
		return maxtime;
	}	
	
	/**
	 * Moves by direction*velocity*delta in one of three modes: exiting flight, drop-in bounce, or
	 * tilt-driven rolling.
	 */
	public void act( float delta ) {

		
		if (dead == false) {
			Vector3 velocity_v;
			
			// Exit flight: constant tumble, while gravity() bends the path downward.
			if (exiting == true) {
				velocity_v = Vector3.alloc();
				
				Vector3.scale( velocity_v, direction, velocity * delta );
				Vector3.add( position, position, velocity_v );

				q.multiply(tq);
				q.normalize();					
				
				if (MyRenderer.smooth == true) {

				
					while (gravity_time < MyRenderer.get_time()) {
						gravity();
						gravity_time += gravity_interval;
					}
				}
				Vector3.free();
			}
			else if (MyRenderer.playing_state.substate == MyRenderer.SUBSTATE_ENTERING) {
				velocity_v = Vector3.alloc();
				
				Vector3.scale( velocity_v, direction, velocity * delta );
				Vector3.add( position, position, velocity_v );

				q.multiply(tq);
				q.normalize();	
				
				// gravity while dropping in
				Vector3.scale( direction, direction, velocity );
				direction.z -= 0.2f;
				velocity = Vector3.length( direction );
				
				Vector3.normalize( direction, direction );
				
				// Bounce: mirror z, halve speed, and choose a new, slower random spin.
				if (position.z < 0) {
					position.z = -position.z;
					direction.z = -direction.z;
					velocity *= 0.5f;
					
					axis.x = (float)(Math.random() - 0.5);
					axis.y = (float)(Math.random() - 0.5);
					axis.z = (float)(Math.random() - 0.5) / 2.0f;
					Vector3.normalize(axis, axis);
					
					rangle  = (float)Math.random() / 10.0f;
					tq.set( rangle, axis ); 
				}
				
				// The drop ends on time, not on landing, so the hero is forced onto the floor and
				// moves flat from then on.
				if (enter_time < MyRenderer.get_time()) {
					enter_time = 0;
					MyRenderer.playing_state.substate = MyRenderer.SUBSTATE_PLAYING;
					position.z = 0;
					direction.z = 0;
					
					gravity_time = MyRenderer.get_time();
					
					Vector3.normalize(direction, direction);
				}				

				Vector3.free();
			}
			else {
				// Rolling: the spin axis is direction cross down, and the angle is
				// distance*2/radius. Velocity 2, delta 0.01 and radius 0.1 give 0.4.
				velocity_v = Vector3.alloc();
				
				Vector3.scale( velocity_v, direction, velocity * delta );
				Vector3.add( position, position, velocity_v );

				if (velocity > 0) {
					Vector3.cross_product( velocity_v, direction, down );
					float angle = velocity*delta * 2.0f / radius;
					
					tq.set( angle, velocity_v );
					q.multiply(tq);		
					q.normalize();
				}
				
				if (MyRenderer.smooth == true) {

				
					// Runs gravity() once for each interval that has elapsed. This happens only
					// when smooth is set.
					while (gravity_time < MyRenderer.get_time()) {
						gravity();
						gravity_time += gravity_interval;
					}
				}
				Vector3.free();
			}
		}
	}
	
	/**
	 * Aims at the exit but with z 10, so the normalized direction is mostly upward. The hero is
	 * launched at speed 8, and post() ends the level 2000 later.
	 */
	public void jump_in_hole( GameObject exit ) {
		this.ghost = true;
		this.exiting = true;

		Vector3.subtract(direction, exit.position, position);
		direction.z = 10;
		Vector3.normalize(direction, direction);

		velocity = 8;
		exit_time = MyRenderer.get_time() + 2000;
		
		MyRenderer.level_done_time = (int)(MyRenderer.get_time() - MyRenderer.level_start_time);
		MyRenderer.play_sound(MyRenderer.victory_id, 1);
	}

	/**
	 * While exiting, removes 0.55 of z per tick, giving an arc. Otherwise, friction scales speed
	 * by 0.94, tilt*0.05 is added, and z is zeroed. Direction (1,0,0), speed 1 and tilt y 1 give
	 * (0.94,0.05,0), so speed is about 0.941.
	 */
	public void gravity () {
		Vector3 val;
		
		if (dead == false && MyRenderer.playing_state.substate != MyRenderer.SUBSTATE_ENTERING) {
			if (exiting == true) {
				Vector3.scale( direction, direction, velocity );
				direction.z -= 0.55f;
				velocity = Vector3.length( direction );
				
				Vector3.normalize( direction, direction );
			}
			else {
				val = Vector3.alloc();
			
				velocity *= 0.94f;
				Vector3.scale( direction, direction, velocity );
				
				// roll along the device tilt
				MyRenderer.getSense(val);
				
				direction.y += val.y * 0.05f;
				direction.x += val.x * 0.05f;
				direction.z = 0;
				
				velocity = Vector3.length( direction );
				Vector3.normalize( direction, direction );
				Vector3.free();
				
			}
		}
	}
	
	/**
	 * Lets the object hit in think() react to the hero.
	 */
	public void response () {
		if (other != null) {
			other.touch( this );		
		}
	}
	
	/**
	 * All three hits only mark the hero. post() turns shot into death on its next pass.
	 */
	public void get_shot  () {
		if (invincible == false) {
			this.ghost = true;
			shot = true;		
		}
	}
	
	public void big_shot () {
		if (invincible == false) {
			this.ghost = true;
			shot = true;		
		}
	}
	
	public void kill_shot () {
		if (invincible == false) {
			this.ghost = true;
			shot = true;		
		}
	}	
	
	/**
	 * Resolves the exit, death, firing, respawn timing and camera for this frame. Returns remove,
	 * which stays false.
	 */
	public boolean post () {
		GameObject gib;
		Vector3 temp;
		boolean remove = false;
		
		if (exiting == true && exit_time < MyRenderer.get_time()) {
			MyRenderer.level_done = true;
			exiting = false;
			next_shot = MyRenderer.get_time();
			// Level id is (act-1)*20+level, so act 2 level 3 logs "Win23".
			MyRenderer.trackEvent("Win" + ((((MyRenderer.act-1) * 20) + MyRenderer.level)), MyRenderer.get_time() - MyRenderer.level_start_time);			
		}
		
		// Death: stop, pause after 700, respawn after 2000. Spawns six gibs (types 0, 1, 2 and
		// three of type 3) and remembers the spot and zoom for the drop-in pan.
		if (shot == true) {
			dead = true;
			shot = false;
			velocity = 0;
			
			pause_time = MyRenderer.get_time() + 700;
			do_pause = true;
			
			respawn_time = MyRenderer.get_time() + 2000;
			ghost = true;
			MyRenderer.decals.add( position.x, position.y );	
			
			gib = new Effect_Hero_Gib( 0.13f, 0 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );

			gib = new Effect_Hero_Gib( 0.13f, 1 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );

			gib = new Effect_Hero_Gib( 0.13f, 2 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );				
			
			gib = new Effect_Hero_Gib( 0.13f, 3 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );	
			
			gib = new Effect_Hero_Gib( 0.13f, 3 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );		
			
			gib = new Effect_Hero_Gib( 0.13f, 3 );
			gib.position.Set( position.x, position.y, 0.0f );
			MyRenderer.effects.add( gib );	

			Vector3.copy(dead_spot, position);
			
			respawn_zoom = MyRenderer.default_zoom;		
			respawn_zoom = MyRenderer.zooms.change_zoom(respawn_zoom, 0, 0);
			
			dead_zoom_delta = MyRenderer.playing_zoom - respawn_zoom;
			
			MyRenderer.play_splat( position, 4, 1);
			
			// play the death sound
			MyRenderer.play_sound(MyRenderer.death_id, 1);
			
			MyRenderer.stat_deaths++;
			
			MyRenderer.trackEvent("Die" + ((((MyRenderer.act-1) * 20) + MyRenderer.level)), MyRenderer.get_time() - MyRenderer.level_start_time);			
		}
		
		if (dead == false) {
			
			// Fires only while firing and touching. Aim runs from the dpad centre, in gzoom units,
			// to the touch point.
			if (next_shot < MyRenderer.get_time()) {
				boolean reset_shot = true;
			
				if (MyRenderer.firing == true && MyRenderer.down == true) {
					
					float dpad_cx, dpad_cy;
					float scale = 0.5f + MyRenderer.dpad_scale;	
					
					// The dpad centre is half an icon (0.5*scale) in from the left or right edge
					// and up from the bottom.
					dpad_cx = (MyRenderer.gleft / MyRenderer.gzoom) + (0.5f * scale);
					dpad_cy = (MyRenderer.gbottom / MyRenderer.gzoom) + (0.5f * scale);
					
					if (MyRenderer.dpad_right == true) {
						dpad_cx = (MyRenderer.gright / MyRenderer.gzoom) - (0.5f * scale);
					}
					
					
					float sy = MyRenderer.touch_y;
					float sx = MyRenderer.touch_x;			
					
					reset_shot = false;
					
					// Shotgun: seven smoke trail points, then a cone hit test. The cooldown is
					// 1000 from now.
					if (gun_type == GUN_SHOT) {
						float shot_angle;
						
						MyRenderer.play_sound(MyRenderer.shotgun_id, 1);
					
						bullet.position.Set( position.x, position.y, position.z );
						bullet.direction.Set( sx - dpad_cx, sy - dpad_cy, 0 );
						Vector3.normalize( bullet.direction, bullet.direction );
						bullet.velocity = 1;
						
						temp = Vector3.alloc();
						
						for (int i = 0;i < 7; i++) {
							
							Vector3.scale( temp, bullet.direction, 0.2f + (float)Math.random() / 5.0f );
							Vector3.add( temp, temp, position );
							temp.x += ((float)Math.random() - 0.5f) * 0.3f;
							temp.y += ((float)Math.random() - 0.5f) * 0.3f;
							temp.z += Math.random();
							MyRenderer.strails.add(temp);
						}
						
						// Taken before the hit loop because the loop overwrites bullet.direction
						// with each target's offset; aim keeps the shot's direction for the cone.
						shot_angle = (float)Math.toDegrees( Vector3.angle( bullet.direction ) );
						Vector3 aim = Vector3.alloc();
						Vector3.copy( aim, bullet.direction );
						
						if (MyRenderer.balls.size() > 0) {

							for (int i = 0; i < MyRenderer.balls.size(); i++) {
								GameObject obj = MyRenderer.balls.get(i);
								if (obj.done == false) {
									Vector3.subtract( temp, obj.position, position );
									float len = Vector3.length( temp );
									// A target is hit if it is within 1.5 and within 60 degrees of
									// aim.
									if (len < 1.5f && Vector3.delta_angle( aim, temp ) < 60.0f) {
										float time;

										Vector3.copy( bullet.direction, temp );
										Vector3.normalize( bullet.direction, bullet.direction );
										bullet.radius = 0.001f;
										time = MyRenderer.brushes.collide( bullet, len );
										
										// The brush test returns len unchanged only when nothing
										// blocks the line. Targets nearer than 1.2 take big_shot.
										if (time == len) {
											if (len < 1.2f) {
												obj.big_shot();
											}
											else {
												obj.get_shot();
											}
										}
									}
								}
							}
						}


						
						// Releases both vectors taken in this branch, temp and aim.
						Vector3.free();
						Vector3.free();
						
						
						// The blast effect takes the angle in radians.
						shot_angle = (float)Math.toRadians(shot_angle);
						
						
						Effect_Shotgun_Blast shot = ObjectPool.alloc_blast();
						if (shot != null) {	
							shot.initialize( radius, shot_angle);
							shot.position.Set( position.x, position.y, position.z );						
							MyRenderer.effects.add( shot );		
						}
						
						
						
						next_shot = MyRenderer.get_time() + 1000;
					}
					else if (gun_type == GUN_ROCKET){
						temp = Vector3.alloc();
						temp.Set(sx - dpad_cx, sy - dpad_cy, 0);
						
						DartRocket rocket = ObjectPool.alloc_rocket();

						if (rocket != null) {
							MyRenderer.play_rocket_launch(position, 3, 0.7f);
							
							rocket.initialize( temp.x, temp.y, 0.1f, 0, 0.01f );
							rocket.position.Set( position.x, position.y, 0.0f );
							MyRenderer.darts.add( rocket );
							
						}
						Vector3.free();
						
						
						// The rocket cooldown adds 400 to the previous deadline, not to now.
						next_shot += 400;
					}
					else {
					
						// Pistol and machine gun use a hitscan with a range of 2.2.
						if (gun_type == GUN_HAND) {
							MyRenderer.play_pistol(position, 3, 0.7f);
						}
						else {
							MyRenderer.play_machinegun(position, 3, 0.7f);
						}
						
						bullet.position.Set( position.x, position.y, position.z );
						bullet.direction.Set( sx - dpad_cx, sy - dpad_cy, 0 );
						Vector3.normalize( bullet.direction, bullet.direction );
						bullet.velocity = 1;
						
						Effect_Shot shot = ObjectPool.alloc_shot();
						if (shot != null) {
							
							shot.initialize( radius, Vector3.angle( bullet.direction ) );
							shot.position.Set( position.x, position.y, position.z );
							MyRenderer.effects.add(shot);
							
						}
						
						
						float time;
						
						// limit the shot range by the nearest brush
						bullet.radius = 0.0001f;
						// A near-zero radius finds where the line meets a wall. The ball test is
						// then limited to that distance.
						time = MyRenderer.brushes.collide( bullet, 2.2f );
						
						bullet.radius = 0.04f;
						time = MyRenderer.balls.collide( bullet, time );

						if (time < 2.2f) {
							if (bullet.other != null) {
								bullet.other.get_shot();
							}
						}
						
						// Cooldown: 500 for the pistol, 100 for the machine gun.
						if (gun_type == GUN_HAND) {
							next_shot += 500;
						}
						else {
							next_shot += 100;
						}
					}
				}
				
				// Not firing, so the next press fires at once.
				if (reset_shot == true) {
					next_shot = MyRenderer.get_time();
				}
			}
		}
		else {
			if (MyRenderer.get_time() > pause_time && do_pause == true) {
				// The pause screen is shown only when neither act 2 nor act 3 has been purchased.
				if (MyApp.act2_purchased == false && MyApp.act3_purchased == false) {
					MyRenderer.start_pause();
				}
				do_pause = false;
			}
			
			if (MyRenderer.get_time() > respawn_time) {
				MyRenderer.do_respawn = true;
				
				this.ghost = false;
			}
		}
		
		// Entering: the ratio goes from 1 to 0 as enter_time nears. scroll = pos - (pos -
		// dead_spot)*ratio, so the camera starts at dead_spot and ends on the hero; ratio 0.5 is
		// the midpoint. z is zeroed during this, so the drop height does not affect the pan. Zoom
		// blends the same way.
		if (MyRenderer.playing_state.substate == MyRenderer.SUBSTATE_ENTERING) {
			temp = Vector3.alloc();
			
			long delta;
			float ratio;
			float save;
			
			delta = enter_time - MyRenderer.get_time();
			
			ratio = (float)delta / (float)DROP_TIME;
			
			save = position.z;
			position.z = 0;
			Vector3.subtract(temp, position, dead_spot);
			Vector3.scale(temp, temp, ratio);
			Vector3.subtract(temp, position, temp);
			position.z = save;
			
			MyRenderer.world_scroll.y = temp.y;
			MyRenderer.world_scroll.x = temp.x;
			
			float zoom;

			zoom = respawn_zoom + (dead_zoom_delta * ratio);
			
			MyRenderer.setZoom(zoom);
			
			Vector3.free();
		}
		else {
			// Otherwise the camera follows the hero.
			MyRenderer.world_scroll.y = position.y;
			MyRenderer.world_scroll.x = position.x;
			
			
			
			if (MyRenderer.auto_zoom) {
				MyRenderer.playing_zoom = MyRenderer.zooms.change_zoom(MyRenderer.playing_zoom, MyRenderer.world_scroll.x, MyRenderer.world_scroll.y);
				MyRenderer.setZoom(MyRenderer.playing_zoom);
			}
		}
		
		return remove;
	}
	
	/**
	 * The hero does not react to another hero.
	 */
	public void touch( Object_Hero other ) {

	}	
}
