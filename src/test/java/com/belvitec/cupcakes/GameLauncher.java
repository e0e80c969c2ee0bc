package com.belvitec.cupcakes;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import javax.microedition.khronos.opengles.GL10;

import opengl.DeviceGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric and plays the device's part: media that plays, the GL thread's
 * surface and frames, and the taps of the system property taps, such as -Dtaps="16,86 16,86".
 * mvn -q test -Dtest=GameLauncher -Dtaps="16,86 16,86"
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	ActivityController<Run> controller;
	Run run;
	GLSurfaceView surface;
	GLRenderer renderer;
	GL10 gl;

	/** Starts Run and draws its first frame with gl. */
	GameLauncher start(GL10 gl) {
		this.gl = gl;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(Run.class).setup();
		run = controller.get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) run.findViewById(android.R.id.content)).getChildAt(0);
		surface = (GLSurfaceView) layout.getChildAt(0);
		renderer = ReflectionHelpers.getField(surface, "mRenderer");
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
		renderer.onDrawFrame(gl);
		return this;
	}

	/** Touches the window at x, y and draws the next frame. */
	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		run.dispatchTouchEvent(down);
		down.recycle();
		renderer.onDrawFrame(gl);
	}

	@Test
	public void play() {
		start(DeviceGL.create());
		String taps = System.getProperty("taps", "").trim();
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			String[] xy = tap.split(",");
			tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		}
		controller.pause().stop().destroy();
	}
}
