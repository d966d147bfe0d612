/*
 * Level exit hole, drawn over everything with the depth test off. A zombie that touches it is
 * pushed straight outward. A hero that touches it is handed to jump_in_hole.
 */
package com.daltanor.app.therollingdead;

import javax.microedition.khronos.opengles.GL10;

public class Object_Hole extends SphereObject {
	public static ModelMesh mdl_mesh = null;
	public static float scale = 0.7f;
	static Vector3 down = new Vector3( 0, 0, -1 );
	
	public float model_scale;
	
	public Object_Hole ( float rad) {
		super ( rad);
		
		mdl_mesh = ModelCache.exit_mesh;
		
		mesh = mdl_mesh;
	
		model_scale = (1.0f / 128.0f);
	}

	public void draw( GL10 gl ) {
		if (mesh != null) {
			gl.glDisable( GL10.GL_DEPTH_TEST );
			gl.glPushMatrix();

			gl.glTranslatef( position.x, position.y, position.z );
			gl.glScalef( model_scale, model_scale, model_scale );

			rotate(gl);
			
			
			// set the texture index to the exit's texture
			mdl_mesh.frames[0].tindex = MyRenderer.textures[MyRenderer.TEX_LEVEL];
			mdl_mesh.frames[0].draw( gl );
			
			gl.glPopMatrix();		
			gl.glEnable( GL10.GL_DEPTH_TEST );
		}
	}	
	
	public void act( float delta ) {
	}
	
	/**
	 * Sets the zombie's direction to point out from the hole centre, flat on the floor. Its speed
	 * is left unchanged.
	 */
	public void touch( Object_Zombie other ) {
		Vector3 normal;
		
		
		normal = Vector3.alloc();
		
		Vector3.subtract(normal, other.position, position);
		Vector3.normalize(normal, normal);
		
		Vector3.copy(other.direction, normal);
		
		Vector3.free();
		
		other.direction.z = 0;
		direction.z = 0;
	}
	
	public void touch( Object_Hero other ) {
		Vector3 normal;
		
		
		normal = Vector3.alloc();
		
		Vector3.subtract(normal, other.position, position);
		Vector3.normalize(normal, normal);
		
		Vector3.copy(other.direction, normal);
		
		Vector3.free();		
		
		// jump_in_hole overwrites the outward direction just set with a lifted aim toward the
		// hole.
		other.jump_in_hole(this);
	}	
}
