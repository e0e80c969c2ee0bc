/*
 * Checks the board rules the jobs rely on by calling the renderer's methods directly on a started
 * game, after Play sets block kinds and visibility. Blocks are indexed row * 10 + column, with row
 * 0 on top.
 */
package com.belvitec.cupcakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's rules that the jobs rest on, on the board of a started game. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void fillholesDropsEachBlockToTheLowestHole() {
		GLRenderer renderer = new Play().checkerboard().kind(2, 10).kind(3, 30).renderer;
		renderer.spriteArray[0].hidden = true;
		renderer.spriteArray[20].hidden = true;
		renderer.fillholes(); // column 0 from the top: hidden, 2, hidden, 3
		// The 2 falls from row 1 to row 2, the lowest hole above the 3, leaving both holes at the
		// top.
		assertTrue(renderer.spriteArray[0].hidden && renderer.spriteArray[10].hidden);
		assertEquals(2, renderer.spriteArray[20].textureid);
		assertEquals(3, renderer.spriteArray[30].textureid);
		assertFalse(renderer.spriteArray[20].hidden || renderer.spriteArray[30].hidden);
	}

	@Test
	public void emptyColumnsCloseTowardTheirEdgeWhichIsRefilled() {
		// Columns 2 and 7 are whole groups of kinds 2 and 3. Removing them shifts columns 0 and 1
		// right and columns 8 and 9 left, so columns 0 and 9 are the ones refilled.
		Play play = new Play().checkerboard().kind(2, 2, 12, 22, 32, 42, 52, 62, 72, 82).kind(3, 7, 17, 27, 37, 47, 57, 67, 77, 87);
		for (int x : new int[] { 0, 1, 3, 4, 5, 6, 8, 9 }) play.kind(10 + x, x); // marks each column's top block
		play.removegroup(2, 4);
		play.removegroup(7, 4);
		int[] tops = { -1, 10, 11, 13, 14, 15, 16, 18, 19, -1 }; // -1: refilled with new blocks
		for (int b = 0; b < 90; b++) assertFalse(play.renderer.spriteArray[b].hidden);
		for (int x = 0; x < 10; x++) {
			int top = play.renderer.spriteArray[x].textureid;
			if (tops[x] < 0) assertTrue(top < 4);
			else assertEquals(tops[x], top);
		}
	}

	@Test
	public void highlightblockCountsEachBlockOfTheGroupOnce() {
		Play play = new Play().checkerboard().kind(2, 0, 1, 10, 11, 2, 3); // a square, then 2 hidden, then 3
		GLRenderer renderer = play.renderer;
		renderer.spriteArray[2].hidden = true;
		renderer.clearhighlights();
		// The square reaches block 0 from 11 by two paths, yet counts 4, and the hidden block 2
		// cuts off block 3.
		renderer.highlightblock(11);
		assertEquals(4, renderer.highlightcount);
		assertFalse(renderer.spriteArray[3].highlighted || renderer.spriteArray[12].highlighted);
	}

	@Test
	public void tapsOffTheBoardOrOnSmallGroupsSelectNothing() {
		Play play = new Play().checkerboard().kind(2, 0, 1);
		play.tapcell(0, 0); // a group of 2
		for (int b = 0; b < 90; b++) play.renderer.spriteArray[b].textureid = 0;
		play.tapgame(100, 60); // above the board
		play.tapgame(320, 86); // the right edge
		// Row 8 is centred at 86 + 8 * 32 = 342, so the board ends at 358 and 358.1 falls just
		// below it.
		play.tapgame(100, 358.1f); // the bottom edge
		assertEquals(0, play.renderer.highlightcount);
		assertFalse(play.sounds().wasResourcePlayed(R.raw.click));
	}

	@Test
	public void addspriteStopsAt200AndReusesExpiredSprites() {
		GLRenderer renderer = new Play().renderer;
		while (renderer.addsprite() > -1) { }
		assertEquals(200, renderer.spriteCount);
		renderer.spriteArray[150].active = false;
		// Freeing slot 150 makes it the next slot addsprite hands out.
		assertEquals(150, renderer.addsprite());
	}
}
