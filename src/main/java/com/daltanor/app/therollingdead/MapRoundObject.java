/*
 * A fixed round obstacle drawn with the shared round mesh. Its square collision bounds extend one
 * radius from its position. Touching it turns a zombie or the hero directly away from its centre
 * and cuts their speed to 80%.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class MapRoundObject extends SphereObject {
	int texture_index;
	public static ModelMesh base_mesh;
	public float model_scale;
	
	public MapRoundObject(float x, float y, float z, float rad) {
		super(rad);
		position.Set(x, y, z);
		// base_mesh is static, so every instance points it at the same cached mesh.
		base_mesh = ModelCache.round_mesh;
		mesh = base_mesh;
		set_min_max();
		model_scale = 1.0f / 128.0f;
	}
	
    public void draw(GL10 gl) {
		if (base_mesh != null) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glScalef(model_scale, model_scale, model_scale);
			base_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			base_mesh.frames[0].draw(gl);
			gl.glPopMatrix();
		}    	
    };
	
    public void set_min_max () {
    	minx = position.x - radius;
    	maxx = position.x + radius;
    	miny = position.y - radius;
    	maxy = position.y + radius;
    }

    public void touch(Object_Zombie obj) {
    	Vector3 dir = Vector3.alloc();
    	
    	// dir runs from this object's centre to the other object, so the new heading points away
    	// from the obstacle.
    	Vector3.subtract(dir, obj.position, position);
    	Vector3.normalize(dir, dir);
    	Vector3.copy(obj.direction, dir);
    	obj.velocity *= 0.8f;
    	// free releases the temporary taken by Vector3.alloc above. Each alloc here is paired with
    	// one free.
    	Vector3.free();
    	// z is cleared so the bounce keeps motion in the plane.
    	obj.direction.z = 0;
    	direction.z = 0;
    }    	

    public void touch(Object_Hero hero) {
    	Vector3 dir = Vector3.alloc();
    	
    	Vector3.subtract(dir, hero.position, position);
    	Vector3.normalize(dir, dir);
    	hero.velocity *= 0.8f;
    	Vector3.copy(hero.direction, dir);
    	Vector3.free();
    	hero.direction.z = 0;
    	direction.z = 0;
    }    	
}
