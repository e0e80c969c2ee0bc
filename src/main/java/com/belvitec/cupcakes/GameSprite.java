package com.belvitec.cupcakes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GameSprite {
	//Sprite object comprises of all of the information and operations required
	//to create, animate, and remove all game pieces for the match 3 game.
	//This is including cupcakes, animation sprites, particles, etc.
	
	//Position information:
	public float x, y, width, height;	//Position and dimensions on game grid.
	public float rotation;	//Current rotation.
	public float vx, vy; //Velocity.
	
	//Color information:
	private float[] colorarray = new float[16];
	private FloatBuffer cb;
	
	public float startred, startgreen, startblue, startalpha;
	public float endred, endgreen, endblue, endalpha;
	
	public int lifespan, lifespanmax;
	
	//Type info:
	public int spritetype;	//What the sprite is. Eg. cupcake, particle, etc.
	public int textureid;	//Current texture.
	
	//Clicked info:
	public boolean active;	//Is this sprite active?
	public boolean highlighted;	//Is this sprite highlighted from a click?
	public boolean hidden; //Animating into place.
	
	//Image rendering information:
	private float[] mverts = new float[8];
	private FloatBuffer fb, tb;
	
	/**
	 * Corners are local, from 0,0 to width,height; x and y are not added here. A new buffer is
	 * built on every call.
	 */
	public FloatBuffer verts()
	{
		mverts[0] = 0.0f;
		mverts[1] = 0.0f;
		
		mverts[2] = width;
		mverts[3] = 0.0f;
		
		mverts[4] = 0.0f;
		mverts[5] = height;
		
		mverts[6] = width;
		mverts[7] = height;

		// Direct buffer in native byte order, 4 bytes per float, as OpenGL pointer calls read it.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(mverts.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		fb = byteBuf.asFloatBuffer();
		// put leaves the position at the end, so it is rewound to let reads start at the first
		// float.
		fb.put(mverts);
		((Buffer) fb).position(0);

		return fb;
	}
	
	public FloatBuffer texcoords()
	{
		// Same corner order as verts, so the whole texture maps once onto the quad.
		float texcoords[] = {
				0.0f, 0.0f,
				1.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 1.0f
		};
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(texcoords.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		tb = byteBuf.asFloatBuffer();
		tb.put(texcoords);
		((Buffer) tb).position(0);
		return tb;
	}
	
	/**
	 * The index is 0 when lifespan equals lifespanmax, giving the start color, and 1 when lifespan
	 * reaches 0, giving the end color. For example, lifespan 30 of 120 gives index 0.75, so
	 * startred 1 and endred 0 yield 0.25.
	 */
	public FloatBuffer getcolors()
	{
		//Does a linear calculation between the start and end colors to get the current 
		//color at the moment.
		//The index (0...1) indicates where in the lifespan of 0...lifespanmax we're at 
		//for a given particle.
		float index = 1.0f - (float)lifespan / (float)lifespanmax;
		
		float pred = startred * (1.0f - index) + endred * index;
		float pgreen = startgreen * (1.0f - index) + endgreen * index;
		float pblue = startblue * (1.0f - index) + endblue * index;
		float palpha = startalpha * (1.0f - index) + endalpha * index;
		
		//Each corner of the sprite.
		colorarray[0] = pred;
		colorarray[1] = pgreen;
		colorarray[2] = pblue;
		colorarray[3] = palpha;
		
		// Every corner gets the same RGBA, so the tint is flat across the sprite.
		colorarray[4] = pred;
		colorarray[5] = pgreen;
		colorarray[6] = pblue;
		colorarray[7] = palpha;
		
		colorarray[8] = pred;
		colorarray[9] = pgreen;
		colorarray[10] = pblue;
		colorarray[11] = palpha;
		
		colorarray[12] = pred;
		colorarray[13] = pgreen;
		colorarray[14] = pblue;
		colorarray[15] = palpha;
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(colorarray.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		cb = byteBuf.asFloatBuffer();
		cb.put(colorarray);
		((Buffer) cb).position(0);
		return cb;
	}

	
}
