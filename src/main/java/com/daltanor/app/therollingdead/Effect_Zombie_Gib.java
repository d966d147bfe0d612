/*
 * Runs one short-lived flying piece of zombie body. The constructor or initialize gives it a
 * random spin and a mostly upward launch. Each frame, act moves it, drops trail points and applies
 * gravity in fixed steps, and post adds spin and reports removal once it is older than 1500 ms.
 * adjust shifts all its clocks by the same delta, so its timing carries on unchanged after a
 * pause. reclaim hands the object to ObjectPool for a later initialize.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Effect_Zombie_Gib extends SphereObject {
    /**
     * Shared by every gib and filled by the constructor, so initialize and draw rely on at least
     * one gib having been constructed; gib_index picks a mesh and must be 0 to 3.
     */
    public static ModelMesh[] mdl_mesh = new ModelMesh[4];
    Quarternion q = new Quarternion();
    Quarternion tq = new Quarternion();
    float rangle = 0;
    Vector3 axis = new Vector3();
    float model_scale;
    float create_time = 0;
    int gib_index = 0;
    long next_trail_time = 0;
    //PRECALC gravity interval so phyics can be steady
    long gravity_time = 0;
    long gravity_interval = 50;

    public Effect_Zombie_Gib(float rad, int index) {
        super(rad);
        gib_index = index;
        radius = rad;
        super.ghost = false;
        texture_index = MyRenderer.textures[MyRenderer.TEX_ZOMBIE];
        mdl_mesh[0] = ModelCache.zombie_gib1_mesh;  //ZOMBIE MESHS...
        mdl_mesh[1] = ModelCache.zombie_gib2_mesh;
        mdl_mesh[2] = ModelCache.zombie_gib3_mesh;
        mdl_mesh[3] = ModelCache.zombie_gib4_mesh;
        axis.x = 0;
        axis.y = 0;
        // Only z is set, so after normalizing the axis points straight up or down and q is a
        // random turn about it.
        axis.z = (float) (Math.random() - .5) / 2;
        Vector3.normalize(axis, axis);
        rangle = (float) Math.random() * 10;

        q.set(rangle, axis);
        axis.x = (float) (Math.random() - .5);
        axis.y = (float) (Math.random() - .5);
        axis.z = (float) (Math.random() - .5) / 2;
        Vector3.normalize(axis, axis);
        rangle = (float) Math.random() / 1.5f;
        // post multiplies this small random rotation into q on every call, so the gib tumbles at a
        // steady random rate.
        tq.set(rangle, axis);

        velocity = 5;
        direction.x = (float) (Math.random() - .5);
        direction.y = (float) (Math.random() - .5);
        // x and y between -0.5 and 0.5 against a z of 2 keep the launch steep: (0.5, 0, 2)
        // normalizes to about (0.24, 0, 0.97).
        direction.z = 2;
        Vector3.normalize(direction, direction);

        // Scale is linear in radius, so a radius of 0.2 draws the mesh twice as large as a radius
        // of 0.1.
        model_scale = (0.00520833333f) * (radius / .1f);
        create_time = (float) MyRenderer.get_time();
        // The random start within one interval staggers the gravity steps of gibs spawned in the
        // same frame.
        gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
    }

    //create object with initialization
    public void initialize(float rad, int index) {
        gib_index = index;
        radius = rad;
        super.ghost = false;

        axis.x = 0;
        axis.y = 0;
        axis.z = (float) (Math.random() - .5) / 2;
        Vector3.normalize(axis, axis);
        rangle = (float) Math.random() * 10;

        q.set(rangle, axis);
        axis.x = (float) (Math.random() - .5);
        axis.y = (float) (Math.random() - .5);
        axis.z = (float) (Math.random() - .5) / 2;
        Vector3.normalize(axis, axis);
        rangle = (float) Math.random() / 1.5f;
        tq.set(rangle, axis);

        velocity = 4 + (float) Math.random() * 2;
        direction.x = (float) (Math.random() - .5);
        direction.y = (float) (Math.random() - .5);
        direction.z = 2;
        Vector3.normalize(direction, direction);
        model_scale = (0.00520833333f) * (radius / .1f);
        create_time = (float) MyRenderer.get_time();
        gravity_time = MyRenderer.get_time() + (long) (Math.random() * gravity_interval);
    }

    public boolean off_screen() {
        return false;
    }

    public void gravity() {
        // Rebuilds the velocity vector, takes 0.3 off its height, then splits it back into speed
        // and unit direction. From (0, 0, 1) at speed 5 it becomes (0, 0, 4.7), so the speed is
        // 4.7; after about 17 steps z turns negative and the gib falls.
        Vector3.scale(direction, direction, velocity); //scale direction by velocity
        direction.z -= .3f;
        velocity = Vector3.length(direction);
        Vector3.normalize(direction, direction);
    }

    public void draw(GL10 gl) {
        if (Effect_Zombie_Gib.mdl_mesh != null) {
            gl.glPushMatrix();
            gl.glTranslatef(position.x, position.y, position.z);
            gl.glScalef(model_scale, model_scale, model_scale);
            rotate(gl);
            mdl_mesh[gib_index].frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_ZOMBIE];
            mdl_mesh[gib_index].frames[0].draw(gl);
            gl.glPopMatrix();
        }
    }

    public void act(float dt) {
        Vector3 temp = Vector3.alloc();
        Vector3.scale(temp, direction, velocity * dt);
        Vector3.add(position, position, temp);

        long time = MyRenderer.get_time();
        if (time > next_trail_time) {
            MyRenderer.trails.add(position);
            // Trail points are dropped every 30 to 34 ms of renderer time, not once per frame.
            next_trail_time = time + 30 + (long) (Math.random() * 5);
        }

        if (MyRenderer.smooth) {
            // Catches up in whole 50 ms steps however long the frame was: 120 ms behind gives
            // three steps. While smooth is off, gravity_time does not advance and no gravity is
            // applied.
            while (gravity_time < MyRenderer.get_time()) {
                gravity(); //we can treat our gravity time as a constant acceleration, meaning we can affect velocity in much smaller intervals
                gravity_time += gravity_interval;
            }
        }
        Vector3.free();
    }

    public void rotate(GL10 gl) {
        q.glRotate(gl);
    }

    public void adjust(long delta) {
        gravity_time += delta;
        next_trail_time += delta;
        create_time += delta;
    }

    public boolean post() {
        boolean remove = false;
        if ((MyRenderer.get_time() - create_time) > 1500) {
            remove = true;
        }

        q.multiply(tq); //adds in random rotational velocity to rotation
        q.normalize();
        return remove;
    }

    public void reclaim() {
        ObjectPool.free(this);
    }
}
