/*
 * Base for every object in the game world. It holds position, motion, bounds and state flags, and
 * gives no-op or pass-through defaults for drawing, thinking, acting, collision and event hooks,
 * so a subclass overrides only what it needs. draw wraps the mesh in a push and pop of the model
 * matrix, with rotate as the per-object hook.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class GameObject {
    public final static int EVENT_EXPLODE = 1;
    public final static int EVENT_HAMMER = 2;

    public Mesh mesh;
    public Vector3 position = new Vector3();
    public Vector3 direction = new Vector3();
    public Vector3 acceleration = new Vector3();
    public Vector3 collide_normal = new Vector3();
    public float velocity;
    public boolean lit = true;
    boolean done = false; //this is for removing dead objects..
    boolean explodable = false;
    public int last_frame = 0;
    public boolean transparent = false;
    public boolean ghost = false;
    public boolean shot = false;  //was this object shot?
    public boolean is_hero = false;

    int index = 0; //index in entitiy list
    float maxx, minx;
    float maxy, miny;
    float maxz, minz;

    int target_index;
    MapTopObject partner = null;
    GameObject other;

    public GameObject() {
    }

    public void draw(GL10 gl) {
        if (mesh != null) {
            // The push and pop keep this object's translate and rotate from leaking into the next
            // object drawn.
            gl.glPushMatrix();
            gl.glTranslatef(position.x, position.y, position.z);
            rotate(gl);
            mesh.draw(gl);
            gl.glPopMatrix();
        }
    }

    public void draw_shadow(GL10 gl) {
    }

    public void draw_highlight(GL10 gl) {
    }

    public Vector3 get_collide_normal() {
        return collide_normal;
    }

    public void adjust(long delta) {
    }

    public void reset() {
    }

    public void get_shot() {
        shot = true;
    }

    public void big_shot() {
        // Routed through get_shot, so a subclass override of get_shot also runs for a big shot.
        get_shot();
    }

    public void kill_shot() {
        shot = true;
    }

    public void rotate(GL10 gl) {
    } //optional rotate method different per object, works with Quaternions

    public float think(float dt, int type) {
        return dt;
    }

    public float think(float dt, int type, boolean ghost) {
        // The ghost flag is dropped here; a subclass that needs it overrides this overload.
        return think(dt, type);
    }

    public void act(float dt) {
    }

    public boolean post() {
        return false;
    }

    public void clear_stats() {
    }

    public void gravity() {
    }

    public void response() {
    }

    public void touch(GameObject other) {
    }

    public void touch(Object_Zombie other) {
    }

    public void touch(Object_Hero other) {
    }

    public void pass(GameObject other) {
        // Double dispatch: the other object's pass_touch receives this one, so the reaction is
        // chosen by the other object's class.
        other.pass_touch(this);
    }

    public void pass_touch(GameObject other) {
    }

    public boolean check_inside(GameObject other) {
        return false;
    }

    public boolean check_inside(SphereObject other) {
        return false;
    }

    public boolean check_inside(Object_Brush other) {
        return false;
    }

    //placement modifiers
    public void set_position(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public void set_direction(float x, float y, float z) {
        direction.x = x;
        direction.y = y;
        direction.z = z;
    }

    public void set_acceleration(float x, float y, float z) {
        acceleration.x = x;
        acceleration.y = y;
        acceleration.z = z;
    }

    public void set_velocity(float vel) {
        velocity = vel;
    }

    //interaction functions
    public void set_other(GameObject obj) {
        other = obj;
    }

    public float collide(SphereObject other, float speed) {
        // By default a collision leaves the incoming speed unchanged.
        return speed;
    }

    public boolean off_screen() {
        return false;
    }

    public float change_zoom(float zoom, float dest_y, float dest_z) {
        return zoom;
    }

    public void event(int event) {
    }

    /**
     * Does nothing here; pooled subclasses such as Effect_Zombie_Gib override it to return
     * themselves to ObjectPool.
     */
    public void reclaim() { //recycle this object
    }
}
