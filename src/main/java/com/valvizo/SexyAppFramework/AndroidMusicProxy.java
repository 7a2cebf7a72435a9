/*
 * Plays one music track at a time from the app's assets through a single AndroidMediaPlayer, and
 * reports completion and errors back to native code through the context handle passed to
 * Music_Startup. A track is chosen by asset file name plus a byte offset and length, reloaded
 * through reset and Prepare, and prepared asynchronously. A play request that arrives during
 * preparation only sets mbPlayWhenReady, and onPrepared later seeks to mSuspendedPlaybackPosition
 * and starts. Music_PlayCurrentStream and onPrepared lock on this object around that flag. After
 * an error, the next stream change rebuilds the player.
 */
package com.valvizo.SexyAppFramework;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class AndroidMusicProxy
	implements MediaPlayer.OnCompletionListener,
				MediaPlayer.OnErrorListener,
				MediaPlayer.OnSeekCompleteListener,
				MediaPlayer.OnPreparedListener
{
	private AndroidMediaPlayer mMusicPlayer = null;
	/**
	 * Opaque handle from Music_Startup, passed unchanged to both native callbacks.
	 */
	private long mNativeContext = 0;
	/**
	 * Stays -1 in this class, and Music_IsStreamPlaying treats -1 as matching any stream.
	 */
	private int mCurrentMusicId = -1;
	private String mCurrentMusicFilename;
	private int mFileOffset, mFileLength;
	private boolean mbLoopMusicPlayer = false;
	private boolean mbPlayWhenReady = false;
	private boolean mbCriticalError = false;
	/**
	 * Position in milliseconds, as returned by getCurrentPosition, at which ResumeMusic seeks
	 * before starting.
	 */
	private int mSuspendedPlaybackPosition = 0;

	public boolean Music_Startup(long InNativeContext)
	{
		mSuspendedPlaybackPosition= 0;
		mNativeContext = InNativeContext;
		CreateMediaPlayer();
		return true;
	}
	
	public void Music_Shutdown()
	{
		if(mMusicPlayer != null)
		{
			if(mMusicPlayer.isPlaying())
				mMusicPlayer.stop();
			DestroyMediaPlayer();
		}
	}

	/**
	 * Disabling saves the position only if music is playing and then frees the player; re-enabling
	 * rebuilds it and, if a track was set, prepares it again and flags it to resume from the saved
	 * position once prepared.
	 */
	private void Music_Enable(boolean bShouldEnable)
	{
		if(bShouldEnable)
		{
			CreateMediaPlayer();
			if(mCurrentMusicFilename != null)
			{
				Prepare();
				mbPlayWhenReady = true;
			}
		}
		else
		{
			SuspendMusic();
			DestroyMediaPlayer();
		}
	}
	
	private void ResumeMusic()
	{
   		mMusicPlayer.seekTo(mSuspendedPlaybackPosition);
   		mMusicPlayer.start();
	}
	
	/**
	 * A paused or stopped track saves 0, so after disable and re-enable it restarts from the
	 * beginning rather than where it was paused.
	 */
	private void SuspendMusic()
	{
		if(mMusicPlayer != null && mMusicPlayer.isPlaying())
			mSuspendedPlaybackPosition = mMusicPlayer.getCurrentPosition();
		else
			mSuspendedPlaybackPosition = 0;
	}
	
	private boolean Music_SetCurrentMusicStream(String InFilename, int InOffset, int InLength)
	{
		// A player that reported an error, or none at all, is replaced before use; this also lets
		// the stream be set before Music_Startup has created a player.
		if(mbCriticalError || mMusicPlayer == null)
		{
			mbCriticalError = false;
			CreateMediaPlayer();
		}

		mSuspendedPlaybackPosition = 0;

		// Stopping sets the state to Stopped, which makes CanPlay false, so the rewind path below
		// is reached only when the player was not playing, for example Prepared, Paused or
		// Completed.
		if (mMusicPlayer.isPlaying())
		{
			mMusicPlayer.stop();
		}

		// Same file, offset and length rewinds a player that can play instead of reloading. A null
		// InFilename always takes the reload path.
		if (mCurrentMusicFilename != null && mCurrentMusicFilename.equals(InFilename) && mFileOffset == InOffset && mFileLength == InLength && CanPlay())
		{
			mMusicPlayer.seekTo(0);
		}
		else
		{
			// reset returns the player to Idle, which setDataSource needs before a new source can
			// be loaded.
			mMusicPlayer.reset();
			mCurrentMusicFilename = InFilename;
			mFileOffset = InOffset;
			mFileLength = InLength;
			Prepare();
		}
		
		return true;
	}
	
	private void Music_SetLooping(boolean bDoLooping)
	{
		mbLoopMusicPlayer = bDoLooping;
		if(mMusicPlayer != null)
		{
			mMusicPlayer.setLooping(bDoLooping);
		}
	}
	
	/**
	 * With no player the position is only stored for the next ResumeMusic, but
	 * Music_SetCurrentMusicStream overwrites it with 0.
	 */
	private void Music_SetCurrentStreamPosition(int InNewPosition)
	{
		if(mMusicPlayer != null)
			mMusicPlayer.seekTo(InNewPosition);
		else
			mSuspendedPlaybackPosition= InNewPosition;

	}
	
	/**
	 * Synchronized with onPrepared so that setting mbPlayWhenReady cannot interleave with the
	 * prepare completing. Requests in Idle, Initialized or Stopped state, or while music is
	 * disabled, are ignored.
	 */
	private boolean Music_PlayCurrentStream()
	{
		synchronized(this)
		{
			if(mMusicPlayer == null)
				return true;
			int currentState = mMusicPlayer.GetPlayerState();
			if(currentState != AndroidMediaPlayer.State_Started)
			{
				if(CanPlay())
				{
					mMusicPlayer.start();
				}				
				else if(currentState == AndroidMediaPlayer.State_Preparing)
				{
					// start as soon as the asynchronous prepare finishes
					mbPlayWhenReady = true;	
				}
			}
			return true;
		}
	}
	
	/**
	 * Started is excluded, so Music_PlayCurrentStream never calls start twice on a running player.
	 */
	boolean CanPlay()
	{
		if(mMusicPlayer != null)
		{
			int currentState = mMusicPlayer.GetPlayerState();
			switch(currentState)
			{
			case AndroidMediaPlayer.State_Prepared:
			case AndroidMediaPlayer.State_Paused:
			case AndroidMediaPlayer.State_Completed:
				//if we're prepared, or fully paused, or finished playing, we can play
				return true;
			}
		}
		return false;
	}
	
	private void Music_PauseCurrentStream()
	{
		if (mMusicPlayer != null && mMusicPlayer.isPlaying())
		{
			mMusicPlayer.pause();
		}
	}
	
	private void Music_ResumeCurrentStream()
	{
		if (mMusicPlayer != null && !mMusicPlayer.isPlaying())
		{
			mMusicPlayer.start();
		}
	}
	
	private void Music_StopCurrentStream()
	{
		if (mMusicPlayer != null && mMusicPlayer.isPlaying())
		{
			mMusicPlayer.stop();
		}
	}
	
	/**
	 * Example: with mCurrentMusicId at -1, asking about id 5 returns false, while asking about -1
	 * reports whether the player is playing.
	 */
	private boolean Music_IsStreamPlaying(int InMusicId)
	{
		if (InMusicId != -1 && InMusicId != mCurrentMusicId)
		{
			return false;
		}
		if (mMusicPlayer == null)
		{
			return false;
		}
		return mMusicPlayer.isPlaying();
	}

	private void Music_SetDeviceVolume(float InLeftVolume, float InRightVolume)
	{
		if(mMusicPlayer != null)
		{
			mMusicPlayer.setVolume(InLeftVolume, InRightVolume);
		}	
	}
	
	/**
	 * Any existing player is destroyed first, so only one exists; looping is reapplied because the
	 * new player does not carry over the old player's setting.
	 */
	private void CreateMediaPlayer()
	{
		DestroyMediaPlayer();
		mMusicPlayer = new AndroidMediaPlayer();
		mMusicPlayer.setOnCompletionListener(this);
		mMusicPlayer.setOnErrorListener(this);
		mMusicPlayer.setOnSeekCompleteListener(this);
		mMusicPlayer.setOnPreparedListener(this);
		mMusicPlayer.setLooping(mbLoopMusicPlayer);
	}
	
	/**
	 * With no player this only clears the field; reset comes before release, and the field is
	 * nulled so later calls see that no player exists.
	 */
	private void DestroyMediaPlayer()
	{
		if(mMusicPlayer != null)
		{
			mMusicPlayer.reset();
			mMusicPlayer.release();
		}
		mMusicPlayer = null;
	}
	
	/**
	 * Expects mMusicPlayer to be set, and reads the file name, offset and length stored by
	 * Music_SetCurrentMusicStream.
	 */
	void Prepare()
	{
		if(mMusicPlayer.GetPlayerState() == AndroidMediaPlayer.State_Preparing)
		{
			Log.e("Music", "Calling Prepare while another prepare is in progress!!");
		}
		
		AssetManager assetMgr = SexyAppFrameworkActivity.instance().getAssets();
		String assetName = AndroidAssetUtils.GetAssetNameFromFileName(mCurrentMusicFilename);
		try
		{
			AssetFileDescriptor afd = assetMgr.openFd(assetName);			
			// Example: an asset starting 4096 bytes into the package, with mFileOffset 100 and
			// mFileLength 5000, plays bytes 4196 through 9195.
			if(afd != null)
			{
				FileDescriptor fd = afd.getFileDescriptor();
				if(fd != null)
				{
					// Offset and length select a byte range inside the asset, which starts at the
					// descriptor's own offset in the package file.
					mMusicPlayer.setDataSource(fd, afd.getStartOffset() + mFileOffset, mFileLength);
				}				
				afd.close();
			}
		}
		catch (IOException e)
		{
			// Without a data source the player stays idle and play requests are ignored.
			Log.e("Music", e.toString());
			return;
		}
		
		mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The player is now Preparing; onPrepared runs when the asynchronous prepare finishes and
		// starts playback only if a play request was made meanwhile.
		mMusicPlayer.prepareAsync();
		
	}
	
    /**
     * The flag is cleared after ResumeMusic, inside the same lock, so a concurrent
     * Music_PlayCurrentStream cannot set it between the check and the start.
     */
    public void  onPrepared(MediaPlayer mp)
    {
    	synchronized(this)
    	{
    		if(mbPlayWhenReady)
    		{
    			ResumeMusic();
    			mbPlayWhenReady = false;
    		}
    	}
    }
    
    public void  onSeekComplete(MediaPlayer mp)
    {
    	synchronized(this)
    	{
    		if(mbPlayWhenReady)
    		{
    		}
    		
    	}
    }
    

    /**
     * Returning false makes the platform call onCompletion next, so native code receives an error
     * notification followed by a completion notification; the flag forces the player to be rebuilt
     * on the next stream change.
     */
    public boolean  onError(MediaPlayer mp, int what, int extra){
    	Log.e("Music", String.format("MediaPlayer error: %d reported!", what));
		NotifyMusicErrorCallback(mNativeContext, mCurrentMusicFilename, mCurrentMusicId, what);
		mbCriticalError = true;
		return false;
    }
    
    /**
     * Also runs after each error, because onError reports the error as unhandled.
     */
    public void onCompletion(MediaPlayer mp)
    {
    	NotifyMusicCompletedCallback(mNativeContext, mCurrentMusicFilename, mCurrentMusicId);
    }
    
    native void NotifyMusicCompletedCallback(long nativeContext, String filename, int musicId);
    native void NotifyMusicErrorCallback(long nativeContext, String filename, int musicId, int what);    
}
