package com.belvitec.cupcakes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	
	int iconcount;
	
	// sprite manager values
	GameSprite spriteArray[] = new GameSprite[1000];
	GameSprite background = new GameSprite();
	int spriteCount;
	int spriteLimit;
	int textureCount;
	int spriteTexture[] = new int[100];
	int textureindexoffset = 0;	
	
	private Context context;
	private int devicewidth;
	private int deviceheight;
	private GL10 glref;
	
	// game values
	boolean gameoverflag;
	int level;
	int nextlevelscore;
	int score;
	int selectedscore;
	int highscore;
	int restartbuttonspriteindex;
	int highscorebuttonspriteindex;
	
	// game board
	int boardwidth;
	int boardheight;
	int boardcount; // w x h
	float tilesize; // in pixels
	int highlightcount; // number of highlighted blocks
	
	Random rnd = new Random();
	public AudioController ar;
	float highlightspin;
	float rollspin;

	public GLRenderer(Context context) {
		this.context = context;
		setupView();
	}
	
	// TBD detect taps on specific UI regions and handle accordingly
	public void mouseclick(int mx, int my) {
		// Must match the 70 pixel offset that updatemodel adds to block y.
		int boardy = my - 70;				// board starts 70 pixels down
		if (mx >= 0 && mx <= boardwidth * tilesize && boardy >= 0 && boardy <= boardheight * tilesize) {
			int gx = (int) (mx / tilesize);
			int gy = (int) (boardy / tilesize);
			// The range test above is inclusive, so a tap at mx 320 or at the bottom edge gives gx
			// 10 or gy 9, one past the grid. Returning here also skips the button checks below.
			if (gx < 0 || gx >= boardwidth || gy < 0 || gy >= boardheight) return; 
			int bx = gx + (boardwidth * gy);
			blockhit(bx);
		}
		
		// display highscores
		if (mx >= spriteArray[highscorebuttonspriteindex].x &&  mx <= spriteArray[highscorebuttonspriteindex].x + spriteArray[highscorebuttonspriteindex].width && my >= spriteArray[highscorebuttonspriteindex].y) {
			if (my <= spriteArray[highscorebuttonspriteindex].y + spriteArray[highscorebuttonspriteindex].height) {
				// display highscore list
				
			}
		}
		
		// restart after gameover
		if (spriteArray[restartbuttonspriteindex].hidden == false) {
			if (mx >= spriteArray[restartbuttonspriteindex].x &&  mx <= spriteArray[restartbuttonspriteindex].x + spriteArray[restartbuttonspriteindex].width && my >= spriteArray[restartbuttonspriteindex].y && my <= spriteArray[restartbuttonspriteindex].y + spriteArray[restartbuttonspriteindex].height) {
				setupView();
			}
		}		
	}
	
	public void surfacetap(float screenmx, float screenmy) {
		// convert to 320 x 480 game coordinates
		int mx = (int) (screenmx / devicewidth * 320);
		int my = (int) (screenmy / deviceheight * 480);
		if (mx<0) mx = 0; if (mx>320) mx = 320;
		if (my<0) my = 0; if (my>480) my = 480;
		mouseclick(mx,my); // take game co-ords

	}
	
	public void addparticle(int x, int y, float direction, float speed, float[] startcolor, float[] endcolor, int lifespanmax) {
		int newindex = addsprite();
		
		if (newindex > -1) {
			
			// set sprite details
			spriteArray[newindex].width = 16 + (rnd.nextInt(8));
			spriteArray[newindex].height = spriteArray[newindex].width;
			spriteArray[newindex].x = (float) (x - (spriteArray[newindex].width * 0.5));
			spriteArray[newindex].y = (float) (y - (spriteArray[newindex].height * 0.5));
			spriteArray[newindex].rotation = direction;
			// direction is in degrees with 0 pointing up, because y grows downward here; 3.142
			// approximates pi.
			spriteArray[newindex].vx = (float) (Math.sin(direction / 360 * 2 * 3.142) * speed); 
			spriteArray[newindex].vy = (float) (-Math.cos(direction / 360 * 2 * 3.142) * speed);
			spriteArray[newindex].textureid = 0;
			spriteArray[newindex].spritetype = 5; // particle
			
			// colour and lifespan
			spriteArray[newindex].lifespanmax = lifespanmax;
			spriteArray[newindex].lifespan = spriteArray[newindex].lifespanmax;
			spriteArray[newindex].startred = startcolor[0];
			spriteArray[newindex].endred = endcolor[0];
			spriteArray[newindex].startgreen = startcolor[1];
			spriteArray[newindex].endgreen = endcolor[1];
			spriteArray[newindex].startblue = startcolor[2];
			spriteArray[newindex].endblue = endcolor[2];
			spriteArray[newindex].startalpha = 1.0f;
			spriteArray[newindex].endalpha = 0.3f;
			
		}
	}
	
	public void addexplosion(int ex, int ey, int red, int green, int blue) { 
		// create explosion particles at specified position and colour
		float[] startcolor = { red/255.0f, green/255.0f, blue/255.0f };  // can be any colour , recommend reds yellows orange pinks
		float[] endcolor = { 1.0f, 1.0f, 1.0f };
		int particlecount = 4;
		
		for (int p=0; p < particlecount; p++) {
			// Four particles 90 degrees apart with up to 29 degrees of jitter, moving at 9.0 to
			// 10.8 and living 40 frames.
			addparticle(ex, ey, 360.0f / particlecount * p + rnd.nextInt(30), 9 + rnd.nextInt(10) / 5.0f, startcolor, endcolor, 40);
		}
	}
	
	public void blockhit(int b) { // attempt to highlight/remove this block
		// Tapping an unselected block, or any tap while fewer than 3 are selected, starts a new
		// selection. Tapping a block of a selected group of 3 or more removes the group.
		if (spriteArray[b].highlighted == false || highlightcount < 3) { // we need to highlight this block
			for (int j=0; j <= boardcount-1; j++) { spriteArray[j].highlighted = false; }
			highlightcount = 0;
			highlightblock(b);
			if (highlightcount < 3) {
				for (int j=0; j <= boardcount-1; j++) { spriteArray[j].highlighted = false; } // highlighted block only 1 or 2 pieces - not worthy
				highlightcount = 0;
			} else {
				// Score is the square of the group size: 3 blocks give 9, 5 give 25.
				selectedscore = highlightcount * highlightcount;
				ar.PlaySound(0);
			}
		} else { // already highlighted
			ar.PlaySound(1);
			removehighlightedblocks(); // hit the selected blocks
			
			// check if we have levelled up by getting nextlevelscore
			if (score >= nextlevelscore) {
				// Uses the level before the increment: at level 1 the target goes from 250 to 525,
				// at level 2 to 825.
				nextlevelscore += (25 * level) + 250;
				level++;
				ar.PlaySound(2);
				levelup(); // fill board with blocks
			}
			
			// Runs after the board is refilled; isgameover clears all highlights as a side effect.
			gameoverflag = isgameover(); // return true on no more moves
		}	
		
		
	}

	public boolean isgameover() { // look for a group of 3 matching connected blocks
		for (int y=0; y <= boardheight-1; y++) {
			for (int x=0; x <= boardwidth-1; x++) {
				// highlightblock adds to highlightcount and skips blocks already highlighted, so
				// both must be reset before each starting cell.
				clearhighlights();
				int b = x + (boardwidth * y);
				highlightblock(b); // sets highlightcount
				if (highlightcount >= 3) { clearhighlights(); return false; } // at least one 3 block match - not gameover
			}
		}
		
		clearhighlights();
		return true; // no 3 matches found - gameover
	}
	
	public void clearhighlights() { 
		// off
		for (int j=0; j <= boardcount-1; j++) { spriteArray[j].highlighted = false; }
		highlightcount = 0;	
	}

	public void levelup() {
		// fill board with blocks
		for (int y=0; y <= boardheight-1; y++) {
			for (int x=0; x <= boardwidth-1; x++) {
				int boardindex = x + (boardwidth * y);
				spriteArray[boardindex].active = true;
				spriteArray[boardindex].textureid = rnd.nextInt(4);
				spriteArray[boardindex].hidden = false;
			}
		}
	}

	public void savehighscore() {
		// persist score
	    SharedPreferences sharedPreferences = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putInt("highscore", highscore);
	    editor.commit();
	}
	
	public void loadhighscore() {
		// retrieve score
		SharedPreferences sharedPreferences = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);
		highscore = sharedPreferences.getInt("highscore", 0);
	}
	
	public void removehighlightedblocks() {
		// add score
		score += selectedscore;
		if (score > highscore) {
			highscore = score;
			savehighscore();
		}
		
		// remove marked blocks and explode
		for (int b=0; b <= boardcount-1; b++) { 
			if (spriteArray[b].highlighted == true) { 
				spriteArray[b].hidden = true; 
				int expx = (int) (spriteArray[b].x + (tilesize * 0.5f));
				int expy = (int) (spriteArray[b].y + (tilesize * 0.5f));
				// explosion colour per block type
				if (spriteArray[b].textureid == 0) { addexplosion(expx , expy, 100, 100, 255); } // add blue particle effect
				if (spriteArray[b].textureid == 1) { addexplosion(expx , expy, 255, 255, 50); } // add yellow particle effect
				if (spriteArray[b].textureid == 2) { addexplosion(expx , expy, 255, 0, 255); } // add purple particle effect
				if (spriteArray[b].textureid == 3) { addexplosion(expx , expy, 0, 255, 0); } // add green particle effect
			}
		}
		
		// Holes are closed vertically before empty columns are pushed toward the edges, and only
		// then are empty columns refilled.
		fillholes();
		collapseemptycolumns();
		addnewcolumns();
		
		// turn off highlighted state
		for (int b=0; b <= boardcount-1; b++) { spriteArray[b].highlighted = false; }
	}
	
	public void fillholes() {
		// shift tiles down to fill holes
		for (int x=0; x <= boardwidth-1; x++) { // for each column
			// Scanning bottom up, each hidden cell takes the nearest visible block above it. That
			// block becomes hidden and is filled in turn when the scan reaches it. A column of
			// hidden, A, hidden, B (top to bottom) ends as hidden, hidden, A, B.
			for (int sy=boardheight-1; sy>=0; sy--) {  // scan bottom up
				GameSprite thisblock = spriteArray[(sy * boardwidth) + x];
				if (thisblock.hidden && sy != 0) { // scan up to find tile to drop
					for (int dy = sy-1; dy>=0; dy--) { // which block is visible ?
						GameSprite aboveblock = spriteArray[(dy * boardwidth) + x];
						if (!aboveblock.hidden) {
							thisblock.textureid = aboveblock.textureid;
							thisblock.hidden = false;
							aboveblock.hidden = true;
							break; // continue with the next block up
						} 
					}
				}
			}
		}
	}
	
	/**
	 * Flood fill over visible neighbours with the same textureid. Each block is marked before
	 * recursing, so none is visited twice and depth is at most boardcount. Callers must clear
	 * highlighted and highlightcount first; a hidden start block counts 0.
	 */
	public void highlightblock(int b) { //recursive look at touching board locations and highlight - recursive up, right, down, left
		// self
		if (spriteArray[b].hidden == false) {
			spriteArray[b].highlighted = true;
			highlightcount++;
		} else { return; }
		
		int y = b / boardwidth;
		int x = b - (boardwidth * y);
		
		//neighbour above
		if (y>0 && spriteArray[b-boardwidth].hidden == false && spriteArray[b-boardwidth].highlighted == false && spriteArray[b-boardwidth].textureid == spriteArray[b].textureid) { highlightblock(b-boardwidth); }
		// neightbour right
		if (x<boardwidth-1 && spriteArray[b+1].hidden == false && spriteArray[b+1].highlighted == false && spriteArray[b+1].textureid == spriteArray[b].textureid) { highlightblock(b+1); }
		// neightbour below
		if (y<boardheight-1 && spriteArray[b+boardwidth].hidden == false && spriteArray[b+boardwidth].highlighted == false && spriteArray[b+boardwidth].textureid == spriteArray[b].textureid) { highlightblock(b+boardwidth); }
		// neightbour left
		if (x>0 && spriteArray[b-1].hidden == false && spriteArray[b-1].highlighted == false && spriteArray[b-1].textureid == spriteArray[b].textureid) { highlightblock(b-1); }
	}
	
	public void collapseemptycolumns() {
		// look for empty columns in left or right side of board and move adjacent column to fill
		// scan from middle to left
		for (int x=1; x <= (boardwidth/2)-1; x++) {
			if (iscolumnempty(x)) {
				// Copies column x-1 into x before x-1 is overwritten by x-2, so no column is
				// duplicated.
				for (int c=x; c>=1; c--) {
					movecolumn(c-1, c);
				}
			}
		}
		// scan from middle to right
		for (int x=boardwidth-2; x>= (boardwidth/2) ; x--) {
			if (iscolumnempty(x)) {
				for (int c =x; c <= boardwidth-2; c++) {
					movecolumn(c+1, c);
				}
			}
		}
	}
	
	/**
	 * Only textureid and hidden move. Screen position is rebuilt from the slot index each frame.
	 * highlighted is not moved, which is why removehighlightedblocks clears it afterwards.
	 */
	public void movecolumn(int fromcolumn, int tocolumn) {
		// move all tiles from fromcolumn to tocolumn, leaving fromcolumn empty
		for (int y=0; y <= boardheight-1; y++) {
				spriteArray[tocolumn + (boardwidth * y) ].textureid = spriteArray[fromcolumn + (boardwidth * y) ].textureid;
				spriteArray[tocolumn + (boardwidth * y) ].hidden = spriteArray[fromcolumn + (boardwidth * y) ].hidden;
				spriteArray[fromcolumn + (boardwidth * y) ].hidden = true;
			}
	}
	
	public boolean iscolumnempty(int tocheck) { // return true if all tiles hidden
		for (int y=0; y <= boardheight-1; y++) {
			if (!spriteArray[tocheck  + (boardwidth * y)].hidden) return false;
		}
		return true;
	}
	
	public void addnewcolumns() {
		// refill any empty column
		for (int lcx=0; lcx <= boardwidth-1; lcx++) {
			if (iscolumnempty(lcx)) { // replace with new tiles
				for (int y=0; y <= boardheight-1; y++) {
					int b = lcx + (boardwidth * y);
					spriteArray[b].textureid = rnd.nextInt(4);
					spriteArray[b].hidden = false;
				}
			}
		}
	}
	
	public void setupView() {
		
		loadhighscore();
		
		// Resetting spriteCount drops every old sprite, live particles included, and addsprite
		// then builds fresh GameSprite objects.
		spriteCount = 0;
		spriteLimit = 200;
		textureCount = 0;
		
		// create board
		gameoverflag = false;
		level = 1;
		nextlevelscore = 250;
		score = 0;
		boardwidth = 10;
		boardheight = 9;
		tilesize = 32;
		boardcount = boardwidth * boardheight;
		
		// Board sprites are created first after spriteCount is reset, so they fill slots
		// 0..boardcount-1. Every grid index x + boardwidth * y relies on this. They stay active,
		// so addsprite never hands their slots to particles.
		for (int b = 0; b <= boardcount-1; b++) {
			addsprite(); // add and initialise sprite
		}
		
		//fill board with blocks
		for (int y=0; y <= boardheight-1; y++) {
			for (int x=0; x <= boardwidth-1; x++) {
				int boardindex = x + (boardwidth * y);
				spriteArray[boardindex].width = tilesize;
				spriteArray[boardindex].height = tilesize;
				// No board offset here; updatemodel rewrites x, y, width and height of every block
				// each frame and adds the 70 pixel top margin.
				spriteArray[boardindex].x = x * tilesize;
				spriteArray[boardindex].y = y * tilesize;
				spriteArray[boardindex].active = true;
				spriteArray[boardindex].textureid = rnd.nextInt(4);
			}
		}
		
		// add background sprite
		background.width = 320;
		background.height = 480;
		background.x = 0;
		background.y = 0;
		background.active = true;
		background.textureid = 2;
		background.spritetype = 9; // background
		
		// add UI button sprites

		// restart button
		addsprite();
		spriteArray[spriteCount-1].width = tilesize;
		spriteArray[spriteCount-1].height = tilesize;
		spriteArray[spriteCount-1].x = 5;
		spriteArray[spriteCount-1].y = 390;
		spriteArray[spriteCount-1].active = true;
		spriteArray[spriteCount-1].textureid = 4;
		spriteArray[spriteCount-1].spritetype = 1; // UI
		restartbuttonspriteindex = spriteCount-1;
		spriteArray[restartbuttonspriteindex].hidden = true; // initially hidden
		
	}
	
	public void loadimages(GL10 gl) {
		// load textures, from slot 0 again when the surface is created anew
		textureCount = 0;
		loadTexture(gl, R.drawable.particle); // 0 white squares
		loadTexture(gl, R.drawable.solid); // 1 solid blue - spritesheet
		loadTexture(gl, R.drawable.background); // 2 - background
		loadTexture(gl, R.drawable.restart);  // 3 - restart button
		loadTexture(gl, R.drawable.restart);  // 4 - restart button
		
		loadTexture(gl, R.drawable.i1);  // 5
		loadTexture(gl, R.drawable.i2);  // 6
		loadTexture(gl, R.drawable.i3);  // 7
		loadTexture(gl, R.drawable.i4);  // 8
		loadTexture(gl, R.drawable.i5);  // 9
		loadTexture(gl, R.drawable.i6);  // 10
		iconcount = 6; // number of icons at end of array
		
	}
	
	public void loadTexture(GL10 gl, int drawableId) {
		InputStream inputStream = context.getResources().openRawResource(drawableId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			try { inputStream.close(); }  catch(IOException e) { }
		}
		// Textures get slots in load order, so the call order in loadimages defines every
		// textureid used elsewhere. spriteTexture holds 100.
		textureCount++;
		gl.glGenTextures(1, spriteTexture, textureCount-1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, spriteTexture[textureCount-1]);

		// No mipmaps are uploaded, so the minification filter must not be a mipmap mode, or the
		// texture is incomplete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D
			, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D
			, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D
			, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D
			, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL holds its own copy after texImage2D, so the bitmap can be freed.
		bitmap.recycle();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// save a reference to the GL context
		glref = gl;
		
		// load the images and allocate textures
		loadimages(glref);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glEnable(GL10.GL_BLEND);
		// ONE rather than SRC_ALPHA because Android bitmaps are uploaded with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

	}
	
	public void updatemodel() {
		
		// icon set selection remapped to last 6 icons in array
		textureindexoffset = (level % (iconcount-3)) + 5;
		
		// update the x/y positions of all active sprites and generic particle stuff
		for (int s=0; s <= spriteCount-1; s++) {
			if (spriteArray[s].active == true) {
				spriteArray[s].x = spriteArray[s].x + spriteArray[s].vx;
				spriteArray[s].y = spriteArray[s].y + spriteArray[s].vy;
				if (spriteArray[s].spritetype == 5) { // particle
					if (spriteArray[s].x < 0) spriteArray[s].active = false;
					if (spriteArray[s].y < 0) spriteArray[s].active = false;
					if (spriteArray[s].x + spriteArray[s].width > 320) spriteArray[s].active = false;
					if (spriteArray[s].y + spriteArray[s].height > 480) spriteArray[s].active = false;
					// With lifespanmax 40 the particle is deactivated on its 42nd update, unless
					// it leaves the 320 x 480 area first.
					if (spriteArray[s].lifespan >= 0) { spriteArray[s].lifespan -= 1; } else { spriteArray[s].active = false; }
				}
			}
		}

		// constant spin/roll
		highlightspin += 12;
		if (highlightspin > 360) highlightspin = 0;
		
		rollspin += 9;
		if (rollspin > 360) rollspin = 0;
		
		// update board blocks
		for (int y=0; y <= boardheight-1; y++) {
			for (int x=0; x <= boardwidth-1; x++) {
				int b = x + (boardwidth * y);
				if (spriteArray[b].highlighted) {
					// Selected blocks pulse between 22 and 32 pixels, centred on their cell.
					spriteArray[b].width = (float) (tilesize - Math.abs((Math.cos(highlightspin / 360 * 2 * 3.142) * 10)));
					spriteArray[b].height = spriteArray[b].width;
					spriteArray[b].x = (x * tilesize) + (tilesize * 0.5f) - (spriteArray[b].width * 0.5f);
					spriteArray[b].y = 70 + (y * tilesize) + (tilesize * 0.5f) - (spriteArray[b].height * 0.5f);
					spriteArray[b].rotation = 0;
				} else {
					spriteArray[b].x = x * tilesize;
					spriteArray[b].y = 70 + (y * tilesize);
					spriteArray[b].width = tilesize;
					spriteArray[b].height = tilesize;
					// roll rotation
					spriteArray[b].rotation = (float) (Math.sin(rollspin / 360 * 2 * 3.142) * 10);
				}
			}
		}

	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		updatemodel();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// draw background into view
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, spriteArray[0].texcoords()); 
		gl.glLoadIdentity();

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, background.verts()); 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, spriteTexture[background.textureid]);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // draw a quad

		// draw sprites
		for (int s=0; s <= spriteCount-1; s++) {
			if (spriteArray[s].active == true && spriteArray[s].hidden == false) {

				gl.glLoadIdentity();
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, spriteArray[s].verts()); 
				// Only board blocks (type 0) add the icon set offset; other sprites index
				// spriteTexture directly.
				if (spriteArray[s].spritetype == 0) { // board block
					gl.glBindTexture(GL10.GL_TEXTURE_2D, spriteTexture[spriteArray[s].textureid + textureindexoffset]);
				} else {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, spriteTexture[spriteArray[s].textureid]);
				}
				// Translate to the centre, rotate, then translate back, so the quad spins about
				// its own centre.
				gl.glTranslatef(spriteArray[s].x, spriteArray[s].y, 0);
				gl.glTranslatef(spriteArray[s].width* 0.5f, spriteArray[s].height * 0.5f , 0);
				gl.glRotatef(spriteArray[s].rotation,0,0,1);
				gl.glTranslatef(-spriteArray[s].width* 0.5f, -spriteArray[s].height * 0.5f , 0); // rotates around 1/2 width/height
				
				if (spriteArray[s].spritetype == 5) { // particle
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
					gl.glColorPointer(4, GL10.GL_FLOAT, 0, spriteArray[s].getcolors()); 
				} else {
					// Disabled for other sprites so a particle's colour array does not tint them.
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				}
				
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4); // draw a quad
			}
		}
		
		// draw game state text
		drawgametext(gl);
	}
	
	public void drawgametext(GL10 gl) {
		
		DecimalFormat de = new DecimalFormat("0");

		String highscorestring = de.format(highscore);
		String displaytext = "HIGHSCORE:".concat(highscorestring);
		drawtext(gl, displaytext, 45, 392); // HIGHSCORE button
		
		if (gameoverflag == true) { 
			drawtext(gl, "NO MORE MOVES", 30, 0);
			// show restart button
			spriteArray[restartbuttonspriteindex].hidden = false;  
		} else { 
			spriteArray[restartbuttonspriteindex].hidden = true; // hide restart button
			String leveltext = "LEVEL ".concat(de.format(level));
			String nexttext = "SCORE ".concat(de.format(score)).concat("/").concat(de.format(nextlevelscore));
			String seltext = "SELECTED ".concat(de.format(selectedscore));
			drawtext(gl, leveltext, 30, 0);
			drawtext(gl, nexttext, 30, 20);
			drawtext(gl, seltext, 30, 40);
		}
	}
	
	public void drawtext(GL10 gl, String txt, int x1, int y1) {
		// this uses 1 font texture of size 512 x 512, characters are 32 x 32 cells, 16 per row
		// i.e. cheap and cheerful text by using sprite sheet to emulate charmap
		
		// 15 x 20
		int drawwidth = 15; // text size
		int drawheight = 20;
		int tilewidth = 32;
		
		int charcount = txt.length();
		for (int cx=0; cx <= charcount-1; cx++) {
			int thechar = txt.charAt(cx);
			
			float[] vcs = new float[8];
			
			// Each glyph is drawn 15 x 20 on screen from a 32 x 32 cell, advancing 15 pixels per
			// character.
			vcs[0] = x1 + (cx * drawwidth);
			vcs[1] = y1;

			vcs[2] = x1 + drawwidth + (cx * drawwidth);
			vcs[3] = y1;

			vcs[4] = x1 + (cx * drawwidth);
			vcs[5] = y1+ drawheight;

			vcs[6] = x1 + drawwidth + (cx * drawwidth);
			vcs[7] = y1+ drawheight;
		
			
			int charsperrow = 16;
			// Cells start at character 32. 'A' (65) is cell 33, column 1 row 2, so tx is 32 and ty
			// is 64, or 320 after the 256 offset.
			int tx = ((thechar - 32) % charsperrow) * tilewidth;
			int ty = ((thechar - 32) / charsperrow) * 32;
			
			// start at 256 offset into spritesheet with text images
			ty += 256;
			int tx2 = tx + tilewidth;
			int ty2 = ty + 32;
			
			float[] tcs = new float[8];
			
			tcs[0] = tx / 512f;
			tcs[1] = ty / 512f;
			tcs[2] = tx2 / 512f;
			tcs[3] = ty / 512f;
			tcs[4] = tx / 512f;
			tcs[5] = ty2 / 512f;
			tcs[6] = tx2 / 512f;
			tcs[7] = ty2 / 512f;
				
			// vertices 
		    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vcs.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			FloatBuffer vb = byteBuf.asFloatBuffer();
			vb.put(vcs);
			vb.position(0);
			
			// texture coords
		    ByteBuffer tbyteBuf = ByteBuffer.allocateDirect(tcs.length * 4);
			tbyteBuf.order(ByteOrder.nativeOrder());
			FloatBuffer tb = tbyteBuf.asFloatBuffer();
			tb.put(tcs);
			tb.position(0);
			
			// texture 1 holds the font sprite sheet
			gl.glLoadIdentity();
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb); 
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb); 
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, spriteTexture[1]); // use font bitmap
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// Under the default modulate mode the current colour tints the glyph; it is reset to
			// white so later quads draw untinted.
			gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f); // draw text in black
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				
		}
	}

	/**
	 * Board blocks and the restart button stay active, so reuse only finds expired particles. Once
	 * spriteCount reaches spriteLimit with none expired, new particles are dropped.
	 */
	public int addsprite() { // return index to sprite or -1 if all in use up to limit
		int spareindex = -1;
		for (int s=0; s <= spriteCount-1; s++) { // reuse the first inactive sprite
			if (spriteArray[s].active == false) { spareindex = s; break; }
		}
		
		if (spareindex == -1) {
			if (spriteCount >= spriteLimit) {
				return -1; // array limit reached
			} else {
				spriteCount ++;
				spareindex =spriteCount-1;
				spriteArray[spareindex] = new GameSprite();
			}
		}

		// initialise sprite fields 
		spriteArray[spareindex].x = 288;
		spriteArray[spareindex].y = 0;
		spriteArray[spareindex].vx = 0;
		spriteArray[spareindex].vy = 0;
		spriteArray[spareindex].width = 32;
		spriteArray[spareindex].height = 32;
		spriteArray[spareindex].rotation = 0;
		spriteArray[spareindex].active = true;
		spriteArray[spareindex].hidden = false;
		spriteArray[spareindex].spritetype = 0; // default type of sprite
		return spareindex; // index into array
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Guards the division by deviceheight in surfacetap.
		if (height == 0) { height = 1; }
		
		devicewidth = width; // used to scale touch co-ordinates
		deviceheight = height;

		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// map the screen to 320 x 480 game coordinates, 0,0 at top left
		gl.glOrthof(0, 320, 480, 0, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
}
