/*
 * A process-wide singleton that holds a one-stream SoundPool on the system stream with a single
 * raw sound. load replaces any earlier pool, play does nothing until load has run, and release
 * frees both the sound and the pool.
 */
package cn.torlevia.lovinggesture.ad;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.torlevia.lovinggesture.R;

public final class SoundPlayer {
	
	private static final SoundPlayer instance = new SoundPlayer();
	
	public static SoundPlayer getInstance(){
		return instance;
	}
	
	private SoundPool pool;
	
	private int soundId = -1;
	
	public void load(Context context){
		if(pool != null){
			release();
		}
		pool = new SoundPool(1,AudioManager.STREAM_SYSTEM,0);
		
		if(soundId == -1){
			soundId = pool.load(context, R.raw.ring, 1);
		}
	}
	
	public void play(){
		if(pool != null && soundId != -1){
			// Plays at full volume on both channels with priority 1, no loop and normal rate.
			// SoundPool loads asynchronously, so a play call made right after load may produce no
			// sound.
			pool.play(soundId, 1, 1, 1, 0, 1);
		}
	}
	
	public void release(){
		if(soundId != -1){
			pool.unload(soundId);
			soundId = -1;
		}
		pool.release();
		pool = null;
	}
	
}
