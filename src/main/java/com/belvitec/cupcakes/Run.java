/*
 * Runs the game as an Android activity that stacks an OpenGL surface, drawn by GLRenderer, under a
 * bottom-aligned ad view. The activity owns one AudioController and shares it with the renderer.
 * Lifecycle callbacks pass resume and pause on to both the surface and the audio, and screen taps
 * go to the renderer.
 */
package com.belvitec.cupcakes;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

public class Run extends Activity {
	
	private GLSurfaceView glSurface;
	private AudioController gameaudio;
	private GLRenderer glr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set up the audio controller and register the sounds.
		gameaudio = new AudioController();
		gameaudio.Setup(getBaseContext());
		
        //Create our instance of the GLSurfaceView:
        glSurface = new GLSurfaceView(this);
        
        //Make the advertisement view
        AdView adView = new AdView(this);
        AdManager.setTestDevices( new String[]{ "emulator" } );
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
        adView.setLayoutParams(rl);
        adView.layout(0, 100, 0, 0);
	        
        //Pass our renderer to the surface view (from GLRenderer.java)
        glr = new GLRenderer(this);
        // The renderer plays sounds through this same controller, whose pool Setup has already
        // loaded.
        glr.ar = gameaudio;
        glSurface.setRenderer(glr);

        //Set the content view:
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(glSurface);
        // The ad view is added after the surface, so it draws on top of the game's bottom edge.
        layout.addView(adView);
        setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurface.onResume();
		// This builds a new looping music player each time, which the onPause call to Pause stops
		// and releases.
		gameaudio.Resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurface.onPause();
		gameaudio.Pause();
		
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only finger-down positions reach the renderer, but returning true consumes every touch
		// event.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
        	float surfacex = event.getX();
        	float surfacey = event.getY();
        	glr.surfacetap(surfacex, surfacey);
        }
		return true;
	}

}
