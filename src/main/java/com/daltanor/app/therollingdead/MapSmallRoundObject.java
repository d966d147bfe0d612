package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

/**
 * A small round obstacle that works like the large one: square bounds of one radius, and touches
 * turn the zombie or hero away at 80% speed. It is drawn with its own cached mesh and a random
 * depth offset.
 */
public class MapSmallRoundObject extends SphereObject {
	int texture_index;
	public static ModelMesh base_mesh;
	float translatez = 0;
	public float model_scale;
	
	public MapSmallRoundObject(float x, float y, float z, float rad) {
		super(rad);
		position.Set(x, y, z);
		// translatez is a random value in [-0.5, 0.5). It changes only the drawn depth, not the
		// collision bounds or position.
		translatez += (float)Math.random() - 0.5f;
		base_mesh = ModelCache.sround_mesh;
		mesh = base_mesh;
		set_min_max();
		model_scale = 1.0f / 128.0f;
	}

    public void draw(GL10 gl) {
		if (base_mesh != null) {
			gl.glPushMatrix();
			// The offset is added only here, so objects can look slightly raised or sunk while
			// colliding at the same z.
			gl.glTranslatef(position.x, position.y, position.z + translatez);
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
    	
    	// dir points from this object's centre to the zombie and becomes its new heading.
    	Vector3.subtract(dir, obj.position, position);
    	Vector3.normalize(dir, dir);
    	Vector3.copy(obj.direction, dir);
    	// The zombie's speed drops to 80%, so repeated touches keep slowing it: two touches leave
    	// 64%.
    	obj.velocity *= 0.8f;
    	Vector3.free();
    	obj.direction.z = 0;
    	direction.z = 0;
    }    	

    public void touch(Object_Hero hero) {
    	Vector3 dir = Vector3.alloc();
    	
    	Vector3.subtract(dir, hero.position, position);
    	Vector3.normalize(dir, dir);
    	hero.velocity *= 0.8f;
    	Vector3.copy(hero.direction, dir);
    	// Releases the temporary from Vector3.alloc. It comes after the copy because dir must
    	// still be valid while being copied.
    	Vector3.free();
    	hero.direction.z = 0;
    	direction.z = 0;
    }    	
}
