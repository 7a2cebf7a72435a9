/*
 * Plays audio that native code produces through a streaming AudioTrack, pulling PCM data on
 * demand. Sound_Startup stores the native context handle that every callback passes back.
 * Sound_Enable sizes the buffers and starts the track. Each Sound_NotifyAudioAvailable then
 * fetches whole chunks through FetchAudioDataCallback, skipping ahead when too much has queued,
 * and Sound_Disable releases the track. Every reset path goes through FlushAudioTrack's single
 * pause-flush-play step.
 */
package com.valvizo.SexyAppFramework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AndroidAudioProxy
{
	public long mNativeSoundManagerContext;	
	private byte[] mAudioBuffer;
	public int mBufferSize;
	private int mFrameSize;
	private int mAudioFetchSize;
	private int mAudioSkipAheadThreshold;
	
	public AudioTrack mTrack;
	
	public int mSampleRate;
	public int mNumChannels;
	public int mBitsPerSample;
	public int mNativeSampleRate;
	
	private boolean Sound_Startup(long InNativeSoundManagerContext)
	{
	    mNativeSoundManagerContext = InNativeSoundManagerContext;
	    return true;
	}
	
	private void  Sound_Shutdown()
	{
	}
	
	// Called from native code
	private boolean Sound_Enable(int InSampleRate, int InNumChannels, int InBitsPerSample)
	{		
		mSampleRate = InSampleRate;
		mNumChannels = InNumChannels;
		mBitsPerSample = InBitsPerSample;
		// Bytes per frame: 16-bit stereo gives 4 and 8-bit mono gives 1. Only 8 or 16 bits and 1
		// or 2 channels pass the checks below, so the later division never sees 0.
		mFrameSize = (mBitsPerSample * mNumChannels) / 8;

		// Lets init our audio track...
		int iSampleType = GetSampleType();
		if (iSampleType == AudioFormat.ENCODING_INVALID)
		{
			return false;
		}
		
		int iChannelFormat = GetChannelFormat();
		if (iChannelFormat == AudioFormat.CHANNEL_INVALID)
		{
			return false;
		}
			
		mNativeSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
		
		mBufferSize = AudioTrack.getMinBufferSize(mSampleRate, iChannelFormat, iSampleType);
		// The size is floored at 4096 bytes. For 16-bit stereo that gives a fetch size of 4096/4 =
		// 1024 frames and a skip threshold of 1536.
		if ( mBufferSize < 4096 )
		{
			mBufferSize = 4096;
		}

		// Find out how many 'frames' we want to request from native audio
		mAudioFetchSize = mBufferSize / mFrameSize;
		
		// How many unread frames do we need to have before we skip over them to prevent too much built up audio?
		mAudioSkipAheadThreshold = (mAudioFetchSize * 3) / 2;
		
		mAudioBuffer = new byte[mBufferSize];
			
		// The track's buffer holds two fetch chunks before write blocks.
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, iChannelFormat, iSampleType, mBufferSize * 2,   AudioTrack.MODE_STREAM);
			
		// Start playing now.
		mTrack.play(); 
		
		FlushAudioTrack();
		return mTrack != null;
	}
		
	// Called from native code
	private void Sound_Disable()
	{
		if ( mTrack != null )
		{	
			mTrack.stop();
			FlushAudioTrack();
			mTrack.release();
			mTrack = null;
		}
		
	}
	
	// Called from native code
	private void Sound_NotifyAudioAvailable(int numFramesAvailable)
	{
		// With a fetch size of 1024 and a threshold of 1536, 3000 available frames skip 1464 and
		// write one 1024-frame chunk, leaving 512 for the next notify. Fewer than 1024 available
		// frames write nothing.
		if ( numFramesAvailable >= mAudioFetchSize )
		{
			if (numFramesAvailable > mAudioSkipAheadThreshold)
			{
				int numFramesToSkip = numFramesAvailable - mAudioSkipAheadThreshold;
				Log.w("AUDIODEBUG", String.format("Skipping ahead in audio stream by %d frames", numFramesToSkip));
				SkipAudioDataCallback(mNativeSoundManagerContext, numFramesToSkip);
				numFramesAvailable -= numFramesToSkip;
			}
			
			// Feed the track in chunks of mAudioFetchSize frames
			while ( numFramesAvailable >= mAudioFetchSize )
			{
				int iNumFramesRead = FetchAudioDataCallback(mNativeSoundManagerContext,	mAudioBuffer, mAudioFetchSize);
				
				if ( iNumFramesRead >= 0 )
				{
					// A negative read writes nothing, yet the counter below still drops by a full
					// chunk.
					int iWriteResult = mTrack.write(mAudioBuffer, 0, mFrameSize * iNumFramesRead);
					if (iWriteResult < 0)
					{
						Log.e("AUDIOERROR", String.format("FAILED TO WRITE - %s State: %d - Got bad write result: %d - Tried to write %d bytes", mTrack.toString(), mTrack.getState(), iWriteResult, mFrameSize * iNumFramesRead));					
						
						// Just flush the track and start over.
						mTrack.stop();
						// FlushAudioTrack calls play again, so the track restarts after this stop.
						FlushAudioTrack();
					}
				}
								
				numFramesAvailable -= mAudioFetchSize;
			}
		}
	}
	
	// Called from native code
	private int Sound_GetAudioFetchSize()
	{
		return mAudioFetchSize;
	}
	
	private void Sound_FlushAudioTrack()
	{
		Log.w("AUDIODEBUG", "Calling FlushAudioTrack!!");
		FlushAudioTrack();
	}
	
	public final native int FetchAudioDataCallback(long nativeSoundManagerContext, byte audioBuffer[], int numFramesToFetch);
	public final native int SkipAudioDataCallback(long nativeSoundManagerContext, int numFramesToSkip);
	
	int GetChannelFormat()
	{
	    return (mNumChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : (mNumChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_INVALID;
	}

	int GetSampleType()
	{
		return (mBitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : (mBitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_INVALID;
	}
	
	private void FlushAudioTrack() 
	{
	    if (mTrack != null)
	    {
	    	// flush discards data only while the track is paused or stopped, hence the pause
	    	// first; play then resumes output.
	    	synchronized(this)
	    	{
	    		mTrack.pause();
	    		mTrack.flush();
	    		mTrack.play();
	    	}
	    }
	}
	
	private void ResetAudioTrack()
	{
	    FlushAudioTrack();
	}
	
}
