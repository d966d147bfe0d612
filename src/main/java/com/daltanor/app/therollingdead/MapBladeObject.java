/*
 * A spinning blade hazard that sits in the map as a sphere collider. The constructor picks a
 * random starting angle and then a spin rate, and draw calls rotate so that the angle is rebuilt
 * from the renderer clock each frame. When a zombie or the hero touches the blade, touch throws
 * them straight away from its centre at speed 1 and calls get_shot on them. The static meshes are
 * set again from ModelCache by every new instance.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapBladeObject extends SphereObject {
	int texture_index;
	
	float rangle = 0;
	Vector3 axis = new Vector3();
	Quarternion orientation = new Quarternion();
	
	public static ModelMesh base_mdl_mesh = null;
	public static ModelMesh mdl_mesh = null;
	
	public float model_scale;
	float scale = 1f;
	
	public MapBladeObject(float rad)
	{
		super(rad);
		
		transparent = true;
		base_mdl_mesh = ModelCache.blade_post_mesh;
		mdl_mesh = ModelCache.blade_mesh;
		
		mesh = base_mdl_mesh; 
		
		axis.x = 0;
		axis.y = 0;
		axis.z = 1;
		
		Vector3.normalize(axis, axis);
		
		// This random angle is only used for this first orientation.set call. After that rangle
		// becomes a spin rate.
		rangle = (float)Math.random() * 10;
		orientation.set(rangle, axis);
		
		// The rate falls in (1.0, 1.2] or in [-1.2, -1.0), with either sign equally likely, so
		// blades spin at slightly different speeds in either direction.
		if (Math.random() < 0.5)
			rangle = 1.2f - (float)Math.random() / 5;
		else
			rangle = -1.2f + (float)Math.random() / 5;
		
			
		// 4/128 = 0.03125 scales the 128-unit model to about 4 world units.
		model_scale = scale * 4.0f / 128;
	}
	
	public void set_min_max()
	{
		minx = position.x - radius;
		maxx = position.x + radius;
		miny = position.y - radius;
		maxy = position.y + radius;
	}
	

	public void draw(GL10 gl) {
		if (mesh != null)
		{
			gl.glPushMatrix(); // start draw
			// The model is lifted 0.25 above the collider centre.
			gl.glTranslatef(position.x, position.y,  position.z + 0.25f);			 
			gl.glScalef(model_scale, model_scale, model_scale);
			
			rotate(gl);
				
		    mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
		    mdl_mesh.frames[0].draw(gl);	
		    gl.glPopMatrix(); // end draw
	    }
	}
	
	@Override
	public void rotate(GL10 gl)
	{
		// The angle is rangle * time / 200, so it grows linearly with the clock. For example, a
		// rate of 1.1 at time 2000 gives 11.
		orientation.set(rangle * MyRenderer.get_time() / 200, axis);
	
		orientation.glRotate(gl);
	}

	public float think(float dt) {
		return dt;
	}


	@Override
	public void act(float dt) {
	
		
	}
	
	/**
	 * temp is the unit vector from the blade to the zombie and becomes its new heading. Zeroing z
	 * keeps the push in the ground plane.
	 */
	public void touch(Object_Zombie vtpt)
	{
		Vector3 temp = Vector3.alloc();
		Vector3.subtract(temp, vtpt.position, position);
		
		Vector3.normalize(temp, temp);
		
		Vector3.copy(vtpt.direction, temp);

		vtpt.velocity = 1;
		vtpt.get_shot();
		Vector3.free();
		vtpt.direction.z = 0;
		direction.z = 0;
		
	}
	
	@Override
	public void touch(Object_Hero hero)
	{
		Vector3 temp = Vector3.alloc();
		Vector3.subtract(temp, hero.position, position);
		
		Vector3.normalize(temp, temp);
		
		Vector3.copy(hero.direction, temp);

		hero.velocity = 1;
		Vector3.free();
		hero.get_shot();
		hero.direction.z = 0;
		direction.z = 0;
		
	}
}
