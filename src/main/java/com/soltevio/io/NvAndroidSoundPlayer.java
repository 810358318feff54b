/*
 * Plays sound files registered under keys through one shared MediaPlayer, and notifies native code
 * through nativeSoundPlayDone when a play run ends. soundLoaded maps a key to a file path.
 * soundPlay prepares that path and starts it with a loop count, and the completion listener counts
 * down, restarting playback until the count runs out. After release the player field is null, so
 * the other methods must not be called afterwards.
 */
package com.soltevio.io;

import android.media.MediaPlayer;
import android.util.Log;

import app.player.ErrorReporter2;

import java.io.IOException;
import java.util.HashMap;

public class NvAndroidSoundPlayer {
	private static String 	TAG = "NvMediaPlayer";

	private static final boolean	m_verbose = true;

	private MediaPlayer 				mediaPlayer;
	private HashMap<String, String>		mPlayItemList;
	/**
	 * Key of the item being played, or null. The completion listener counts loops only while this
	 * is set.
	 */
	private String 						mCurrentPlayItemId;
	private int							mCurrentPlayLoopCount;
	
	public NvAndroidSoundPlayer(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(mCompletionListener);
		mediaPlayer.setOnErrorListener(mErrorListener);
		mediaPlayer.reset();

		mPlayItemList = new HashMap<String, String>();
	}

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				if(mCurrentPlayItemId != null) {
					// The count is decremented before the test. With loopCount 3, playback
					// restarts at counts 2 and 1 and finishes at 0, giving three plays. A negative
					// count finishes after one play.
					mCurrentPlayLoopCount--;
					if(mCurrentPlayLoopCount > 0){
						if(m_verbose)Log.d(TAG, "loop "+mCurrentPlayLoopCount);
						mediaPlayer.start();
					}
					else {
						if(m_verbose)Log.d(TAG, "play done");
						nativeSoundPlayDone(mCurrentPlayItemId);
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				}
			} catch(Exception e) {
				ErrorReporter2.report(e);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG,"MediaPlayer error: "+what+";"+extra);
			// Returning true marks the error as handled, so MediaPlayer does not call the
			// completion listener for it.
			return true;
		}
	};


	public void release(){
		if(this.mediaPlayer != null){
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}

	public void soundLoaded(String att, String namekey){
		// Null arguments are ignored, and a repeated namekey replaces its earlier path. Clearing
		// the current item stops a later completion from reporting it.
		if(att != null && namekey != null){
			if(m_verbose)Log.d(TAG, "soundLoaded "+att);
			mPlayItemList.put(namekey,att);
			mCurrentPlayItemId = null;
			mCurrentPlayLoopCount = -1;
		}
	}

	public void soundPlay(String playKey, int loopCount){
		if(playKey == null){
			return;
		}
		String playPath = mPlayItemList.get(playKey);
		if(playPath == null){
			Log.e(TAG, "current file path is null");
			return;
		}
		// The item being interrupted is reported done before playback switches.
		if(mediaPlayer.isPlaying()){
			Log.e(TAG, "Stop it before play");
			nativeSoundPlayDone(mCurrentPlayItemId);
		}
		try{
			// reset returns the player to idle so setDataSource is allowed. prepare is synchronous
			// and must succeed before start.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playPath);
			mediaPlayer.prepare();
		}catch(IOException e) {
			// The current item is cleared so that completions are ignored.
			mCurrentPlayItemId = null;
			Log.e(TAG, "IOException:"+e.toString());
			ErrorReporter2.report(e);
			return;
		} catch (IllegalStateException e) {
			mCurrentPlayItemId = null;
			Log.e(TAG, "IllegalStateException:"+e.toString());
			ErrorReporter2.report(e);
			return;
		}

		// Zero means the player loops by itself instead of counting down.
		if(loopCount == 0){
			mediaPlayer.setLooping(true);
		}
		mCurrentPlayLoopCount = loopCount;
		mCurrentPlayItemId = playKey;

		mediaPlayer.start();
	}

	/**
	 * Only a playing sound is stopped; a paused one stays paused, and no done callback is sent.
	 */
	public void soundStop(){
		if(mediaPlayer.isPlaying()){
			if(m_verbose)Log.d(TAG, "Playing when soundStop");
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}

	public void soundPause(){
		if(mediaPlayer.isPlaying()){
			if(m_verbose)Log.d(TAG, "Playing when soundPause");
			mediaPlayer.pause();
		}
	}

	public void soundResume(){
		// Calls start with no state check; after soundPause it resumes from the paused position.
		mediaPlayer.start();
	}

	/**
	 * Forgets the mapping and stops tracking the item if it is current, but playback itself is not
	 * stopped.
	 */
	public void soundUnload(String playKey){
		if(m_verbose)Log.d(TAG, "unload the sound file!");
		mPlayItemList.remove(playKey);
		if(mCurrentPlayItemId != null && mCurrentPlayItemId.equals(playKey))
			mCurrentPlayItemId = null;
	}

	/**
	 * Native callback that receives the key of a play run that has finished or been interrupted.
	 */
	private native static void nativeSoundPlayDone(String item);
}
