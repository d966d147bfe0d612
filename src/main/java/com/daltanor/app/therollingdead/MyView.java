/*
 * GLSurfaceView subclass that keeps the Context given to its one-argument constructor and the
 * MyRenderer passed to showRenderer.
 */
package com.daltanor.app.therollingdead;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyView extends GLSurfaceView {

	private Context context;
	MyRenderer _renderer;

	public MyView(Context context) {
		super(context);
		this.context = context;
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showRenderer(MyRenderer renderer) {
	    _renderer = renderer; 
	}
}
