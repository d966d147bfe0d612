/*
 * Manages a static pool of eight lights bound to GL_LIGHT0 to GL_LIGHT7; initialize must run first
 * because every other method indexes light_queue. flash and add_perminent claim a slot through
 * find_light, load a zero-ambient light of the given colour at a position, and record when it
 * expires. check_lights, called each frame, switches expired lights off and live ones on, and
 * re-sends the position of non-scrolling lights offset by the world scroll. The static ambient,
 * diffuse and position arrays are scratch space whose values are written into each Light's own
 * buffers.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Lights {
    static Light[] light_queue= new Light[8];
    static boolean[] light_active= new boolean[8];
    static long[] light_time= new long[8];
    static float[] lightx= new float[8]; //position for rendering shutoff
    static float[] lighty= new float[8];
    static float[] lightz= new float[8];
    static boolean[] light_scrolls= new boolean[8]; //scrolls with map, or does not
    static boolean[] is_on= new boolean[8];

    public Lights() {
    }

    static float[] ambient= new float[4];
    static float[] diffuse= new float[4];
    static float[] position= new float[4];

    public static void initialize(GL10 gl) {
        // These locals shadow the static scratch arrays of the same names and only supply each
        // light's defaults.
        float[] ambient= {.6f,.6f,.6f,1f};
        float[] diffuse= {.6f,.6f,.6f,1f};
        float[] position= {1f,1f,4f,1f};
        //set up lights
        for (int i=0; i<8; i++) {
            light_queue[i]= new Light(GL10.GL_LIGHT0+i, ambient, diffuse, position);
            light_queue[i].set(ambient, diffuse, position);
            light_active[i]= false;
            light_scrolls[i]= false;
            is_on[i]= false;
        }
    }
    
    public static void tease(GL10 gl) {
    }
    
    /**
     * Takes the first inactive slot. If all eight are active, it takes the slot with the earliest
     * light_time and keeps the lower index on ties, so times {500, 300, 300, ...} give slot 1.
     */
    public static int find_light() {
        boolean found= false;
        int index=0;
        for (int i=0; i<8; i++) {
            if (!light_active[i]) {
                found= true;
                index= i;
                break;
            }
        }
        if (!found) {
            long shortest=light_time[0];
            for (int i=1; i<8; i++) {
                if (light_time[i] < shortest) {
                    shortest= light_time[i];
                    index= i;
                }
            }
        }
        return index;
    }
    
    public static int flash(float _x, float _y, float _z, float _r, float _g, float _b, long length) {
        int index= find_light();
            lightx[index]= _x;
            lighty[index]= _y;
            lightz[index]= _z;
            light_active[index]= true;
            // The expiry is the current renderer time plus length, so a length of 200 at time 1000
            // ends once check_lights sees a time past 1200.
            light_time[index]= MyRenderer.get_time()+length;
            ambient[0]= 0;
            ambient[1]= 0;
            ambient[2]= 0;
            ambient[3]= 1;
            diffuse[0]= _r;
            diffuse[1]= _g;
            diffuse[2]= _b;
            diffuse[3]= 1;
            position[0]= _x;
            position[1]= _y;
            position[2]= _z;
            position[3]= 1;
            light_queue[index].set(ambient, diffuse, position);
            light_queue[index].attenuate(1,0,0);
            light_scrolls[index]= false;
        return index;
    }
    
    public static int flash(float _x, float _y, float _z, float _r, float _g, float _b, float _a1, float _a2, float _a3, long length) {
        int index= find_light();
            lightx[index]= _x;
            lighty[index]= _y;
            lightz[index]= _z;
            light_active[index]= true;
            light_time[index]= MyRenderer.get_time()+length;
            ambient[0]= 0;
            ambient[1]= 0;
            ambient[2]= 0;
            ambient[3]= 1;
            diffuse[0]= _r;
            diffuse[1]= _g;
            diffuse[2]= _b;
            diffuse[3]= 1;
            position[0]= _x;
            position[1]= _y;
            position[2]= _z;
            position[3]= 1;
            light_queue[index].set(ambient, diffuse, position);
            light_queue[index].attenuate(_a1, _a2, _a3);
            light_scrolls[index]= false;
        return index;
    }
    
    public static int flash(float _x, float _y, float _z, float _r, float _g, float _b, float base, float rand_mod, long length) {
        // Each channel gets its own random factor from base up to base plus rand_mod: base 0.8
        // with rand_mod 0.4 turns a red of 1 into something from 0.8 to 1.2.
        float grey= base+(float)Math.random()*rand_mod; _r *= grey;
        grey= base+(float)Math.random()*rand_mod; _g *= grey;
        grey= base+(float)Math.random()*rand_mod; _b *= grey;
        return flash(_x, _y, _z, _r, _g, _b, length);
    }
    
    public static int flash(float _x, float _y, float _z, float _r, float _g, float _b, float _a1, float _a2, float _a3, float base, float rand_mod, long length) {
        float grey= base+(float)Math.random()*rand_mod; _r *= grey;
        grey= base+(float)Math.random()*rand_mod; _g *= grey;
        grey= base+(float)Math.random()*rand_mod; _b *= grey;
        return flash(_x, _y, _z, _r, _g, _b, _a1, _a2, _a3,  length);
    }
    
    public static int add_perminent(GL10 gl, float _x, float _y, float _z, float _ar, float _ag, float _ab, float _r, float _g, float _b) {
        int index= find_light();
            lightx[index]= _x;
            lighty[index]= _y;
            lightz[index]= _z;
            light_active[index]= true;
            light_time[index]= MyRenderer.get_time()+820130816;
            ambient[0]= 0;
            ambient[1]= 0;
            ambient[2]= 0;
            ambient[3]= 1;
            diffuse[0]= _r;
            diffuse[1]= _g;
            diffuse[2]= _b;
            diffuse[3]= 1;
            position[0]= _x;
            position[1]= _y;
            position[2]= _z;
            position[3]= 1; //point light
            light_queue[index].set(ambient, diffuse, position);
            light_queue[index].attenuate(1,0,0);
            // Switched on at once with the given gl, and light_scrolls is set, so check_lights
            // never moves it.
            light_queue[index].turnOn(gl);
            light_scrolls[index]= true;
            is_on[index]= false;
        return index;
    }
    
    public static void disable(int index, GL10 gl) {
        // Only an active light is switched off, but the slot is marked inactive either way.
        if (light_active[index]) {
            light_queue[index].turnOff(gl);
            is_on[index]=false;
        }
        light_active[index]= false;
    }
    
    /**
     * Needs initialize to have run; every slot is switched off and freed whatever its state.
     */
    public static void turn_all_off(GL10 gl) {
        for (int i=0; i<8; i++) {
            light_queue[i].turnOff(gl);
            is_on[i]=false;
            light_active[i]= false;
        }
    }
    
    public static void check_lights(GL10 gl) {
        long curtime=MyRenderer.get_time();
        for (int i=0; i<8; i++) {
            if (light_active[i]) {
                //see if lights are off
                if (light_time[i] < curtime) {
                    //turn light off
                    light_queue[i].turnOff(gl);
                    is_on[i]=false;
                } else {
                    //light should exist
                    if (!is_on[i]) {
                        light_queue[i].turnOn(gl);
                        is_on[i]=false;
                    }
                    
                    if (!light_scrolls[i]) {
                        // Sends the stored world position minus the scroll: a light at x 10 with a
                        // scroll of x 4 is sent at 6.
                        light_queue[i].resetPosition(gl, lightx[i]-MyRenderer.world_scroll.x, lighty[i]-MyRenderer.world_scroll.y, lightz[i]-MyRenderer.world_scroll.z);
                    }
                }
            }
        }
    }
}
