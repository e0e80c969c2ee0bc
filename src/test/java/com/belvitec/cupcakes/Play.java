package com.belvitec.cupcakes;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import opengl.DeviceGL;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's game drawn on a GL10 that records its calls and what the last frame drew. */
class Play {

	final List<String> calls = new ArrayList<>();
	final List<Integer> textures = new ArrayList<>(); // names made, in order
	final List<Integer> quads = new ArrayList<>(); // texture bound for each quad of the last frame
	final StringBuilder text = new StringBuilder(); // characters drawn by the last frame
	final GameLauncher game;
	final GLRenderer renderer;
	private int bound;
	private FloatBuffer texcoords;

	Play() {
		GL10 device = DeviceGL.create();
		game = new GameLauncher().start((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			Object result = method.invoke(device, args);
			record(method.getName(), args);
			return result;
		}));
		renderer = game.renderer;
	}

	private void record(String name, Object[] args) {
		calls.add(name + Arrays.toString(args));
		if (name.equals("glGenTextures")) textures.add(((int[]) args[1])[(Integer) args[2]]);
		if (name.equals("glClear")) { quads.clear(); text.setLength(0); }
		if (name.equals("glBindTexture")) bound = (Integer) args[1];
		if (name.equals("glTexCoordPointer")) texcoords = (FloatBuffer) args[3];
		if (name.equals("glDrawArrays")) {
			quads.add(bound);
			if (bound == textures.get(1)) { // font sheet: 16 cells of 32 a row from 256 down
				int column = Math.round(texcoords.get(0) * 16), row = Math.round(texcoords.get(1) * 16) - 8;
				text.append((char) (32 + row * 16 + column));
			}
		}
	}

	/** Every block visible, kinds 0 and 1 alternating, so no group of 3 stands anywhere. */
	Play checkerboard() {
		for (int b = 0; b < 90; b++) {
			renderer.spriteArray[b].textureid = (b % 10 + b / 10) % 2;
			renderer.spriteArray[b].hidden = false;
		}
		return this;
	}

	Play kind(int kind, int... blocks) {
		for (int b : blocks) renderer.spriteArray[b].textureid = kind;
		return this;
	}

	/** Taps the window over the game's 320 x 480 point x, y. */
	void tapgame(float x, float y) {
		game.tap(x * game.surface.getWidth() / 320f, y * game.surface.getHeight() / 480f);
	}

	/** Taps the window over the board's cell x, y. */
	void tapcell(int x, int y) {
		tapgame(x * 32 + 16, 86 + y * 32);
	}

	/** Selects the group at the board's cell x, y, then removes it. */
	void removegroup(int x, int y) {
		tapcell(x, y);
		tapcell(x, y);
	}

	ShadowSoundPool sounds() {
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(game.run, "gameaudio"), "sp");
		return Shadow.extract(pool);
	}

	MediaPlayer music() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(game.run, "gameaudio"), "mp");
	}
}
