/*
 * Draws a background of square tiles, two world units wide, over the visible window around the
 * world scroll position; every instance shares one material and one tile, built on first
 * construction, and think returns dt unchanged.
 */
package com.daltanor.app.therollingdead;

import com.daltanor.numbers.Tile;

import javax.microedition.khronos.opengles.GL10;

public class BgObject extends GameObject {
	public static Material material=null;
	public static Tile tile=null;
	static float []mat={
		0,0,0,1,
		0,0,0,1,
		0,0,0,1,
		0,0,0,1,
	};
	public BgObject(){
		super();
		if(material==null){
			material=new Material();
			material.load(mat);
		}
		if(tile==null){
			tile=new Tile(MyRenderer.TEX_LVL_BG, 0,0, 1f,1, 1f);
			tile.setMaterial(material);
		}
	}
	public void touch(Object_Zombie zombie){}
	public void act(float dt){}
	public float think(float dt){
		return dt;
	}
	public void rotate(GL10 gl){}
	public void draw(GL10 gl){
		float width=2f;
		float start_x=MyRenderer.world_scroll.x;
		float start_y=MyRenderer.world_scroll.y;
		float a=start_y;
		float b=width;
		// Snaps the start to a grid offset by half a tile: scroll y 3.1 gives floor(1.55)=1, so 2,
		// then 1.
		float c=a/b;
		float d=(float)Math.floor(c);
		start_y=d*width;
		start_y-=(width/2f);
		
		start_x/=width;
		start_x=(float) Math.floor(start_x);
		start_x=(start_x*width);
		start_x-=(width/2f);
		
		// Steps back until the first tile starts at or before the left and bottom view edges.
		for(;start_x>MyRenderer.gleft+MyRenderer.world_scroll.x;){
			start_x-=width;
		}
		for(;start_y>MyRenderer.gbottom+MyRenderer.world_scroll.y;){
			start_y-=width;
		}
		// Saved so every column restarts at the bottom row.
		float resety=start_y;
		for(;start_x<MyRenderer.gright+MyRenderer.world_scroll.x;){
			for(;start_y<MyRenderer.gtop+MyRenderer.world_scroll.y;){
				tile.draw(gl, start_x,start_y,-.125f, width);
				start_y+=width;
			}
			start_y=resety;
			start_x+=width;
		}
	}
}
