/*
 * Loads one sound asset into the game's sound pool and plays it, optionally throttled by a timer
 * that all effects of the game share.
 */
package com.b.sprite;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.IOException;

public final class SoundEffect
{
	private GameActivity game;
	private int soundId;
	
	public SoundEffect(GameActivity game, String filename)
	{
		this.game = game;
		if (this.game.soundPool == null)
			return;
		
		Environment.getExternalStorageDirectory().getAbsolutePath();
		// Tries the name plus .wav, then the bare name, then the name plus .ogg; if all three
		// fail, soundId stays 0.
		try
		{
			soundId = loadSound(filename + ".wav", 1);
		} 
		catch (Exception e)
		{
			try
			{
				soundId = loadSound(filename, 1);
			} 
			catch (Exception e2)
			{
				try
				{
					soundId = loadSound(filename + ".ogg", 1);
				} 
				catch (Exception e3)
				{
					e3.printStackTrace();
				}
			}
		}
	}

	private int loadSound(String filename, int priority) throws IOException
	{
		AssetFileDescriptor descriptor = game.getAssets().openFd(filename);
		int handle = game.soundPool.load(descriptor, 1);
		descriptor.close();
		return handle;
	}
	
	public final int play()
	{
		int streamId;
		// Returns -1 when interrupted or without a pool; with the accumulator on, plays only after
		// elapsedTime passes 0.1 and resets it, otherwise returns 0.
		if (game.musicInterrupted || game.soundPool == null)
		{
			streamId = -1;
		}
		else
		{
			if (!game.useAccumulator || (game.elapsedTime > 0.1f))
			{
				if (game.useAccumulator)
					game.elapsedTime = 0.0f;
				streamId = game.soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
			}
			else
				streamId = 0;
		}
		return streamId;
	}
}
