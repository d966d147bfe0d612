/*
 * Rotation quaternion that converts to and from an axis and angle in radians. It builds a
 * column-major 4x4 rotation matrix for OpenGL and multiplies it into the GL matrix through one
 * reused direct FloatBuffer. The constructors call prime, so M exists before multiply(Vector3) is
 * first used. Later changes to w, x, y and z reach M only on the next fill_matrix, prime or
 * glRotate.
 */
package com.daltanor.app.therollingdead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Quarternion {
	public float w,x,y,z;
	Vector3 temp = new Vector3();
	
	public Quarternion() {
		w = 1.0f;
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
		prime();
	}
	
	public Quarternion(float angle, Vector3 axis) {
		set(angle, axis);
		prime();
	}
	
	public void set (float angle, Vector3 axis) {
		// Half-angle form: angle pi about a unit z axis gives w = 0 and z = 1.
		w = (float) Math.cos(angle / 2.0f);
		float temp = (float) Math.sin(angle / 2.0f);
		x = axis.x * temp;
		y = axis.y * temp;
		z = axis.z * temp;
	}	
	
	public float get (Vector3 axis) {
		float scale = (float) Math.sqrt(x*x+y*y+z*z);
		axis.x = x/scale;
		axis.y = y/scale;
		axis.z = z/scale;
		// Inverts set: the angle is twice acos(w), and the axis is the vector part scaled to unit
		// length.
		float angle = (float)Math.acos(w)*2.0f;
		return angle;
	}
	
	public float magnitude() {
		float mag = (float) Math.sqrt(w*w+x*x+y*y+z*z);
		return mag;
	}
	
	public void normalize() {
		float mag = this.magnitude();
		w /= mag;
		x /= mag;
		y /= mag;
		z /= mag;
	}
	
	public void multiply(Vector3 dest, Vector3 src) {
		// Rotates src by M as last filled, with M[12..14] as the translation. Going through temp
		// lets dest and src be the same vector.
		temp.x = src.x * M[0] + src.y * M[4] + src.z * M[8] + M[12];  
		temp.y = src.x * M[1] + src.y * M[5] + src.z * M[9] + M[13];  
		temp.z = src.x * M[2] + src.y * M[6] + src.z * M[10] + M[14];          
		dest.x = temp.x;
		dest.y = temp.y;
		dest.z = temp.z;
	}	
	
	public void multiply(Quarternion other) {
		float tw,tx,ty,tz;
		// Stores the Hamilton product other × this, with other on the left.
		tw = other.w*w - other.x*x - other.y*y - other.z*z;
		tx = other.w*x + other.x*w + other.y*z - other.z*y;
		ty = other.w*y - other.x*z + other.y*w + other.z*x;
		tz = other.w*z + other.x*y - other.y*x + other.z*w;
		w = tw;
		x = tx;
		y = ty;
		z = tz;
	}	
	
	float [] M = null;
	
	public void fill_matrix() {
		
        if (M == null) {
        	M = new float [16];
        }
        
		// Column-major: M[0..2] is the first column. Translation M[12..14] stays zero.
		M[0] = 1.0f - 2.0f * y * y - 2.0f * z * z;
		M[1] = 2.0f * x * y + 2.0f * w * z;
		M[2] = 2.0f * x * z - 2.0f * w * y;
		M[3] = 0.0f;
		M[4] = 2.0f * x * y - 2.0f * w * z;
		M[5] = 1.0f - 2.0f * x * x - 2.0f * z * z;
		M[6] = 2.0f * y * z + 2.0f * w * x;
		M[7] = 0.0f;
		M[8] = 2.0f * x * z + 2.0f * w * y;
		M[9] = 2.0f * y * z - 2.0f * w * x;
		M[10] = 1.0f - 2.0f * x * x - 2.0f * y * y;
		M[11] = 0.0f;
		M[12] = 0.0f;
		M[13] = 0.0f;
		M[14] = 0.0f;
		M[15] = 1.0f;
	}
	
    FloatBuffer fb=null;
    	
    public void prime() {
    	fill_matrix();
    	fillFloatBuffer(M);
    }    

    public void glRotate(GL10 gl) {
    	fill_matrix();
    	FloatBuffer buf = fillFloatBuffer(M);
        gl.glMultMatrixf(buf);
    }
    
    // packs a float array into a reused direct FloatBuffer in native byte order
    protected FloatBuffer fillFloatBuffer(float[] arr) {  

        // The buffer is sized from the first array passed (16 floats for M) and reused afterwards.
        if (fb == null) {  
        	ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);   
        	bb.order(ByteOrder.nativeOrder());   
        	fb = bb.asFloatBuffer();  
        } 
        fb.put(arr);   
        // Rewinding after put makes glMultMatrixf read from the first float, and lets the next put
        // overwrite from the start.
        fb.position(0);   
        return fb;  
    }	
}
