/*
 * Wraps the platform MediaPlayer so that callers can read its lifecycle state, which the base
 * class does not expose. Each overridden control call runs the base method first and then records
 * the matching state, so a call that throws leaves the old state in place. All four platform
 * callbacks reach a single inner proxy, which updates the wrapper's state and then forwards the
 * event to whatever listener the caller set. The overridden listener setters therefore only store
 * listeners in the proxy and never replace the proxy's registration with the base player.
 */
package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class AndroidMediaPlayer extends MediaPlayer
{
	/**
	 * Registered once with the base player for all four events; the owner's handler runs before
	 * the forwarded listener, so a caller's callback already sees the updated state, and a
	 * listener that is null is skipped.
	 */
	class MediaListenerProxy
		implements MediaPlayer.OnPreparedListener,
				MediaPlayer.OnErrorListener,
				MediaPlayer.OnSeekCompleteListener,
				MediaPlayer.OnCompletionListener
	{

		AndroidMediaPlayer mParent;
        public OnPreparedListener mOnPreparedListener;
        public OnErrorListener mOnErrorListener;
        public OnSeekCompleteListener mOnSeekCompleteListener;
        public OnCompletionListener mOnCompletionListener;
		
		public MediaListenerProxy(AndroidMediaPlayer InParent)
		{
			mParent = InParent;
		}
		
		public void  onPrepared(MediaPlayer mp)
        {
			mParent.HandleOnPrepared((AndroidMediaPlayer)mp);
        	if(mOnPreparedListener != null)
        		mOnPreparedListener.onPrepared(mp);
        }
		
        public boolean  onError(MediaPlayer mp, int what, int extra)
        {
        	mParent.HandleOnError((AndroidMediaPlayer)mp, what, extra);
        	if(mOnErrorListener != null)
        		mOnErrorListener.onError(mp, what, extra);
            // Whatever the forwarded listener returns is discarded, so the platform always treats
            // the error as unhandled and goes on to call onCompletion.
            return false;
        }
        
        public void onCompletion(MediaPlayer mp)
        {
        	mParent.HandleOnCompletion((AndroidMediaPlayer)mp);
        	if(mOnCompletionListener != null)
        		mOnCompletionListener.onCompletion(mp);
        }

        public void  onSeekComplete(MediaPlayer mp)
        {
        	mParent.HandleOnSeekComplete((AndroidMediaPlayer)mp);
        	if(mOnSeekCompleteListener != null)
        		mOnSeekCompleteListener.onSeekComplete(mp);
        }
	}
	
	/**
	 * Field initializers run after super() and before these lines, so mListenerProxy already
	 * exists here; the calls go through super because this class's own setters only store
	 * listeners in the proxy.
	 */
	AndroidMediaPlayer()
	{
		super();
		super.setOnPreparedListener(mListenerProxy);		
		super.setOnErrorListener(mListenerProxy);
		super.setOnSeekCompleteListener(mListenerProxy);
		super.setOnCompletionListener(mListenerProxy);
	}
	
	/**
	 * Lifecycle codes held in mPlayerState; -1 marks a player that is new or released, and
	 * State_Completed and State_End are not assigned anywhere in this class.
	 */
	static final int State_Idle = 0;
	static final int State_Unknown = -1;
	static final int State_Preparing = 1;
	static final int State_Initialized = 2;
	static final int State_Prepared = 3;
	static final int State_Started = 4;
	static final int State_Stopped = 5;
	static final int State_Paused = 6;
	static final int State_Completed = 7;
	static final int State_End = 8;

	/**
	 * Starts as State_Unknown. release() also resets it to State_Unknown.
	 */
	int mPlayerState = State_Unknown;
	
	/**
	 * Set by seekTo after the base call returns and cleared by the seek-complete callback, so it
	 * reads true only while a seek is outstanding.
	 */
	boolean mbIsSeeking = false;
	
	MediaListenerProxy mListenerProxy = new MediaListenerProxy(this);
	
	public final int GetPlayerState()
	{
		return mPlayerState;
	}
	
	@Override
	public void start()
	{
		super.start();
		mPlayerState = State_Started;
	}

	@Override
	public void stop()
	{
		super.stop();
		mPlayerState = State_Stopped;
	}

	@Override
	public void pause()
	{
		super.pause();
		mPlayerState = State_Paused;
	}

	@Override
	public void prepare()
			throws IllegalStateException, IOException
	{
		super.prepare();
		mPlayerState = State_Prepared;
	}
	
	@Override
	public void prepareAsync()
	{
		super.prepareAsync();
		// The state stays Preparing until the prepared callback moves it to Prepared in
		// HandleOnPrepared.
		mPlayerState = State_Preparing;
	}	

	
	@Override
	public void reset()
	{
		super.reset();
		mPlayerState = State_Idle;
	}

	@Override
	public void release()
	{
		super.release();
		mPlayerState = State_Unknown;
	}
		
	@Override
	public void setDataSource(FileDescriptor fd)
			throws IOException, IllegalArgumentException, IllegalStateException
	{
		super.setDataSource(fd);
		// Each setDataSource overload records Initialized only when the base call returns without
		// throwing.
		mPlayerState = State_Initialized;
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException
	{
		super.setDataSource(fd, offset, length);
		mPlayerState = State_Initialized;		
	}	
	
	@Override
	public void setDataSource(String path)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException
	{
		super.setDataSource(path);
		mPlayerState = State_Initialized;		
	}


	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException
	{
		super.setDataSource(context, uri);
		mPlayerState = State_Initialized;
	}
	
	/**
	 * Overlapping seeks are only logged, not blocked. mbIsSeeking is set once the base call has
	 * accepted the seek and is cleared by the seek-complete callback.
	 */
	@Override
	public void seekTo(int iNewPosition)
	{
		if(mbIsSeeking)
		{
			Log.w("Music", "Seeking while another seek is in progress!!");
		}
		
		super.seekTo(iNewPosition);
		mbIsSeeking = true;
	}
	
	/**
	 * The four setters replace any listener stored earlier; passing null stops forwarding, but the
	 * proxy keeps tracking state.
	 */
	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mListenerProxy.mOnPreparedListener = listener;
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener)
	{
		mListenerProxy.mOnErrorListener = listener;
	}
	
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mListenerProxy.mOnSeekCompleteListener = listener;
	}
	
	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mListenerProxy.mOnCompletionListener = listener;
	}
	
	/**
	 * Only warns when no asynchronous prepare was recorded, and still marks the player Prepared,
	 * so a synchronous prepare() followed by this callback ends in the same state.
	 */
	private void HandleOnPrepared(AndroidMediaPlayer mp)
	{
		if(mPlayerState != State_Preparing)
		{
			Log.w("Music", "Got a prepare-complete callback while not preparing!");
		}
		mp.mPlayerState = State_Prepared;
	}
	
	private void HandleOnError(AndroidMediaPlayer mp, int what, int extra)
	{
	}
	
	/**
	 * Clears the flag even when no seek was recorded, so one completed seek ends the
	 * outstanding-seek warning for all earlier overlapping seeks.
	 */
	private void HandleOnSeekComplete(AndroidMediaPlayer mp)
	{
		if(!mbIsSeeking)
		{
			Log.w("Music", "Got a seek-complete callback while not seeking!");
		}
		mbIsSeeking = false;
	}
	
	public void HandleOnCompletion(AndroidMediaPlayer mp)
	{
	}
}
