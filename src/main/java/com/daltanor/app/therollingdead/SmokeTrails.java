/*
 * Ring buffer of smoke puffs kept in static arrays that every instance shares. add places a puff
 * near world_scroll with an expiry time and a random spin. act expires puffs and raises the moving
 * ones in z, adjust shifts the expiry times, and draw renders each active puff with one shared
 * mesh. The mesh and material are loaded once, by the first instance.
 */
package com.daltanor.app.therollingdead;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class SmokeTrails {

	public static final int NUM_ELEM = 100;
	/**
	 * Each constructor replaces these vectors and quaternions and marks every slot inactive,
	 * resetting puffs left by any earlier instance.
	 */
	public static Vector3 [] position = new Vector3 [NUM_ELEM];
	public static boolean [] active = new boolean [NUM_ELEM], move = new boolean [NUM_ELEM];
	public static int index=0;
	public static long [] done_time = new long [NUM_ELEM];
	public static Quarternion [] q = new Quarternion [NUM_ELEM];
	
    public static ModelMesh base_mdl_mesh = null;    
    public static Material base_material = null;
    
    static float [] basemat = {0.4f, 0.4f, 0.4f, 1.0f, 0.7f,0.7f,0.7f,1.0f,0,0,0,1,0,0,0,1 };
    
    Vector3 axis = new Vector3();
	
	/**
	 * Slots at or above total are skipped by adjust, act and draw, so they keep their state until
	 * total grows again.
	 */
	int total = NUM_ELEM;
	int last_graphics_level = 4;
	Vector3 temp = new Vector3();
	
	int texture_index;
	public float model_scale;
	
	public SmokeTrails( ) {
    	
    	// Loaded only once for all instances. On IOException a message is printed and construction
    	// goes on.
    	if (SmokeTrails.base_mdl_mesh == null) {
    			
    		SmokeTrails.base_mdl_mesh = new ModelMesh();
    		AssetManager assets = MyRenderer.context.getAssets();
    		try {
    	        InputStream stream = assets.open("strail.md2");    	        
    	        base_mdl_mesh.load_from_stream(stream);
	
    	        if (base_material == null) {
    	        	base_material = new Material();
    	        	base_material.load(basemat);
    	        	
    	        	base_mdl_mesh.setMaterial(base_material);    	        	
    	        }
    	        texture_index = MyRenderer.textures[MyRenderer.TEX_SMOKE];
    	        base_mdl_mesh.tindex = texture_index;
    	        	
    	        stream.close();    	        

    		} 
    		catch (IOException iox) {
    			System.out.println("Problem reading file - "+iox);
    		}    			    	
    	}
        
		for (int i=0; i< NUM_ELEM; i++) {
			position[i] = new Vector3();
			q[i] = new Quarternion();
			active[i] = false;
		}	
		    	
		// 0.015625 is 1/64, applied uniformly in draw.
		model_scale = 0.015625f;
		
		base_mdl_mesh.frames[0].setMaterial(base_material);
		base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_SMOKE];
		
		axis.x = 0;
		axis.y = 0;
		axis.z = 1;
	}
	
	/**
	 * The slot count follows the graphics level: 4 gives 100, 3 gives 50, 2 gives 25, 1 gives 0.
	 * Other levels keep the previous total. A puff is added only within 2.2 in x and 1.2 in y of
	 * world_scroll. It expires 600 after now, and index wraps to 0 at total.
	 */
	public void add(Vector3 in) {
		if (MyRenderer.graphics_level != last_graphics_level) {
			if (MyRenderer.graphics_level == 4) {
				total = NUM_ELEM;
			} else if (MyRenderer.graphics_level == 3) {
				total = 50;
			} else if (MyRenderer.graphics_level == 2) {
				total = 25;
			} else if (MyRenderer.graphics_level == 1) {
				total = 0;
			}
			if (index >= total) index = 0;
			last_graphics_level = MyRenderer.graphics_level;
		}
			
		// Offset from the scroll point; e.g. scroll x 5 and puff x 3.5 give 1.5, which passes the
		// check.
		Vector3.subtract(temp, MyRenderer.world_scroll, in);
	
		if (-2.2f < temp.x && temp.x < 2.2f)  {						
			if (temp.y < 1.2f && temp.y > -1.2f) {
				// Level 1 sets total to 0, so this check keeps a puff from being written to slot
				// 0.
				if (last_graphics_level != 1) {
					active[index] = true;
					position[index].Set(in.x, in.y, in.z);
					done_time[index] = MyRenderer.get_time()+600;
					move[index] = true;
					// Random angle in [0, 10) radians about the z axis, so each puff is turned
					// differently.
					float angle = (float) Math.random() * 10.0f;
					q[index].set(angle, axis);							
					index++;
					// Wrapping makes the slots a ring: with total 25, the 26th add overwrites slot
					// 0.
					if (index >= total) index = 0;
				}				
			}
		}
	}
	
	/**
	 * Same as add, but the puff expires 300 after now and rises only when movein is true.
	 */
	public void add(Vector3 in, boolean movein) {
		if (MyRenderer.graphics_level != last_graphics_level) {
			if (MyRenderer.graphics_level == 4) {
				total = NUM_ELEM;
			} else if (MyRenderer.graphics_level == 3) {
				total = 50;
			} else if (MyRenderer.graphics_level == 2) {
				total = 25;
			} else if (MyRenderer.graphics_level == 1) {
				total = 0;
			}
			if (index >= total) index = 0;
			last_graphics_level = MyRenderer.graphics_level;
		}

		Vector3.subtract(temp, MyRenderer.world_scroll, in);

		if (-2.2f < temp.x && temp.x < 2.2f)  {						
			if (temp.y < 1.2f && temp.y > -1.2f) {
				if (last_graphics_level != 1) {
					active[index] = true;
					position[index].Set(in.x, in.y, in.z);
					done_time[index] = MyRenderer.get_time()+300;
					move[index] = movein;
					float angle = (float) Math.random() * 10.0f;
					q[index].set(angle, axis);							
					index++;
					if (index >= total) index = 0;
				}				
			}
		}
	}
	
	/**
	 * Moves each active puff's expiry later by delta, or earlier if delta is negative.
	 */
	public void adjust(long delta) {
		for (int i=0; i< total; i++) {
			if (active[i]) {
				done_time[i] += delta;
			}
		}		
	}
	
	public void act(float dt) {
		long time = MyRenderer.get_time();
		for (int i=0; i< total; i++) {
			if (active[i]) {
				// A puff stays active up to and including its done_time.
				if (time > done_time[i]) {
					active[i] = false;
				} else {		
					if (move[i]) {
						// Moving puffs rise 6 units in z per unit of dt.
						position[i].z += 3.0f * 2 * dt; 
					}
				}
			}
		}		
	}
	
	public void draw(GL10 gl) {

		gl.glEnable(GL10.GL_BLEND);
		// Source factor ONE with one-minus-source-alpha expects colours premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		
		boolean white_color = true;
		base_mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_SMOKE];
				
		for (int i= 0; i< total; i++) {
			if (active[i]) {
				gl.glPushMatrix();				
				gl.glTranslatef(position[i].x, position[i].y, position[i].z);
				gl.glScalef(model_scale,model_scale,model_scale);
				q[i].glRotate(gl);
				
				// The first active puff goes through draw, and lighting is enabled after it. Every
				// later puff uses quickdraw.
				if (white_color) {
					base_mdl_mesh.frames[0].draw(gl);
					gl.glEnable(GL10.GL_LIGHTING);
					white_color = false;
				} else {
					base_mdl_mesh.frames[0].quickdraw(gl);
				}
				
				gl.glPopMatrix();
			}
		}
		gl.glDisable(GL10.GL_BLEND);
		// Leaves blending off and lighting on, whether or not any puff was drawn.
		gl.glEnable(GL10.GL_LIGHTING);
	}	
	
	public void clear() {
		// Clears all NUM_ELEM slots, including those above total, but leaves index where it was.
		for (int i=0; i< NUM_ELEM; i++) {
			active[i] = false;
		}	
	}
}
