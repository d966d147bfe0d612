/*
 * Builds a box-shaped collision brush from two corners and makes zombies and the hero bounce off
 * it. make_surfaces creates four vertical walls with no top or bottom, then set_min_max fixes the
 * bounds.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapBaseRectObject extends Object_Brush {

    public void make_surfaces(float x1, float y1, float z1, float x2, float y2, float z2) {
        planes= new Planes();
        Surface p1;
        float[] temp;
        // Each wall is a closed loop of five points with the first repeated at the end; the walls
        // go round the box at y1, x2, y2, then x1.
        temp= new float[]{
                x1, y1, z1,
                x2, y1, z1,
                x2, y1, z2,
                x1, y1, z2,
                x1, y1, z1};
        p1= new Surface(temp);
        planes.add(p1);

        temp= new float[]{
                x2, y1, z1,
                x2, y2, z1,
                x2, y2, z2,
                x2, y1, z2,
                x2, y1, z1};
        p1= new Surface(temp);
        planes.add(p1);

        temp= new float[]{
                x2, y2, z1,
                x1, y2, z1,
                x1, y2, z2,
                x2, y2, z2,
                x2, y2, z1};
        p1= new Surface(temp);
        planes.add(p1);

        temp= new float[]{
                x1, y2, z1,
                x1, y1, z1,
                x1, y1, z2,
                x1, y2, z2,
                x1, y2, z1};
        p1= new Surface(temp);
        planes.add(p1);

        set_min_max();
    }

    public void rotate(GL10 gl) {
    }

    public float think(float dt) {
        return dt;
    }

    public void act(float dt) {
    }

    public void touch(Object_Zombie other) { //bounce off of this..
        Vector3.alloc();
        // Reflects the heading about the contact normal, drops its vertical part and keeps 80% of
        // the speed, so a speed of 5 becomes 4.
        Vector3.reflect(other.direction, other.direction, collide_normal, 1);
        other.direction.z=0;
        other.velocity*=.8f;
        Vector3.free();
    }

    public void touch(Object_Hero other) { //bounce off of this..
        Vector3.alloc();
        Vector3.reflect(other.direction, other.direction, collide_normal, 1);
        other.direction.z=0;
        other.velocity*=.8f;
        Vector3.free();
    }
}
