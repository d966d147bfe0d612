/*
 * Keeps blood-trail marks in a ring of 120 slots held in static arrays that all instances share:
 * add stamps a mark with a random spin and a 400-unit lifetime, act expires or sinks marks, and
 * draw renders the active ones with one mesh loaded once from trail.md2. The graphics level sets
 * how many slots are in use.
 */
package com.daltanor.app.therollingdead;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class BloodTrails {
	public static final int NUM_ELEM = 10 *12;
	public static Vector3 []position=new Vector3[NUM_ELEM];
	public static boolean []active=new boolean[NUM_ELEM];
	public static int index=0;
	public static long []done_time=new long[NUM_ELEM];
	Vector3 axis;
	public static Quarternion []q=new Quarternion[NUM_ELEM];
	int total=NUM_ELEM;
	Vector3 temp=new Vector3();
	int texture_index;
	public float model_scale;
	public static ModelMesh base_mdl_mesh=null;
	public static Material base_material=null;
	static float []basemat={
		.4f,.4f,.4f,1,
		.7f,.7f,.7f,1,
		0,0,0,1,
		0,0,0,1,
	};
	/**
	 * Each construction resets all 120 slots to inactive; mesh and material load only on the
	 * first, and a read failure is printed, not thrown.
	 */
	public BloodTrails(){
		int i;
		axis=new Vector3();
		if(base_mdl_mesh==null){
			base_mdl_mesh=new ModelMesh();
			AssetManager assetManager = MyRenderer.context.getAssets();
			InputStream input;
			try {
				input = assetManager.open("trail.md2");
				base_mdl_mesh.load_from_stream(input);
				if(base_material==null){
					base_material=new Material();
					base_material.load(basemat);
					base_mdl_mesh.setMaterial(base_material);
				}
				this.texture_index=MyRenderer.textures[MyRenderer.TEX_BLOODA];
				base_mdl_mesh.tindex=texture_index;
				input.close();
			} catch (IOException e) {
				System.out.println("Problem reading file - "+e);
			}
		}
		
		for(i=0;i<NUM_ELEM;i++){
			position[i]=new Vector3();
			q[i]=new Quarternion();
			active[i]=false;
		}
		model_scale=(1.0f/64f);
		base_mdl_mesh.frames[0].setMaterial(base_material);
		base_mdl_mesh.frames[0].tindex=MyRenderer.textures[MyRenderer.TEX_BLOODA];
		axis.x=0;
		axis.y=0;
		axis.z=1;
	}
	int last_graphics_level=4;
	public void add(Vector3 in_position){
		float angle;
		// Level 4 uses 120 slots, 3 uses 60, 2 uses 30, 1 none; other values keep the old count,
		// and the write index wraps if beyond it.
		if(MyRenderer.graphics_level!=last_graphics_level){
			if(MyRenderer.graphics_level==4){
				total=NUM_ELEM;
			}else if(MyRenderer.graphics_level==3){
				total=NUM_ELEM/2;
			}else if(MyRenderer.graphics_level==2){
				total=NUM_ELEM/4;
			}else if(MyRenderer.graphics_level==1){
				total=0;
			}
			if(index>=total){
				index=0;
			}
			last_graphics_level=MyRenderer.graphics_level;
		}
		Vector3 comparison=temp;
		Vector3.subtract(comparison, MyRenderer.world_scroll, in_position);
		// Keeps only positions within one unit of the scroll position on both x and y.
		if(comparison.x>-1 && comparison.x<1 && comparison.y<1 && comparison.y>-1){
		}else{
			return;
		}
		if(last_graphics_level==1){
			return;
		}
		active[index]=true;
		position[index].Set(in_position.x, in_position.y, in_position.z);
		done_time[index]=MyRenderer.get_time()+400;
		angle=(float) Math.random()*10f;
		q[index].set(angle,axis);
		// When the ring is full the oldest slot is overwritten.
		index++;
		if(index>=total){
			index=0;
		}
	}
	/**
	 * Shifts every active expiry by the same amount as the clock.
	 */
	public void adjust(long adjustment){
		for(int i=0;i<total;i++){
			if(active[i]){
				done_time[i]+=adjustment;
			}
		}
	}
	public void act(float dt){
		long time=MyRenderer.get_time();
		for(int i=0;i<total;i++){
			if(active[i]){
				if(time>done_time[i]){
					active[i]=false;
				}else{
					// Active marks sink along z by 2 units per unit of dt until they expire.
					position[i].z-=2f*dt;
				}
			}
		}
	}
	public void draw(GL10 gl){
		boolean first=true;
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE as source factor expects premultiplied alpha; only the first active mark uses
		// draw, later ones quickdraw.
		gl.glBlendFunc (GL10.GL_ONE , GL10.GL_ONE_MINUS_SRC_ALPHA);
		base_mdl_mesh.frames[0].tindex=MyRenderer.textures[MyRenderer.TEX_BLOODA];
		for(int i=0;i<total;i++){
			if(active[i]){
				gl.glPushMatrix();
				gl.glTranslatef(position[i].x, position[i].y, position[i].z);

				gl.glScalef(model_scale, model_scale, model_scale);
				q[i].glRotate(gl);
				if(first){
					base_mdl_mesh.frames[0].draw(gl);
					gl.glEnable(GL10.GL_LIGHTING);
					
					first=false;
				}else{
					base_mdl_mesh.frames[0].quickdraw(gl);
				}
				gl.glPopMatrix();
			}
		}
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_LIGHTING);
	}
	public void clear() {
		// Clears all 120 slots, not only those the current level uses.
		for(int i=0;i<NUM_ELEM;i++){
			active[i]=false;
		}
	}
}
