package com.belvitec.cupcakes;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class AudioController {

	private MediaPlayer mp;
	private SoundPool sp;
	
	public AudioController()
	{
	}
	
	public void Setup(Context c)
	{
		//Set up the sound pool.
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		
		//Register the click, pop and win sounds.
		sp.load(c, R.raw.click, 1);
		sp.load(c, R.raw.pop, 1);
		sp.load(c, R.raw.win, 1);
	}
	
	public void Pause()
	{
		mp.stop();
		mp.release();
	}
	
	public void Resume(Context c)
	{
		// A fresh player is built each time because Pause stops and releases the previous one.
		mp = MediaPlayer.create(c, R.raw.living);
		mp.setLooping(true);
		mp.start();
	}
	
	public void PlaySound(int SoundIndex)
	{
		// Index 0, 1, 2 become sound IDs 1, 2, 3, matching the order Setup loads click, pop and
		// win.
		sp.play(SoundIndex+1, 0.95f, 0.95f, 0, 0, 1.0f);
	}

}
