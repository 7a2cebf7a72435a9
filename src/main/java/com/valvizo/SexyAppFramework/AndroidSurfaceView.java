package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. It is its own renderer: each frame is handed to the engine on the GL
 * thread. Touch and key events go to the UI event manager while the view has focus.
 */
public class AndroidSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	// Set once frames are drawn; AndroidGameApp.onActivityPause then waits for one more frame.
	public volatile boolean mbDrawingFrames = false;
	// The object AndroidGameApp.onActivityPause waits on; notified and cleared after a frame.
	public volatile Object mbNotifyOnDrawEventObject = null;

	private AndroidUIEventManager mUIEventManager;
	private int mGLVersion;
	private int mScreenWidth, mScreenHeight;
	private volatile boolean mbHasDrawnFirstFrame = false;
	private volatile boolean mbHasFocus = false;
	private volatile boolean mbPauseAfterNextFrame = false;

	private native void Native_onSurfaceCreated();
	private native void Native_onSurfaceChanged(int width, int height);
	private native void Native_onDrawFrame();

	// The screen size comes from SetScreenSizeInPixels, so the window manager is not kept.
	public AndroidSurfaceView(Context context, WindowManager windowManager, AndroidUIEventManager uiEventManager, int glVersion)
	{
		super(context);
		mUIEventManager = uiEventManager;
		mGLVersion = glVersion;
		// Key events reach the view once the keyboard is closed and the view takes focus back.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Chooses the EGL config by channel sizes, then starts rendering.
	 */
	public void init(int red, int green, int blue, int alpha, int depth, int stencil)
	{
		setEGLContextClientVersion(mGLVersion);
		setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
		setRenderer(this);
	}

	public void SetScreenSizeInPixels(int width, int height)
	{
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void Graphics_GetScreenSizeInPixels(int[] outSize)
	{
		outSize[0] = mScreenWidth;
		outSize[1] = mScreenHeight;
	}

	public void SetFocusState(boolean bHasFocus)
	{
		mbHasFocus = bHasFocus;
	}

	public boolean HasDrawnFirstFrame()
	{
		return mbHasDrawnFirstFrame;
	}

	/**
	 * AndroidGameApp.onActivityPause waits for one more frame after this call, so while frames
	 * are drawn the renderer stops itself after that frame instead of being paused here.
	 */
	@Override
	public void onPause()
	{
		if (mbDrawingFrames)
			mbPauseAfterNextFrame = true;
		else
			super.onPause();
	}

	@Override
	public void onResume()
	{
		mbPauseAfterNextFrame = false;
		super.onResume();
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Native_onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		SetScreenSizeInPixels(width, height);
		Native_onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		Native_onDrawFrame();
		mbHasDrawnFirstFrame = true;
		mbDrawingFrames = true;
		Object waiter = mbNotifyOnDrawEventObject;
		if (waiter != null)
		{
			// The waiter holds the lock until it waits, so this notify cannot come too early.
			synchronized (waiter)
			{
				waiter.notify();
			}
			mbNotifyOnDrawEventObject = null;
			if (mbPauseAfterNextFrame)
			{
				mbPauseAfterNextFrame = false;
				setRenderMode(RENDERMODE_WHEN_DIRTY);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mbHasFocus && mUIEventManager.HandleTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return (mbHasFocus && mUIEventManager.HandleKeyEvent(event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return (mbHasFocus && mUIEventManager.HandleKeyEvent(event)) || super.onKeyUp(keyCode, event);
	}
}
