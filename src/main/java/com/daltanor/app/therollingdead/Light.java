/*
 * Wraps one fixed-function OpenGL light. Ambient, diffuse and position live in direct native-order
 * float buffers, and attenuation lives in one-element arrays. turnOn uploads all six settings to
 * the light and enables it. The setters only change the stored values, so a change takes effect on
 * the next turnOn.
 */
package com.daltanor.app.therollingdead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Light {
	int light_index=0;
	boolean flicker= true;
    private FloatBuffer lightAmbientBuffer; 
    private FloatBuffer lightDiffuseBuffer;
    private FloatBuffer lightPositionBuffer;
    
    boolean ambient_buffer_created= false;
    boolean diffuse_buffer_created= false;
    boolean position_buffer_created= false;
    
    
    float[] c= new float[1];
    float[] l= new float[1];
    float[] q= new float[1];
    
    public Light(int index, float[] ambient, float[] diffuse, float[] position) {
    	// The index is the GL_LIGHTn constant itself, used both for glLightfv and for glEnable.
    	light_index= index; //you have to order them on lighting addition
    	setAmbient(ambient);
        setDiffuse(diffuse);
        setPosition(position);
        c[0]= 1;
        l[0]= 0;
        // A constant term of 1 with zero linear and quadratic terms gives no falloff with
        // distance.
        q[0]= 0;
    }
    
    public void set(float[] ambient, float[] diffuse, float[] position) {
        setAmbient(ambient);
        setDiffuse(diffuse);
        setPosition(position);
    }
    
    public void attenuate(float cin, float lin, float qin) {
    	c[0]=cin;
    	l[0]=lin;
    	q[0]=qin;
    }
    
    public void setAmbient(float[] ambient) {
        if (!ambient_buffer_created) {
        	// The buffer is sized by the first array passed and reused afterwards, so later arrays
        	// must be no longer or put overflows.
        	ByteBuffer byteBuf = ByteBuffer.allocateDirect(ambient.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            lightAmbientBuffer = byteBuf.asFloatBuffer();
            ambient_buffer_created= true;
        }
        lightAmbientBuffer.put(ambient);
        // Rewinding to 0 makes GL read from the first value.
        lightAmbientBuffer.position(0);
    }
    
    public void setDiffuse(float[] diffuse) {
    	if (!diffuse_buffer_created) {
	    	ByteBuffer byteBuf = ByteBuffer.allocateDirect(diffuse.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        lightDiffuseBuffer = byteBuf.asFloatBuffer();
	        diffuse_buffer_created= true;
    	}
        lightDiffuseBuffer.put(diffuse);
        lightDiffuseBuffer.position(0);
    }
    
    public void setPosition(float[] position) {
    	if (!position_buffer_created) {
	    	ByteBuffer byteBuf = ByteBuffer.allocateDirect(position.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        lightPositionBuffer = byteBuf.asFloatBuffer();
	        position_buffer_created= true;
    	}
        lightPositionBuffer.put(position);
        lightPositionBuffer.position(0);
    }
    
    float[] lightPosition= new float[3];
    /**
     * Writes only x, y and z into the position buffer, so the fourth w value from an earlier
     * setPosition is kept; Lights passes four values with w of 1, so the light stays a point
     * light.
     */
    public void resetPosition(GL10 gl, float x, float y, float z) {
    	lightPosition[0]=x;
    	lightPosition[1]=y;
    	lightPosition[2]=z;
    	if (!position_buffer_created) {
	    	ByteBuffer byteBuf = ByteBuffer.allocateDirect(lightPosition.length * 4);
	        byteBuf.order(ByteOrder.nativeOrder());
	        lightPositionBuffer = byteBuf.asFloatBuffer();
	        position_buffer_created= true;
    	}
        lightPositionBuffer.put(lightPosition);
        lightPositionBuffer.position(0);
    }
    
    public void turnOn(GL10 gl) {
        gl.glLightfv(light_index, GL10.GL_AMBIENT, lightAmbientBuffer);
        gl.glLightfv(light_index, GL10.GL_DIFFUSE, lightDiffuseBuffer);
        gl.glLightfv(light_index, GL10.GL_POSITION, lightPositionBuffer);
        gl.glLightfv(light_index, GL10.GL_CONSTANT_ATTENUATION,c ,0);
        gl.glLightfv(light_index, GL10.GL_LINEAR_ATTENUATION,l,0);
        gl.glLightfv(light_index, GL10.GL_QUADRATIC_ATTENUATION,q,0);
        // glEnable with the same constant switches the light on in the fixed-function pipeline.
        gl.glEnable(light_index);
    }
    
    public void turnOff(GL10 gl) {
        gl.glDisable(light_index);
    }
    
    public void addFlicker() {
        flicker= true;
    }
}
