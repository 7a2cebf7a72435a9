/*
 * Runs the game inside one Android activity. onCreate loads the native library, preferring a copy
 * in the app's files folder over the bundled one. It then builds the GL surface view, the UI event
 * manager and the AndroidGameApp, and lays the surface out with a small off-screen SexyEditText.
 * Lifecycle callbacks and activity results are passed on to the game app, and results also go to
 * registered listeners. Keyboard open and close requests travel as messages to a Handler made in
 * onCreate. Static fields hold splash, progress bar, channel and push settings, filled by static
 * setters and read by static getters, plus the last constructed instance.
 */
package com.valvizo.SexyAppFramework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SexyAppFrameworkActivity extends Activity {

	private AndroidGameApp mGameApp;
	private AndroidSurfaceView mGLView;
	private AndroidUIEventManager mUIEventManager;
	private SexyEditText mSexyEditText;
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private Handler mIMEKeyboardHandler;
	private SexyTextWatcher mSexyTextWatcher = null;
	/**
	 * Set by the constructor and cleared in onDestroy, so instance() returns null before the
	 * activity exists and after it is destroyed.
	 */
	private static SexyAppFrameworkActivity sTheActivity = null;
	/**
	 * Walked in registration order by onActivityResult. Duplicates are kept, and remove drops one
	 * occurrence per call.
	 */
	private List<OnActivityResultListener> mActivityResultListeners = null;

	static boolean DEBUG = true;

	/**
	 * Appended to the internal files folder path to form the path of a downloaded native library.
	 * onCreate loads that file instead of the bundled library whenever it exists.
	 */
	public final static String Cache_Lib_Dir = "/libsrc.so";

	// Support for AndroidSplashScreen
	private AndroidSplashScreen mSplashScreen = null;
	/**
	 * Filled by AddSplashScreenImage. GetBestFitSplashImage sorts this list in place, so insertion
	 * order is not kept.
	 */
	private static ArrayList<AndroidSplashScreen.SplashImage> mSplashScreenImages = null;
	private static int mSplashScreenBackgroudColor = 0xff000000;
	private static int mTelecomChannelID = 41000002;
	private static String mChinaMobileMMChannelID = "";
	private static boolean mEnablePNS = true;
	
	private static ArrayList<AndroidSplashScreen.SplashImage> mFirstSplashScreenImage = null;
	private static AndroidSplashScreen.SplashImage mProgressBarImage = null;
	private static AndroidSplashScreen.SplashImage mProgressBarBgImage = null;
	

	/**
	 * The most recently constructed activity replaces any earlier one as the static instance.
	 */
	public SexyAppFrameworkActivity(){
		sTheActivity = this;
		mActivityResultListeners = new ArrayList<OnActivityResultListener>();
	}

	public AndroidUIEventManager getUIEventMgr() {
		return mUIEventManager;
	}
	
	public AndroidGameApp getGameApp() {
		return mGameApp;
	}
	
	public AndroidSurfaceView getSurfaceView(){
		return mGLView;
	}
	
	public static SexyAppFrameworkActivity instance(){
		return sTheActivity;
	}
	
	public interface OnActivityResultListener {  
	    void onActivityResult(int request, int result, Intent data);  
	}

	public void addOnActivityResultListener(OnActivityResultListener listener){
		mActivityResultListeners.add(listener);
	}
	
	public void removeOnActivityResultListener(
			OnActivityResultListener listener) {
		mActivityResultListeners.remove(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DEBUG)	Log.i("Activity", "onActivityResult.");
		super.onActivityResult(requestCode, resultCode, data);
		// Every listener sees each result before the game app does.
		for (OnActivityResultListener listener : mActivityResultListeners) { 
			listener.onActivityResult(requestCode, resultCode, data);  
		}
		// The game app gets all results except those carrying request code 9216358.
		if(mGameApp!=null && requestCode != 9216358)
			mGameApp.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 添加全局启动图片
	 */
	public void AddSplashScreen()
	{		
		// Returns early when no splash image was registered, so no view is added.
		if (mSplashScreenImages == null || mSplashScreenImages.isEmpty())
		{
			Log.e("SexyAppFramework","No splash screen specified for app. Add a call AddSplashScreenImage in your source wrapper to enable a splash screen.");
			return;
		}
		
		// The view is attached on the UI thread, and the null check inside run stops repeated
		// calls from stacking more than one splash view.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mSplashScreen == null)
				{
					mSplashScreen = new AndroidSplashScreen(getApplicationContext());
					ViewGroup.LayoutParams	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																			ViewGroup.LayoutParams.WRAP_CONTENT);
					addContentView(mSplashScreen, lp);
				}
			}
		});
	}
	
	/**
	 * 移除全局启动图片
	 */
	public void RemoveSplashScreen()
	{		
		// The outer check avoids posting needless work. The inner check runs on the UI thread
		// where mSplashScreen changes, so a removal already done by an earlier posted run is not
		// repeated.
		if (SplashScreenShowing())
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (SplashScreenShowing())
					{
						ViewGroup vg = (ViewGroup)mSplashScreen.getParent();
						vg.removeView(mSplashScreen);
						mSplashScreen = null;
					}					
				}
			});
		}
	}
	
	/**
	 * 获得启动图片显示状态
	 */
	public boolean SplashScreenShowing()
	{
		return mSplashScreen != null;
	}
	
	public void InitIMEKeyboardHandler() {
		// A Handler built with no looper binds to the calling thread's looper, here the UI thread
		// from onCreate, so keyboard work runs there whichever thread sends the message.
		mIMEKeyboardHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD:
					// Nothing happens unless the edit text exists and actually takes focus.
					if (mSexyEditText != null && mSexyEditText.requestFocus()) {
						if (mSexyTextWatcher == null)
							mSexyTextWatcher = new SexyTextWatcher(mGameApp);
						// The watcher is detached while the field is cleared and refilled with the
						// game's current text, so those two edits do not fire it, and it is then
						// attached again.
						mSexyEditText
								.removeTextChangedListener(mSexyTextWatcher);
						mSexyEditText.setText("");
						mSexyEditText.append(mGameApp.getEditText());
						mSexyEditText.addTextChangedListener(mSexyTextWatcher);
						InputMethodManager imm = (InputMethodManager) mGLView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mSexyEditText, 0);
						Log.v("SexyAppFrameworkActivity", "openIMEKeyboard");
					}
					break;
				case HANDLER_CLOSE_IME_KEYBOARD:
					if (mSexyEditText != null) {
						// Text forwarding stops before the keyboard is hidden, and focus goes back
						// to the GL view.
						mSexyEditText.removeTextChangedListener(mSexyTextWatcher);
						InputMethodManager imm = (InputMethodManager) mGLView
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mSexyEditText.getWindowToken(), 0);
						mGLView.requestFocus();
						Log.v("SexyAppFrameworkActivity", "closeIMEKeyboard");
					}
					break;
				}
			}
		};
	}

	public void InitUncaughtExceptionHandler() 
	{
		// The handler that was in place before, which ends the process, still runs after the report.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
        {
            @Override
            public void uncaughtException(Thread t, Throwable e) 
            {
            	e.printStackTrace();
                
            	Log.e("handller", "uncaughtException");
                
            	// The exception text is reported through handleNativeCrash before the earlier
            	// handler gets the same thread and throwable.
            	handleNativeCrash(e.toString());
            	if (previousHandler != null)
            		previousHandler.uncaughtException(t, e);
            }
            
        });
	}
	
	public void openIMEKeyboard() {
		// Only posts a message, so InitIMEKeyboardHandler must already have run. The keyboard
		// itself is opened later on the handler's thread.
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		mIMEKeyboardHandler.sendMessage(msg);
	}
	
	public void closeIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		mIMEKeyboardHandler.sendMessage(msg);
	}
	
	public void handleNativeCrash(String errorMsg)
	{
		Log.e("handller", "handller");
		
		// Sends the message through ErrorLogSender, then prints a fresh stack trace marking where
		// this method was called.
		ErrorLogSender errSender = new ErrorLogSender();
		errSender.SendErroLog(errorMsg);
		
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	if(DEBUG){
			Log.i("Activity", "onCreate.");
		}
        super.onCreate(savedInstanceState);

        // Prefer a downloaded library in the user data folder over the bundled one
        if (!NeedLoadBundledLib()) {
	        // The downloaded library is loaded before any view or game object is built.
	        final String downloadSOPath = GetUserDataFolder() + Cache_Lib_Dir;
	    	System.load(downloadSOPath);
        } else {
	    	System.loadLibrary("Src");
        }

        // Get an OpenGL ES 2.0 capable context.
        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // Version 2 is chosen when the device reports GLES 0x20000 or more (major 2 in the high 16
        // bits) or the build fingerprint begins with "generic". Otherwise 1 is passed to the
        // surface view.
        boolean bGLES2Supported =
            (info.reqGlEsVersion >= 0x20000) 
            || (Build.FINGERPRINT.startsWith("generic"));
        int glVersion = bGLES2Supported?2:1;
        
        // Create our Preview view and set it as the content of our Activity.
        mUIEventManager = new AndroidUIEventManager();
        mGLView = new AndroidSurfaceView(getApplicationContext(), this.getWindowManager(), mUIEventManager, glVersion);
        mGameApp = new AndroidGameApp(this,mGLView, mUIEventManager);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
		// The screen size is given to the view before init.
		mGLView.SetScreenSizeInPixels(display.getWidth(), display.getHeight());
        mGLView.init(5, 6, 5, 0, 0, 0);

		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layout_params);
		// Small off-screen edit text that receives soft keyboard input
		RelativeLayout.LayoutParams edittext_layout_params = new RelativeLayout.LayoutParams(
				20, 30);
		// A 20 by 30 pixel field with a left margin of -50 ends 30 pixels left of the layout edge.
		// It stays off-screen while still able to hold focus and keyboard input.
		edittext_layout_params.leftMargin = -50;
		edittext_layout_params.topMargin = 100;
		mSexyEditText = new SexyEditText(this);
		mSexyEditText.setSexyAppFrameworkActivity(this);
		mSexyEditText.setSingleLine();
		mSexyEditText.setLayoutParams(edittext_layout_params);
		// The GL view is added first, so the edit text is drawn above it.
		layout.addView(mGLView);
		layout.addView(mSexyEditText);
		this.setContentView(layout);
		// The keyboard handler, crash handler and splash screen are all set up before the game app
		// is told the activity was created.
		InitIMEKeyboardHandler();
		InitUncaughtExceptionHandler();
		
		AddSplashScreen();
		
		mGameApp.onActivityCreate(savedInstanceState, getIntent());
		
		TalkingDataGA.onResume(this);
    }

	@Override
	public void onStart(){
		if(DEBUG) Log.i("Activity", "onStart.");
		super.onStart();
		// A launch URI is handed to the game once. Clearing it on the intent keeps later starts
		// from sending the same URL again.
		Uri data = getIntent().getData();
		if(data!=null){
			mGameApp.setStartUrl(data.toString());
			getIntent().setData(null);
		}
		mGameApp.onActivityStart();
	}
	
	@Override
	public void onRestart(){
		if(DEBUG) Log.i("Activity", "onRestart.");
		super.onRestart();
		if(mGameApp!=null)
		mGameApp.onActivityRestart();
	}
	
	@Override
    public void onResume() 
	{
		if(DEBUG) Log.i("Activity", "onResume.");
        super.onResume();
        mGameApp.onActivityResume();
        // The game app resumes before the GL view, and onPause reverses that order.
        mGLView.onResume();
        TalkingDataGA.onResume(this);
    }
	
    @Override
    public void onPause() 
    {
    	if(DEBUG) Log.i("Activity", "onPause.");
        super.onPause();
        mGLView.onPause();
        mGameApp.onActivityPause();
        TalkingDataGA.onPause(this);
    }
    
	@Override
	public void onStop(){
		if(DEBUG) Log.i("Activity", "onStop.");
		super.onStop();
		mGameApp.onActivityStop();
	}
	
	@Override
	public void onDestroy(){
		if(DEBUG) Log.i("Activity", "onDestroy.");
		super.onDestroy();
		// The game app and views are dropped and the static instance is cleared, so instance()
		// returns null afterwards.
		if(mGameApp!=null){
			mGameApp.onActivityDestroy();
			mGameApp = null;
		}
		mGLView = null;
		mUIEventManager = null;
		sTheActivity = null;
	}
	
	public void ShowExitGame(){}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(DEBUG) Log.i("Activity", "onSaveInstanceState.");
		super.onSaveInstanceState(outState);
		if(mGameApp!=null)
			mGameApp.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		if(DEBUG) Log.i("Activity", "onConfigurationChanged.");
		super.onConfigurationChanged(newConfig);
		mGameApp.HandleOnConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(DEBUG) Log.i("Activity", "onWindowFocusChanged.");
		super.onWindowFocusChanged(hasFocus);
		mGameApp.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		if(DEBUG) Log.i("Activity", "onNewIntent.");
		// Only replaces the stored intent. A URI in it is picked up by the next onStart.
		this.setIntent(intent);
	}
	
	private boolean NeedLoadBundledLib() {

		String downloadSOPath = GetUserDataFolder() + Cache_Lib_Dir;
		File soFile = new File(downloadSOPath);
		
		// True when no file exists at the downloaded library path.
		return !soFile.exists();
	}
	private String GetUserDataFolder() {
		
		Context ctxt = getApplicationContext();

		// The external files dir is requested but the internal one is always used
		ctxt.getExternalFilesDir(null);

		File dirFile = ctxt.getFilesDir();

		String dirName = null;
		// Returns null when getFilesDir gives null.
		if (dirFile != null) {
			dirName = dirFile.getAbsolutePath();
		}

		return dirName;
	}	
  	public static class SplashImageComparator implements Comparator<AndroidSplashScreen.SplashImage> 
  	{
      @Override
      public int compare(AndroidSplashScreen.SplashImage left, AndroidSplashScreen.SplashImage right) {
          // Sorting with this puts images in the natural order of their GetIntendedArea values.
          return left.GetIntendedArea().compareTo(right.GetIntendedArea());
      }
  	}
	
  	protected static void AddSplashScreenImage(int aBGResourceID, int aBGResourceWidth, int aBGResourceHeight)
  	{
  		// The list is created on first use. Each call appends, and duplicates are kept.
  		if (mSplashScreenImages == null) mSplashScreenImages = new ArrayList<AndroidSplashScreen.SplashImage>();
    	
  		mSplashScreenImages.add(new AndroidSplashScreen.SplashImage(aBGResourceID, aBGResourceWidth, aBGResourceHeight));
  	}
  	
 	
  	protected static void AddFirstSplashScreenImage(int aBGResourceID, int aBGResourceWidth, int aBGResourceHeight)
  	{	
  		// Appends to its own list, which GetBestFitFirstSplashImage reads, apart from the main
  		// splash list.
  		if(mFirstSplashScreenImage ==null)
  			mFirstSplashScreenImage = new ArrayList<AndroidSplashScreen.SplashImage>();
  		
  			mFirstSplashScreenImage.add(new AndroidSplashScreen.SplashImage(aBGResourceID, aBGResourceWidth, aBGResourceHeight));
  	}

  	
  	
  	protected static void AddProgressBarImage(int aBGResourceID, int aBGResourceWidth, int aBGResourceHeight)
    {   
    	// Only the first call takes effect, and later calls are ignored once the image is set.
    	if(mProgressBarImage ==null)  
    	   mProgressBarImage=new AndroidSplashScreen.SplashImage(aBGResourceID, aBGResourceWidth, aBGResourceHeight);
  	}
  
    
  	protected static void AddProgressBarBgImage(int aBGResourceID, int aBGResourceWidth, int aBGResourceHeight)
    {
    	// As with the progress bar image, only the first call sets this.
    	if(mProgressBarBgImage ==null) 
  		mProgressBarBgImage=new AndroidSplashScreen.SplashImage(aBGResourceID, aBGResourceWidth, aBGResourceHeight);
  	}
    
  	
  	
  	
	/**
	 * Returns -1 when no image is registered. Otherwise, after sorting by area, it returns the
	 * first image whose intended rect fully contains a rect of the display size at the origin, or
	 * else the first image in sorted order. Example: for an 800x480 display with images intended
	 * for 480x320 and 1024x768, both at the origin, the smaller rect fails to contain 800x480, so
	 * the 1024x768 resource is chosen.
	 */
	public static int GetBestFitSplashImage(int aDisplayWidth, int aDisplayHeight)
	{
		int aSplashResourceID = -1;
		
		if (mSplashScreenImages.isEmpty())
		{
			return aSplashResourceID;
		}
		
		Collections.sort(mSplashScreenImages, new SplashImageComparator());
		
		Rect aDisplayRect = new Rect(0, 0, aDisplayWidth, aDisplayHeight);
		
		for (AndroidSplashScreen.SplashImage img : mSplashScreenImages)
		{
			Rect aIntendedDisplayRect = img.GetIntendedDisplayRect();
			if (aIntendedDisplayRect.contains(aDisplayRect))
			{
				aSplashResourceID = img.GetResourceID();
				break;
				
			}
		}
		
		if (aSplashResourceID == -1)
			aSplashResourceID = mSplashScreenImages.get(0).GetResourceID();
		
		return aSplashResourceID;		
	}
	
	
	/**
	 * Same selection as GetBestFitSplashImage, applied to the first-splash list from
	 * AddFirstSplashScreenImage.
	 */
	public static int GetBestFitFirstSplashImage(int aDisplayWidth, int aDisplayHeight)
	{
		int aSplashResourceID = -1;
		
		if (mFirstSplashScreenImage.isEmpty())
		{
			return aSplashResourceID;
		}
		
		Collections.sort(mFirstSplashScreenImage, new SplashImageComparator());
		
		Rect aDisplayRect = new Rect(0, 0, aDisplayWidth, aDisplayHeight);
		
		for (AndroidSplashScreen.SplashImage img : mFirstSplashScreenImage)
		{
			Rect aIntendedDisplayRect = img.GetIntendedDisplayRect();
			if (aIntendedDisplayRect.contains(aDisplayRect))
			{
				aSplashResourceID = img.GetResourceID();
				break;
				
			}
		}
		
		if (aSplashResourceID == -1)
			aSplashResourceID = mFirstSplashScreenImage.get(0).GetResourceID();
		
		return aSplashResourceID;		
	}
	
	
	public static AndroidSplashScreen.SplashImage GetProgressBarSplashImage()
	{
		
		return mProgressBarImage;
		
	}
	
	public static AndroidSplashScreen.SplashImage GetProgressBarBgSplashImage()
	{
		
		return mProgressBarBgImage;
	}
	
	/**
	 * Stored statically for the splash screen to read through GetSplashScreenBackgroudColor. The
	 * default is opaque black.
	 */
	protected static void SetSplashScreenBackgroudColor(int aColor)
  	{
		mSplashScreenBackgroudColor = aColor;
  	}
	
	public static int GetSplashScreenBackgroudColor()
  	{
  		return mSplashScreenBackgroudColor;
  	}
	
	protected static void SetTelecomChannelID(int channel)
  	{
		mTelecomChannelID = channel;
  	}
	
	public static int GetTelecomChannelID()
  	{
  		return mTelecomChannelID;
  	}
	
	protected static void SetChinaMobileMMChannelID(String channel)
  	{
		mChinaMobileMMChannelID = channel;
  	}
	
	public static String GetChinaMobileMMChannelID()
  	{
  		return mChinaMobileMMChannelID;
  	}
	
	public static boolean IsEnablePNS()
	{
		return mEnablePNS;
	}
	
	/**
	 * Read back through IsEnablePNS. The flag starts true.
	 */
	public static void SetEnablePNS(boolean isEnable)
	{
		mEnablePNS = isEnable;
	}

}
