/*
 * Plays the game's jobs through Run. Each test builds a Play, whose GL10 records every call along
 * with the last frame's quads and text. It sets block kinds with checkerboard and kind, then taps
 * with tapcell, tapgame or removegroup, whose first tap selects and second removes. Blocks are
 * indexed row * 10 + column, with row 0 on top.
 */
package com.belvitec.cupcakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the game does once started, each played through Run. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Run", Context.MODE_PRIVATE);
	}

	/**
	 * Burst particles are the active sprites of type 5; expired ones turn inactive and leave the
	 * count.
	 */
	private static int particles(GLRenderer renderer) {
		int count = 0;
		for (int s = 0; s < renderer.spriteCount; s++) {
			if (renderer.spriteArray[s].active && renderer.spriteArray[s].spritetype == 5) count++;
		}
		return count;
	}

	@Test
	public void drawLoadsTexturesProjectsAndDrawsBoardAndText() {
		Play play = new Play();
		assertEquals(11, play.textures.stream().distinct().count());
		assertTrue(play.calls.contains("glViewport[0, 0, 320, 470]"));
		// The viewport follows the surface, but the projection stays 320 by 480 with top 0 and
		// bottom 480, so y grows downward.
		assertTrue(play.calls.contains("glOrthof[0.0, 320.0, 480.0, 0.0, -1.0, 1.0]"));
		GLRenderer renderer = play.renderer;
		// One background quad, then 90 blocks, then a quad per character, all from the last frame
		// because glClear resets quads.
		assertEquals(1 + 90 + play.text.length(), play.quads.size());
		assertEquals(renderer.spriteTexture[2], (int) play.quads.get(0));
		// At level 1, block kind k draws with spriteTexture[k + 6].
		assertEquals(renderer.spriteTexture[renderer.spriteArray[0].textureid + 6], (int) play.quads.get(1));
		assertEquals("HIGHSCORE:0LEVEL 1SCORE 0/250SELECTED 0", play.text.toString());
	}

	@Test
	public void selectHighlightsGroupScoresItsSquareAndClicks() {
		// The top row's first three cells form the only group of 3, and selecting it scores 3 * 3
		// = 9.
		Play play = new Play().checkerboard().kind(2, 0, 1, 2);
		play.tapcell(1, 0);
		assertEquals(3, play.renderer.highlightcount);
		assertTrue(play.renderer.spriteArray[0].highlighted && play.renderer.spriteArray[2].highlighted);
		assertTrue(play.text.toString().endsWith("SELECTED 9"));
		assertTrue(play.sounds().wasResourcePlayed(R.raw.click));
	}

	@Test
	public void removeScoresPopsBurstsAndDropsBlocks() {
		Play play = new Play().checkerboard().kind(2, 83, 84, 85);
		// Blocks 83 to 85 sit in the bottom row, columns 3 to 5, and block 73 is directly above
		// 83.
		int above = play.renderer.spriteArray[73].textureid;
		play.removegroup(4, 8);
		GLRenderer renderer = play.renderer;
		assertEquals(9, renderer.score);
		assertTrue(play.sounds().wasResourcePlayed(R.raw.pop));
		assertEquals(12, particles(renderer));
		// The column falls one cell, so 83 takes 73's kind and the top block 3 becomes a hole.
		assertEquals(above, renderer.spriteArray[83].textureid);
		assertFalse(renderer.spriteArray[83].hidden);
		assertTrue(renderer.spriteArray[3].hidden);
	}

	@Test
	public void levelUpRaisesTargetPlaysWinAndRefillsWithNextIcons() {
		Play play = new Play().checkerboard().kind(2, 0, 1, 2);
		// 241 plus 9 reaches the target of 250, so the level rises to 2 with a target of 525.
		play.renderer.score = 241;
		play.removegroup(0, 0);
		GLRenderer renderer = play.renderer;
		assertEquals(2, renderer.level);
		assertEquals(525, renderer.nextlevelscore);
		assertTrue(play.sounds().wasResourcePlayed(R.raw.win));
		for (int b = 0; b < 90; b++) assertFalse(renderer.spriteArray[b].hidden);
		// At level 2, kind k draws with spriteTexture[k + 7].
		assertEquals(renderer.spriteTexture[renderer.spriteArray[0].textureid + 7], (int) play.quads.get(1));
	}

	@Test
	public void gameOverShowsRestartWhichStartsNewGame() {
		// Removing column 0's stack of three leaves a checkerboard with no group of 3, so no move
		// remains.
		Play play = new Play().checkerboard().kind(2, 0, 10, 20);
		play.removegroup(0, 0);
		GLRenderer renderer = play.renderer;
		assertTrue(play.text.toString().endsWith("NO MORE MOVES"));
		renderer.onDrawFrame(play.game.gl); // the button shows from the frame after the text
		assertTrue(play.quads.contains(renderer.spriteTexture[4]));

		play.tapgame(21, 406);
		assertFalse(renderer.gameoverflag);
		assertEquals(0, renderer.score);
		assertFalse(renderer.spriteArray[0].hidden);
		assertFalse(play.quads.contains(renderer.spriteTexture[4]));
		assertTrue(play.text.toString().contains("LEVEL 1SCORE 0/250"));
	}

	@Test
	public void highScoreIsLoadedShownAndSavedWhenBeaten() {
		preferences().edit().putInt("highscore", 500).commit();
		Play play = new Play();
		assertTrue(play.text.toString().startsWith("HIGHSCORE:500LEVEL"));
		play.checkerboard().kind(2, 0, 1, 2).renderer.score = 495;
		// 495 plus 9 gives 504, which beats 500, so the game saves it.
		play.removegroup(0, 0);
		assertEquals(504, preferences().getInt("highscore", 0));
	}

	@Test
	public void pauseStopsMusicAndResumeStartsItAgain() {
		Play play = new Play();
		MediaPlayer first = play.music();
		play.game.controller.pause();
		assertFalse(first.isPlaying());
		// Pause leaves the player in END, so resume must build a fresh one that loops from
		// position 0.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
		play.game.controller.resume();
		MediaPlayer second = play.music();
		assertNotSame(first, second);
		assertTrue(second.isPlaying() && second.isLooping());
		assertEquals(0, second.getCurrentPosition());

		play.renderer.onSurfaceCreated(play.game.gl, null); // the surface made again after a pause
		play.renderer.onDrawFrame(play.game.gl);
		// A new surface generates a second batch of 11 names, and the background binds that
		// batch's index 2.
		assertEquals(play.textures.get(11 + 2), play.quads.get(0));
	}

	@Test
	public void particlesMoveFadeToWhiteExpireAndAreReused() {
		Play play = new Play().checkerboard().kind(2, 83, 84, 85);
		play.removegroup(4, 8);
		GLRenderer renderer = play.renderer;
		int sprites = renderer.spriteCount;
		GameSprite particle = renderer.spriteArray[sprites - 1];
		float x = particle.x, y = particle.y, green = particle.getcolors().get(1);
		renderer.onDrawFrame(play.game.gl);
		assertEquals(x + particle.vx, particle.x, 0.001f);
		assertEquals(y + particle.vy, particle.y, 0.001f);
		assertTrue(particle.getcolors().get(1) > green);

		particle.vx = particle.vy = 0; // stays on screen until its lifespan ends
		// Counting the frame above, 40 frames have passed and the particle is still active; it
		// expires within the next two.
		for (int frame = 0; frame < 39; frame++) renderer.onDrawFrame(play.game.gl);
		assertTrue(particle.active);
		renderer.onDrawFrame(play.game.gl);
		renderer.onDrawFrame(play.game.gl);
		assertEquals(0, particles(renderer));
		play.checkerboard().kind(2, 83, 84, 85);
		play.removegroup(4, 8);
		// The second burst refills the expired slots instead of growing spriteCount.
		assertEquals(12, particles(renderer));
		assertEquals(sprites, renderer.spriteCount);
	}
}
