/*
 * Checks what one start builds. The GL surface shares a RelativeLayout with the ad banner pinned
 * to its bottom, the board's blocks are active at level 1 with a target of 250, and the music
 * plays on a loop.
 */
package com.belvitec.cupcakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBuildsBoardBannerAndMusic() {
		Play play = new Play();
		GameLauncher game = play.game;
		RelativeLayout layout = (RelativeLayout) game.surface.getParent();
		assertTrue(layout.getChildAt(1) instanceof AdView);
		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, banner.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		int active = 0;
		// The board is 10 columns by 9 rows, 90 blocks in sprite slots 0 to 89.
		for (int b = 0; b < 90; b++) { if (game.renderer.spriteArray[b].active) active++; }
		assertEquals(90, active);
		assertEquals(1, game.renderer.level);
		assertEquals(250, game.renderer.nextlevelscore);

		MediaPlayer music = play.music();
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
	}
}
