/*
 * A fixed turret that draws a base mesh and a spinning blade, and fires pooled darts in a fixed
 * direction. act spins the blade faster as the next shot nears. post fires once the renderer clock
 * passes next_shot_time, then moves that time on by rate. The first shot comes start plus
 * Object_Hero.DROP_TIME after the level starts. reset restores that schedule and adjust shifts it.
 * Touching the turret shoots the zombie or hero.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapShooterObject extends SphereObject {
	public static ModelMesh base_mesh;
	public static ModelMesh blade_mesh;
	public float model_scale;
    int texture_index;
    int frame_rand;
    Quarternion orientation = new Quarternion();
    Quarternion spin = new Quarternion();
    float rangle = 0;
    Vector3 axis = new Vector3();
    /**
     * Absolute time of the next shot, on the same clock as MyRenderer.get_time and
     * level_start_time.
     */
    long next_shot_time = 0;
    long rate;
    long start;
    Vector3 shotdir = new Vector3();
    int rebounds = 0;
    
	public MapShooterObject(int rate_in, int start_in, int rebounds_in, int dx, int dy, float rad) {
		super(rad);
		rate = rate_in;
		start = start_in;
		// The direction comes from the map's integer pair and is not normalized here. Only x and y
		// are passed to each dart.
		shotdir.x = dx;
		shotdir.y = dy;
		shotdir.z = 0;
		rebounds = rebounds_in;
		blade_mesh = ModelCache.dart_blade_mesh;
	    base_mesh = ModelCache.shooter_mesh;
        mesh = blade_mesh;
        axis.x = 0;
        axis.y = 0;
        axis.z = 1;
        Vector3.normalize(axis, axis);
        // Each turret starts with a random blade angle in [0, 10) about the z axis.
        rangle = 10 * (float)Math.random();
        orientation.set(rangle, axis);
        spin.set(0.1f, axis);
        // For example, start 1000 gives a first shot at level_start_time + 1000 + DROP_TIME.
        next_shot_time = MyRenderer.level_start_time + start + Object_Hero.DROP_TIME;
        model_scale = 3.0f / 128.0f;
	}
	
    public void adjust (long delta) {
    	// Moves the pending shot later by delta, keeping the remaining wait the same across a time
    	// gap.
    	next_shot_time += delta;
    }
    
    public void draw (GL10 gl) {
		if (base_mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			base_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}    	
		// The blade is drawn in its own matrix push so only it receives the orientation rotation.
		if (mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
	        rotate(gl);	        
			blade_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			blade_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}
    }
    
	public void set_min_max () {
		float rad = radius;
    	minx = position.x - rad;
    	maxx = position.x + rad;
    	miny = position.y - rad;
    	maxy = position.y + rad;
	}
	
    public void rotate(GL10 gl) {
        orientation.glRotate(gl);
    }
    
    public void reset () {
        next_shot_time = MyRenderer.level_start_time + start + Object_Hero.DROP_TIME;
    }
    
    public float think (float dt) {
    	return (dt);
   	}

    // spins faster as the next shot approaches; fixed step once it is due
    public void act (float dt) {
    	float delta = 1, diff = 0;
    	diff = next_shot_time - MyRenderer.get_time();
    	if (diff > 0)
    		delta = rate / diff * dt;
    	spin.set(delta, axis);
        orientation.multiply(spin);
        orientation.normalize();
    }

    public boolean post () {
    	float t = MyRenderer.get_time();
    	if (t > next_shot_time) {
    		// The time advances by rate from the old value rather than from t. After a long stall,
    		// each post call fires once until the schedule catches up.
    		next_shot_time += rate;
    		DartShrat dart = ObjectPool.alloc_shrat();
            // When the pool is empty no dart is fired, but the schedule has already advanced, so
            // that shot is skipped.
            if (dart != null) {
            	dart.initialize(shotdir.x, shotdir.y, 6.0f, rebounds, radius);
            	Vector3.copy(dart.position, position);
        		MyRenderer.darts.add(dart);
        		MyRenderer.play_blade_shoot(position, 4.0f, 1.0f);
            }
    	}
    	// Always returns false.
    	return (false);
    }

    public void touch(Object_Zombie obj) {
    	Vector3 dir = Vector3.alloc();
    	
    	Vector3.subtract(dir, obj.position, position);
    	Vector3.normalize(dir, dir);
    	Vector3.copy(obj.direction, dir);
    	// The zombie is turned away from the turret before get_shot is applied.
    	obj.get_shot();
    	Vector3.free();
    	obj.direction.z = 0;
    	direction.z = 0;
    }

    public void touch(Object_Hero hero) {
    	Vector3 dir = Vector3.alloc();
    	
    	Vector3.subtract(dir, hero.position, position);
    	Vector3.normalize(dir, dir);
    	Vector3.copy(hero.direction, dir);
    	Vector3.free();
    	hero.get_shot();
    	hero.direction.z = 0;
    	direction.z = 0;
    }    	
}
