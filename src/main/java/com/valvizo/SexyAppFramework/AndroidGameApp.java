/*
 * Bridges an Android activity to a native game engine. The owning activity forwards its lifecycle
 * callbacks here, and each one is passed to a matching native method while wake-lock, focus and
 * rendering state are kept in step. Focus is derived from two inputs, window focus and the resumed
 * state, and is pushed to the surface view and UI event manager only when the combined state
 * flips. The other methods are helpers grouped by prefix (Config_, UI_, Device_, Resources_,
 * Info_, Diag_) that read preferences, files, assets, telephony and system data through the
 * activity. The constructor must run first, and onActivityDestroy nulls the view, proxy and event
 * manager, so methods that use them cannot run after it.
 */
package com.valvizo.SexyAppFramework;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

import com.valvizo.util.ValviZoPushNotificationService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

public class AndroidGameApp
{
    private SexyAppFrameworkActivity mActivity;
    private AndroidSurfaceView mGLView;
    private AndroidHttpProxy mHttpProxy;
    private AndroidUIEventManager mUIEventManager;
    public boolean mbAppIsSuspended;
    /**
     * Holds the boolean returned by Native_GameAppInitialize in the constructor.
     */
    public boolean mbNativeInitialized;
    /**
     * Static copy of the most recently constructed activity. Only the two static folder helpers
     * read it, and they throw NullPointerException if no AndroidGameApp has been built yet.
     */
    private static SexyAppFrameworkActivity activity = null;
    
    // debug switch
    static boolean DEBUG = true;
    /**
     * Flags for SIM card types use distinct bits (1, 2, 4), so Diag_GetMobileCardType can OR the
     * results of two slots. 0 means no recognised card.
     */
    static final int MobileCard_Null = 0;
    static final int MobileCard_ChinaMobile = 1;
    static final int MobileCard_Unicom = 2;
    static final int MobileCard_Telecom = 4;
    
    // UI display orientation enum
    private static final int UI_ORIENTATION_UNKNOWN             = 0;
    /**
     * Values come from Device_GetCurrentUIOrientation and are passed to
     * Native_onOrientationChanged. That method never produces FACE_UP or FACE_DOWN, and
     * Device_IsSupportedUIOrientation rejects them along with UNKNOWN.
     */
    private static final int UI_ORIENTATION_PORTRAIT            = 1;
    private static final int UI_ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    private static final int UI_ORIENTATION_LANDSCAPE_RIGHT     = 3;
    private static final int UI_ORIENTATION_LANDSCAPE_LEFT      = 4;
    private static final int UI_ORIENTATION_FACE_UP	            = 5;
    private static final int UI_ORIENTATION_FACE_DOWN	        = 6;
    
    /**
     * Screen wake lock. It is acquired in onActivityCreate and onActivityResume, released in
     * onActivityPause, and its reference is dropped in onActivityDestroy.
     */
    private PowerManager.WakeLock mlWakeLock = null;
    /**
     * Value of the "commandLine" intent extra, which may be null, handed to native in
     * onActivityCreate.
     */
    private String mCommandLineFlag = null;
    
    /**
     * Last orientation sent to native; HandleOnConfigurationChanged compares against it so native
     * only hears about real changes.
     */
    private int mCurrentOrientation;
    
    // activity focus states event contributors
    private boolean   mbGotFocusEvent   = false;
    /**
     * True between onActivityResume and onActivityPause. Together with mbGotFocusEvent it decides
     * whether TryGainFocus or TryLoseFocus act.
     */
    private boolean   mbGotResumedEvent = false;
    /**
     * Focus state last pushed to the view and event manager; it stops the same gain or loss from
     * being sent twice in a row.
     */
    private boolean mbAppIsFocusedState = false;
    
    // Native functions for lifecycle state changes:
    private native boolean Native_GameAppInitialize(AndroidSurfaceView glView, AndroidHttpProxy httpProxy,PackageManager packageMgr);
    private native void    Native_GameAppTeardown();
    private native void    Native_applicationWillFinishLaunching(String commandLine);
    private native void    Native_applicationDidFinishLaunching();
    private native void    Native_applicationWillBecomeForeground();
    private native void    Native_applicationDidBecomeActive();
    private native void    Native_applicationWillResignActive();
    private native void    Native_applicationDidEnterBackground();
    private native void    Native_applicationWillTerminate();
    
    private native void    Native_applicationWillLoseFocus();
    /**
     * Receives the previous and the new UI_ORIENTATION_* value, in that order.
     */
    private native void    Native_onOrientationChanged(int oldOrientation, int newOrientation);
        
    private native void    Native_setStartUrl(String url);
    private native void    Native_setEditText(String text);
    private native String  Native_getEditText();
    
    // game instance constructor and initialization
    public AndroidGameApp(SexyAppFrameworkActivity InActivity, AndroidSurfaceView InGLView, AndroidUIEventManager InUIEventManager)
    {
        // store some references for later
        mActivity = InActivity;
        mGLView = InGLView;
        // The static reference is overwritten by every new instance.
        activity = InActivity;
        
        // Create Http proxy...
        mHttpProxy = new AndroidHttpProxy(mActivity.getApplicationContext());
        // The proxy is started before Native_GameAppInitialize receives it, so native code is
        // handed an already running proxy.
        mHttpProxy.Startup();

        mUIEventManager = InUIEventManager;
        mbAppIsSuspended = false;
        PackageManager 		aPackageMgr = mActivity.getPackageManager();	
        // Native setup receives the view, the proxy and the package manager.
        mbNativeInitialized = Native_GameAppInitialize(mGLView,mHttpProxy , aPackageMgr);
         
     	// Remember the current orientation to detect changes later.
        mCurrentOrientation = Device_GetCurrentUIOrientation();
    }

    /**
     * Reads the optional "commandLine" extra (null when absent) and passes it to native before
     * launch finishes. The first wake lock is built here with ACQUIRE_CAUSES_WAKEUP, which also
     * turns the screen on at acquire time.
     */
    public void onActivityCreate(Bundle savedInstanceState, Intent intent)
    {
        mCommandLineFlag = intent.getStringExtra("commandLine");
        if(DEBUG) Log.i("Game", String.format("onActivityCreate - Native_applicationWillFinishLaunching :: commandLine = %s",mCommandLineFlag));
        Native_applicationWillFinishLaunching(mCommandLineFlag);
        // A lock is created and acquired only when none exists, so a repeated create on the same
        // instance does not stack locks.
        if ( mlWakeLock == null )
        {
            mlWakeLock = ( (PowerManager) mActivity.getSystemService( Context.POWER_SERVICE ) ).newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ValviZoWakeLock" );
            mlWakeLock.acquire();
        }
    }
    
    public void onActivityStart()
    {
        if(DEBUG) Log.i("Game", "onActivityStart - Native_applicationDidFinishLaunching");
        Native_applicationDidFinishLaunching();
    }
        
    public void onActivityRestart()
    {
        if(DEBUG) Log.i("Game", "onActivityRestart - Do nothing for Native");
    }
    
    /**
     * The resumed flag is set before TryGainFocus runs, so focus is gained at once even before
     * window focus arrives, because TryGainFocus needs only one input. Native then hears
     * foreground, the wake lock is made sure to be held, and the active signal comes last.
     */
    public void onActivityResume()
    {
        mbGotResumedEvent = true;
        TryGainFocus();

        if(DEBUG) Log.i("Game", "onActivityResume - Native_applicationWillBecomeForeground");
        Native_applicationWillBecomeForeground();
        // After onActivityDestroy cleared the reference, a new lock is built here, this time
        // without ACQUIRE_CAUSES_WAKEUP.
        if ( mlWakeLock == null )
        {
            mlWakeLock = ( (PowerManager) mActivity.getSystemService( Context.POWER_SERVICE ) ).newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ValviZoWakeLock" );
        }
        // The isHeld check avoids a second acquire on the reference-counted lock, which would
        // otherwise need two releases in onActivityPause.
        if ( mlWakeLock.isHeld() == false )
        {
            mlWakeLock.acquire();
        }
        if(DEBUG) Log.i("Game", "onActivityResume - Native_applicationDidBecomeActive");
        Native_applicationDidBecomeActive();
       	
    }
    
    /**
     * Runs in roughly the reverse order of resume. It clears the resumed input, tells native it
     * resigns, releases the wake lock, reports background to native, waits for the renderer, then
     * drops focus and clears the drawing flag.
     */
    public void onActivityPause()
	{
        mbGotResumedEvent = false;
        
        if(DEBUG) Log.i("Game", "onActivityPause - Native_applicationWillResignActive");
        Native_applicationWillResignActive();
        
        // The null check covers a pause that arrives before any lock was created.
        if ( mlWakeLock != null && mlWakeLock.isHeld() == true )
        {
            mlWakeLock.release();
        }
        if(DEBUG) Log.i("Game", "onActivityPause - Native_applicationDidEnterBackground");
        Native_applicationDidEnterBackground();
        
        // 等待渲染线程运行完直到下一次调用梦幻血战paint为止
        if(mGLView.mbDrawingFrames){
            Object waitObj = new Object();
            synchronized(waitObj) {
                // The hand-off object is stored while this thread holds its monitor. Any notifier
                // that synchronizes on it can only get in after wait() releases the monitor, so
                // the notification cannot be missed.
                mGLView.mbNotifyOnDrawEventObject = waitObj;
                try {
                    // Blocks the calling thread, with no timeout, until waitObj is notified. An
                    // interrupt only prints the stack trace and lets the pause continue.
                    waitObj.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(DEBUG) Log.i("Game", "onActivityPause - synchron wait obj over!!!!");
      	
      	// the Java app activity is losing focus, so pass along the news to both the native layer and renderer
      	
        TryLoseFocus();
        // Cleared after the wait, so the next pause does not block unless the flag is set to true
        // again.
        mGLView.mbDrawingFrames = false;
        
        // pns退出自启动
        if(SexyAppFrameworkActivity.IsEnablePNS()){
            // Records the package name with the push service when PNS is enabled;
            // onActivityDestroy makes the same call.
            ValviZoPushNotificationService.Instance().SetUserLastOpt(Info_SysGetPackageName());// opt over
        }
    }


    /**
     * If the view never drew its first frame, the activity is finished and the process is killed
     * outright, so nothing after this runs. Otherwise only the focus state is updated.
     */
    public void onActivityStop()
    {
        // 如果从来没画过第一针的话，就杀了自己
        if (!mGLView.HasDrawnFirstFrame()) {
        	mActivity.finish();
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        else{
        	
            if(DEBUG) Log.i("Game", "onActivityStop - TryLoseFocus");
        	
            TryLoseFocus();
        }
    }

    /**
     * Native is told to terminate before the proxy is shut down and references are dropped.
     * Afterwards mGLView, mHttpProxy and mUIEventManager are null.
     */
    public void onActivityDestroy()
    {
        if(DEBUG) Log.i("Game", "onActivityDestroy - Native_applicationWillTerminate");
        Native_applicationWillTerminate();
        
        // onActivityResume builds a new lock when it finds this reference null.
        mlWakeLock = null;
        mHttpProxy.Shutdown();
        
        mGLView = null;
        mHttpProxy = null;
        mUIEventManager = null;
        
        if(SexyAppFrameworkActivity.IsEnablePNS()){
            ValviZoPushNotificationService.Instance().SetUserLastOpt(Info_SysGetPackageName());
        }
    }
    
    public void onSaveInstanceState(Bundle outState)
    {
        if(DEBUG) Log.i("Game", "onSaveInstanceState - Do nothing for Native");
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(DEBUG) Log.i("Game", "onActivityResult - Do nothing for Native");
    }
    
    /**
     * Recomputes the orientation from the display instead of reading newConfig, and calls native
     * only on a change. For example, a move from 1 (portrait) to 4 (landscape left) sends (1, 4)
     * and then stores 4.
     */
    public void HandleOnConfigurationChanged(Configuration newConfig)
    {
	    int newOrientation = Device_GetCurrentUIOrientation();
        if ( mCurrentOrientation != newOrientation )
        {
            Native_onOrientationChanged(mCurrentOrientation, newOrientation);
            mCurrentOrientation = newOrientation;
        }
    }

    /**
     * Returns a fresh random (version 4) UUID string on each call; nothing is stored.
     */
    public String Util_GetUUIDString()
    {
        return UUID.randomUUID().toString();
    }
    
    /**
     * Milliseconds since boot, including deep sleep, divided by 1000 with truncation, so 5999 ms
     * gives 5 seconds.
     */
    public long Util_GetElapsedRealtime()
    {
        return SystemClock.elapsedRealtime()/1000;
    }
    
    /**
     * Does nothing unless PNS is enabled. The service is given this activity before it is started
     * with the version and the package name.
     */
    public void Util_StartPNS(int version)
    {
        if(SexyAppFrameworkActivity.IsEnablePNS()){
            ValviZoPushNotificationService.Instance().SetOwnActivity(mActivity);
            ValviZoPushNotificationService.Instance().StartService(version, Info_SysGetPackageName());
        }
    }

    public String Util_GetPackageName()
    {
        return mActivity.getPackageName( );
    }
    
    public void Util_CallNativeCrashed(String errorMsg)
    {
        mActivity.handleNativeCrash(errorMsg);
    }
    
    public void Util_OpenSystemSetting()
    {
        // Opens the system settings screen as a new activity on top of the game.
        mActivity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }

    /**
     * Records the window-focus input and re-evaluates the combined state. Gaining focus needs
     * either input; losing it happens as soon as the two inputs are not both set.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	if (hasFocus) {
    		mbGotFocusEvent = true;
            if(DEBUG) Log.i("Game", "onWindowFocusChanged - TryGainFocus");
    		TryGainFocus();
    	}
    	else {
    		mbGotFocusEvent = false;
            if(DEBUG) Log.i("Game", "onWindowFocusChanged - TryLoseFocus");
    		TryLoseFocus();
    	}
    }
    
    /**
     * Acts only when not already focused and at least one of window focus or resumed is true. For
     * example, after onActivityResume (resumed true, focus false) it gains focus. The view is told
     * first, then the event manager, and the flag is set last.
     */
    private void TryGainFocus() {
    	if (mbAppIsFocusedState || (!mbGotFocusEvent && !mbGotResumedEvent)) {
    	}
    	else {
            mGLView.SetFocusState(true);
            mUIEventManager.HandleGotFocus();
            mbAppIsFocusedState = true;
    	}
    }

    /**
     * Acts only when currently focused and at least one input is false. For example, losing window
     * focus while still resumed (focus false, resumed true) is enough to drop focus. The flag is
     * cleared before the view and the event manager are notified.
     */
    private void TryLoseFocus() {    
    	if (!mbAppIsFocusedState || (mbGotFocusEvent && mbGotResumedEvent)) {
    	}
    	else {
    		mbAppIsFocusedState = false;
            mGLView.SetFocusState(false);
            mUIEventManager.HandleLostFocus();
    	}
    }
    
    public void setStartUrl(String startUrl)
    {
    	if(DEBUG) Log.i("Game", "setStartUrl - Native_setStartUrl");
        Native_setStartUrl(startUrl);
    }

    public void setEditText(String strText)
    {
    	if(DEBUG) Log.i("Game", "setEditText - Native_setEditText");
        Native_setEditText(strText);
    }
    
    /**
     * Reads the current edit text back from native.
     */
    public String getEditText()
    {
    	if(DEBUG) Log.i("Game", "getEditText - Native_getEditText");
        return Native_getEditText();
    }
        
    
    // callback interfaces for Application events
    public boolean Config_ConfigKeyExists(String InKeyName) {
		// Access the preference data, and look for the requested key
		SharedPreferences prefs = mActivity.getPreferences(mActivity.MODE_PRIVATE);
    	// getPreferences(MODE_PRIVATE) is the activity's own preference file. Every Config_ method
    	// except Config_ConfigReadStringEx uses it.
    	return prefs.contains(InKeyName);
    }
    
    /**
     * Removes the key and commits synchronously; removing a key that does not exist changes
     * nothing.
     */
    public void Config_ConfigEraseKey(String InKeyName) {
    	SharedPreferences.Editor prefsEditor = mActivity.getPreferences(mActivity.MODE_PRIVATE).edit();
    	prefsEditor.remove(InKeyName).commit();
    }

    /**
     * Returns null both when the key is absent and when it holds a value that is not a string.
     */
    private String Config_ConfigReadString(String InKeyName) {
		// Access the preference data, and look for the requested key
		SharedPreferences prefs = mActivity.getPreferences(mActivity.MODE_PRIVATE);
		String outData = null;		
		try {
			outData = prefs.getString(InKeyName, null);
		} catch (java.lang.ClassCastException ex) {
			// Preference value does't have the requested type, so return null.
		}
		return outData;    	
    }
    
    /**
     * Same logic as Config_ConfigReadString, but it reads the named file
     * "com.valvizo.SexyApp.SexyAppActivity" through getSharedPreferences instead of the activity's
     * getPreferences file.
     */
    private String Config_ConfigReadStringEx(String InKeyName) {
        // Access the preference data, and look for the requested key
        SharedPreferences prefs = mActivity.getSharedPreferences("com.valvizo.SexyApp.SexyAppActivity", mActivity.MODE_PRIVATE);

        String outData = null;      
        try {
            outData = prefs.getString(InKeyName, null);
        } catch (java.lang.ClassCastException ex) {
            // Preference value does't have the requested type, so return null.
        }
        return outData;     
    }
    
    /**
     * A result of 0 means the key is absent, holds the wrong type, or stores 0. Callers need
     * Config_ConfigKeyExists to tell these cases apart.
     */
    private int Config_ConfigReadInteger(String InKeyName) {
		// Access the preference data, and look for the requested key
		SharedPreferences prefs = mActivity.getPreferences(mActivity.MODE_PRIVATE);
		int outData = 0;
		try {
			outData = prefs.getInt(InKeyName, 0);
		} catch (java.lang.ClassCastException ex) {
			// Preference value does't have the requested type, so return 0.
		}
		return outData;    	
    }
    
    /**
     * A result of false likewise covers an absent key, a wrong type and a stored false.
     */
    private boolean Config_ConfigReadBoolean(String InKeyName) {
		// Access the preference data, and look for the requested key
		SharedPreferences prefs = mActivity.getPreferences(mActivity.MODE_PRIVATE);
		boolean outData = false;
		
		try {
			outData = prefs.getBoolean(InKeyName, false);
		} catch (java.lang.ClassCastException ex) {
			// Preference value does't have the requested type, so return false.
		}
		return outData;    	
    }
    
    /**
     * commit writes synchronously and returns whether the change reached storage. The integer and
     * boolean writers below behave the same way.
     */
    private boolean Config_ConfigWriteString(String InKeyName, String InValue) {
   		// Access the preference class, and write the information
    	SharedPreferences.Editor prefsEditor = mActivity.getPreferences(mActivity.MODE_PRIVATE).edit();    	
    	return prefsEditor.putString(InKeyName, InValue).commit();
    }
        
    private boolean Config_ConfigWriteInteger(String InKeyName, int InValue) {
		// Access the preference class, and write the information
		SharedPreferences.Editor prefsEditor = mActivity.getPreferences(mActivity.MODE_PRIVATE).edit();    	
		return prefsEditor.putInt(InKeyName, InValue).commit();
    }
    
    private boolean Config_ConfigWriteBoolean(String InKeyName, boolean InValue) {
   		// Access the preference class, and write the information
    	SharedPreferences.Editor prefsEditor = mActivity.getPreferences(mActivity.MODE_PRIVATE).edit();    	
    	return prefsEditor.putBoolean(InKeyName, InValue).commit();
    }
    
    private boolean UI_ProcessEvents(ByteBuffer OutData)
    {
    	return mUIEventManager.ProcessEvents(OutData);
    }
    
    private boolean UI_ProcessTouchEvents(ByteBuffer OutData)
    {
    	return true;
    }
    
    private boolean UI_ProcessGesturePinchEvents(ByteBuffer OutData)
    {
    	return true;
    }
        
    private boolean UI_ProcessKeyEvents(ByteBuffer OutData)
    {
    	return true;
    }
    
    private void UI_DidRecieveFocus() {
    }
    

    // Convert a density-independent pixel value to physical pixels.
    // 
    // @param dip The value in density-independent pixels.
    // @return Returns the corresponding size in pixels.
    private int UI_Dip2Pixels(int dip)
    {
        // The cast truncates toward zero: at density 1.5, 3 dip is 4.5 and returns 4.
        return (int) (dip * mGLView.getResources().getDisplayMetrics().density);
    }

    /**
     * Can be called from any thread, because building and showing the dialog is posted to the UI
     * thread. On the OK button with i_exitApp set, Device_ExitApp ends the process before the
     * dialog is cancelled.
     */
    private void UI_ShowAlertDialog(final String i_title,final String i_msg,final String i_ok,final boolean i_exitApp)
    {
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                .setTitle(i_title)
                .setMessage(i_msg)
                .setPositiveButton(i_ok, 
                        new DialogInterface.OnClickListener()
                { 
                    public void onClick(DialogInterface i_dialog, int i_which) 
                    { 
                        if(i_exitApp)
                            Device_ExitApp();
                        
                        i_dialog.cancel();
                    } 
                })
                .show();
            }
    	});
    }
    
	private void UI_StartShowProgressbar() {
		Log.v("SplashPro", "AndroidGameApp.UI_StartShowProgressbar()!");
		// Sets static flags on AndroidSplashScreen: one to start the progress bar and one to mark
		// first initialisation.
		AndroidSplashScreen.mStartShowProgressBarFlag = true;
		
		
		AndroidSplashScreen.mIsFirstInit = true;
	}

	private void UI_FinishShowProgressBar() {
		Log.v("SplashPro", "AndroidGameApp.UI_FinishShowProgressBar()!");
		AndroidSplashScreen.mFinishShowProgressBarFlag = true;
	}
	
	private void UI_ShowExitGame() {
		Log.v("SplashPro", "AndroidGameApp.UI_ShowExitGame()!");
		mActivity.ShowExitGame();
	}
    
    /**
     * Returns Android Product Version, versionCode in AndroidManifest file
     * @return
     */
    private String Info_SysGetProductVersion()
    {
        // Fallback value: if the package lookup fails, the method returns the string "-1".
        int version = -1;
        Context ctxt = mActivity.getApplicationContext( );
        
        PackageInfo pInfo = null;
        try
        {
        	pInfo = ctxt.getPackageManager( ).getPackageInfo( ctxt.getPackageName( ), 0 );
        }
        catch(PackageManager.NameNotFoundException e )
        {
        }
        if ( pInfo != null )
        {
            version = pInfo.versionCode;
        }
        return Integer.toString( version );
    }

    /**
     * Returns the manifest versionName, or null if the lookup fails or no name is set.
     */
    public String Info_SysGetProductVersionString()
    {
    	String aProductVersion = null;
        Context ctxt = mActivity.getApplicationContext( );
        
        PackageInfo pInfo = null;
        
        try
        {
        	pInfo = ctxt.getPackageManager( ).getPackageInfo( ctxt.getPackageName( ), 0 );
        }
        catch( PackageManager.NameNotFoundException e )
        {
        }
        
        if ( pInfo != null )
        {
        	aProductVersion = pInfo.versionName;
        }
        	
        return aProductVersion;
    }
    
    /**
     * Get package name of current Android Game
     * @return
     */
    private String Info_SysGetPackageName()
    {
        // Taken from the application context; the PNS calls in onActivityPause and
        // onActivityDestroy use this value.
        Context ctxt = mActivity.getApplicationContext( );
    	return ctxt.getPackageName();
    }
    
    /**
     * Get current location's user currency symbol.
     * @return
     */
    private String Info_SysGetUserCurrencySymbol()
    {
    	// Currency.getInstance throws IllegalArgumentException when the default locale has no
    	// country; there is then no symbol, and "" is returned.
    	try {
    		Currency aCurrency = Currency.getInstance(Locale.getDefault());  
    		return aCurrency.getSymbol(Locale.getDefault());  
    	} catch (IllegalArgumentException e) {
    		return "";
    	}
    }

    /**
     * Get the "native" display UI orientation.
     */
    private int Device_GetCurrentUIOrientation()
    {
    	Display disp;
    	try{
    		disp = mActivity.getWindowManager().getDefaultDisplay();
    	}catch(Exception e){
            Log.e("Exception", e.toString());
    		// Returns UI_ORIENTATION_UNKNOWN when the window manager cannot be reached.
    		return UI_ORIENTATION_UNKNOWN;
    	}
        // The shape is judged from the display size. width >= height counts as landscape (a square
        // display too), and a zero dimension leaves the shape unknown.
        int	width = disp.getWidth();
        int	height = disp.getHeight();
        int rotation = disp.getRotation();
        
        // 2 = landscape display, 1 = portrait display, 0 = unknown
        int displayShape = 0;
        if (width > 0 && height > 0)
        {
            displayShape = (width >= height) ? 2 : 1;
        }
    
        int orientation = 0;
         // Rotation 0 or 90 selects the first variant and 180 or 270 the second. For example,
         // 1280x720 at ROTATION_0 gives 4 (landscape left), and 720x1280 at ROTATION_180 gives 2
         // (portrait upside down).
         if (displayShape == 2)
         {
             // device in landscape orientation
             orientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? UI_ORIENTATION_LANDSCAPE_LEFT : UI_ORIENTATION_LANDSCAPE_RIGHT;
         }
         else  if (displayShape == 1)
         {
             // device in portrait orientation
             orientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? UI_ORIENTATION_PORTRAIT : UI_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
         }
         else
         {
             orientation = UI_ORIENTATION_UNKNOWN;
         }
        return orientation;
    }

    /**
     * Check if the screen orientation is supported by the Game
     *
     */
    private boolean Device_IsSupportedUIOrientation(int UIOrientation)
    {
        // True only for the values 1 to 4.
        return UIOrientation == UI_ORIENTATION_LANDSCAPE_LEFT || UIOrientation == UI_ORIENTATION_LANDSCAPE_RIGHT ||
                UIOrientation == UI_ORIENTATION_PORTRAIT ||  UIOrientation == UI_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
    }

    /**
     * This and the other vibration helpers do nothing when no vibrator service is returned.
     */
    private void Device_Vibrate( long milliseconds )
    {
    	Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    	if ( vibrator != null )
    	{
    		vibrator.vibrate( milliseconds );
    	}
    }
    
    /**
     * pattern alternates off and on durations in milliseconds, starting with a wait. isRepeat is
     * the index in pattern to repeat from, or -1 for no repeat.
     */
    private void Device_VibrateWithPattern( long[] pattern, int isRepeat )
    {
    	Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    	if ( vibrator != null )
    	{
    		vibrator.vibrate( pattern, isRepeat );
    	}
    }
    
    private void Device_CancelVibrate()
    {
    	Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    	if ( vibrator != null )
    	{
    		vibrator.cancel( );
    	}
    }

     /**
     * Returns true if the input method is currently accepting text.
     *
     */
    private boolean Device_IsKeyboardShowing(boolean bIncludeHardKeyboard)
    { 
    	 // Reports whether the current input method is accepting text, that is, whether an
    	 // editable view is bound to it.
    	 InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    	 
    	 return imm.isAcceptingText();
    }

    /**
     * Shows Keyboard, if IME with editable content view is created.
     *
     */
    private boolean Device_ShowKeyboard()
    {
    	// Returns true regardless of what the activity's keyboard call did.
    	mActivity.openIMEKeyboard();
    	
    	return true;
    }
    
    /**
     * Hides Keyboard, if IME with editable content view is created.
     *
     */
    private boolean Device_HideKeyboard()
    {
    	mActivity.closeIMEKeyboard();
    	
    	return true;    	
    }
    
    /**
     * Only logs the file name and line at error level; execution is not paused.
     */
    private void DEBUG_PauseInJava(String FileName, int LineNo)
    {
        Log.e("PauseInJava", String.format("File: \"%s\"(%d)", FileName, LineNo ));
    }
    
    /**
     * Opens the given URL with an external viewer.
     */
    private boolean Web_SysOpenURL(String theURL)
    {
        // Uri.parse does not validate the string. A URL that no installed app can handle shows up
        // as ActivityNotFoundException below.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(theURL));
        // Returns false when no app handles the URL.
        try {
        	mActivity.startActivity(i);
        } catch (ActivityNotFoundException e) {
        	return false;
        }
        	  
         return true;
    }
    
    /**
     * Returns the app cache directory.
     */
    private String Device_GetCachesDir()
    {
        // Absolute path of the internal cache directory; the system may clear it when storage runs
        // low.
        Context ctxt = mActivity.getApplicationContext();
        return ctxt.getCacheDir().getAbsolutePath();
    }
    
    /**
     * Brings up the home screen in a new task; the game process keeps running in the background.
     */
    private void Device_ExitToHome()
    {
    	 Intent aGoToHomeIntent = new Intent(Intent.ACTION_MAIN);
    	 aGoToHomeIntent.addCategory(Intent.CATEGORY_HOME);
    	 aGoToHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 mActivity.startActivity( aGoToHomeIntent );
    }
    
    private void Device_ExitApp() {
    	// Finishes the activity, then kills this process.
    	mActivity.finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    	System.exit(0);
    }
       
    /**
     * Returns the Resource folder.
     */
    private String Resources_GetResourceFolder()
    {
    	// Path of the app's internal private files directory.
    	File privateFilesDir = mActivity.getFilesDir();
    	return privateFilesDir.toString();
    }
       
    /**
     * Returns the user data folder, which is the internal app-specific files dir.
     */
    private String Resources_GetUserDataFolder()
    {
    	// Returns the absolute path of the internal files directory, or null if getFilesDir
    	// returns none.
    	Context ctxt = mActivity.getApplicationContext();
    	ctxt.getExternalFilesDir(null);
    	File dirFile = ctxt.getFilesDir();
    	String dirName = null;
    	if( dirFile != null)
    		dirName = dirFile.getAbsolutePath();
    	return dirName;
    }
    /**
     * Static counterpart of Resources_GetUserDataFolder that goes through the static activity, so
     * it requires an AndroidGameApp to have been constructed.
     */
    public static String GetUserDataFolder(){
    	
    	Context ctxt = activity.getApplicationContext();
    	ctxt.getExternalFilesDir(null);
    	File dirFile = ctxt.getFilesDir();
    	String dirName = null;
    	if( dirFile != null)
    		dirName = dirFile.getAbsolutePath();
    	return dirName;
    }
    
    /**
     * The cache folder and the app-support folder both resolve to the same internal files
     * directory as the user data folder.
     */
    private String Resources_GetCacheDataFolder()
    {
    	return Resources_GetUserDataFolder();
    }
    
    private String Resources_GetAppSupportDataFolder()
    {
    	return Resources_GetUserDataFolder();
    }
    
    private String Resources_GetExternalStorageDirectory()
    {
    	// Stays null when shared storage is not mounted or when the query throws.
    	String sdCardRoot = null;
    	try{
	    	if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	    		sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    	}
    	catch(Exception e){
    		
    	}
    	return sdCardRoot;
    }
    /**
     * Returns the app-specific external files folder, or null if it is not available.
     */
    private String Resources_GetExternalFilesDirectory()
    {
    	// getExternalFilesDir returns null when external storage is unavailable, and that null is
    	// passed through.
    	File dirFile = mActivity.getApplicationContext().getExternalFilesDir(null);
    	String dirName = null;
    	if( dirFile != null)
    		dirName = dirFile.getAbsolutePath();
    	return dirName;
    }
    /**
     * Static counterpart that goes through the static activity reference.
     */
    public static String GetExternalFilesDirectory(){
    	File dirFile = activity.getApplicationContext().getExternalFilesDir(null);
    	String dirName = null;
    	if( dirFile != null)
    		dirName = dirFile.getAbsolutePath();
    	return dirName;
    }
    
        
    /**
     * Returns Asset file offset and size
     * for faster asset reads, in case the user uses multiple Asset files to house the
     * game data for Java games.
     */
    private String Resources_GetAssetFileInfo(String InFilename , long[] outFileInfo)
    {
        final String LOG_TAG = "GetAssetFileInfo";
    	// Puts the asset's byte offset inside the package file in outFileInfo[0] and its length in
    	// outFileInfo[1], then returns the package path so the caller can read the bytes straight
    	// from that file. outFileInfo needs at least two slots. An empty name or an openFd
    	// IOException returns null and leaves outFileInfo untouched.
    	AssetManager assetMgr = mActivity.getAssets();
        
        if((assetMgr != null) && (InFilename.length( ) > 0))
        {
            // The caller's file name is converted by AndroidAssetUtils before the lookup.
            String actualFilename = AndroidAssetUtils.GetAssetNameFromFileName( InFilename );
              
            try {
                AssetFileDescriptor afd = assetMgr.openFd(actualFilename);
                if (afd != null) {
                    outFileInfo[0] = afd.getStartOffset();
                    outFileInfo[1] = afd.getLength();                    
                    // The descriptor can be closed right away, because the stored offset and
                    // length refer to the package file rather than to the descriptor.
                    afd.close();
                    return mActivity.getPackageResourcePath(); 
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        
        return null;
    }
    
    private boolean Resources_InstallApk(String i_filePath)
    {
    	// Returns false if the file is missing. True only means the package installer intent was
    	// started, not that anything was installed.
    	File apkFile=new File(i_filePath);
		if(!apkFile.exists())
		{ 
			return false; 
		}
		Intent i = new Intent(Intent.ACTION_VIEW);      
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 	
		i.setDataAndType(Uri.parse("file://"+apkFile.toString()),"application/vnd.android.package-archive");       
		mActivity.startActivity(i); 
		
		return true;
    }

    /**
     * Returns the size of an asset file, or -1 on failure.
     */
    private long Resources_GetAssetFileSize(String InFilename)
    {
        final String LOG_TAG = "GetAssetFileSize";
    	// Returns the asset length taken from its file descriptor, or -1 for an empty name or when
    	// openFd fails.
    	AssetManager assetMgr = mActivity.getAssets();
        
        if((assetMgr != null) && (InFilename.length( ) > 0))
        {
            String actualFilename = AndroidAssetUtils.GetAssetNameFromFileName( InFilename );
              
            try {
                AssetFileDescriptor afd = assetMgr.openFd(actualFilename);
                long length = afd.getLength( );
                afd.close();
                return length;
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        return -1;
    }
    
    /**
     * The StatFs helpers return -1 on any exception, for example a path that does not exist.
     * Multiplying block count by block size gives bytes: 1,000,000 blocks of 4096 bytes is
     * 4,096,000,000, which fits in a long.
     */
    private long	Resources_GetFileSystemBlockCount(String InFilename)
    {
        final String LOG_TAG = "GetFileSystemBlockCount";
    	long n = -1;
    	
    	try
        {
            StatFs stat = new StatFs( InFilename ) ;

    	    n = stat.getBlockCount();
    	}catch ( Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    	
    	return n;
    }
    
    private long 	Resources_GetFileSystemBlocksFree(String InFilename)
    {
        final String LOG_TAG = "GetFileSystemBlocksFree";
    	long n = -1;
    	try
        {
            StatFs stat = new StatFs( InFilename );
    	    // Counts the blocks available to apps, which excludes any blocks the file system
    	    // reserves.
    	    n = stat.getAvailableBlocks();
    	    
    	}catch ( Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    	
    	return n;

    }
    
    private long	Resources_GetFileSystemBlockSize(String InFilename)
    {
        final String LOG_TAG = "GetFileSystemBlockSize";
    	long n = -1;
    	
    	try
        {
            StatFs stat = new StatFs( InFilename ) ;
    	    n = stat.getBlockSize();
    	    
    	}catch ( Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
    	
    	return n;
    }
    
    /**
     * Returns the Primary MAC Address string in this Device
     */
    private String Diag_GetPrimaryMACAddress()
    {
    	// Uses the WifiManager from the application context. If the manager or its connection info
    	// is missing, the fallback string below is returned.
    	WifiManager wifiMgr =(WifiManager)mActivity.getApplicationContext().getSystemService( Context.WIFI_SERVICE ) ;
        
    	if ( wifiMgr != null )
    	{
    	    WifiInfo info = wifiMgr.getConnectionInfo();
    	    if ( info != null )
    	    {
    	    	return info.getMacAddress( );
     	    }
    	}
        
    	// Return a Unknown MAC... Likely the device did not have wifi access
    	return "00:00:00:00:00:00";
    }

    /**
     * Returns the Device id (from Android Settings.Secure (unique to device+user)
     */
    private String Diag_GetDeviceID() {
    	// Secure ANDROID_ID. An empty value is replaced with "UNKNOWN/EMULATOR", while null is
    	// returned as is.
    	String strDeviceID = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	if("".equals(strDeviceID))
    	{
    		strDeviceID = "UNKNOWN/EMULATOR";
    	}
    	return strDeviceID;
    }
   
    public String Diag_GetOSVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    public String Diag_GetHardwareModel() {
    	// Adds the manufacturer in front unless the model already starts with it. For example,
    	// "Maker" with "Maker X1" gives "Maker X1", and "Maker" with "X1" also gives "Maker X1".
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	if (model.startsWith(manufacturer)) {
        	return model;
    	} else {
    		return manufacturer + " " + model;
    	}
    }
    
    public long Diag_GetUsedMemory() {
        // Bytes currently allocated on this process's native heap.
        return Debug.getNativeHeapAllocatedSize();
     }
    
    public long Diag_GetAvailMemory() {
    	// Available memory for the whole system in bytes, not this app's share.
    	ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);   
    	 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
    	 am.getMemoryInfo(mi);   
    	 // 当前系统的可用内存   
    	 return mi.availMem;
      
     }
    
    /**
     * Thrown by getIMSIBySlot when the per-slot lookup by reflection fails; Diag_GetMobileCardType
     * catches it and falls back.
     */
    private class GeminiMethodNotFoundException extends Exception {
        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
        
    }
    
    /**
     * Looks up the IMSI for slot 0 and slot 1 and ORs their card types. For example, slot 0 of
     * type 1 and slot 1 of type 2 give 3, and two cards of the same type give that type once. If
     * the slot lookup fails, slot 0 falls back to the default subscriber ID and slot 1 counts as
     * no card.
     */
    public int Diag_GetMobileCardType() { 
    	String i_imsi1 = null;
    	try
        {
	    	 i_imsi1 = getIMSIBySlot(mActivity, 0);
        }catch(GeminiMethodNotFoundException e){

	    	 TelephonyManager tel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			 i_imsi1 = tel.getSubscriberId();
        }
    	
		String i_imsi2 = null;
        try
        {
	    	 i_imsi2 = getIMSIBySlot(mActivity, 1);
        }catch(GeminiMethodNotFoundException e){

		}
        
        int i_type1 =  getTypeByIMSI(i_imsi1);
        int i_type2 =  getTypeByIMSI(i_imsi2);
        return i_type1 | i_type2;
    }
    
    public int Diag_GetSimProvince() {
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Takes two digits from the SIM serial at a position chosen by its length. Lengths 12 and
		// 20 use indices 8-9, length 16 uses indices 0-1, and any other length gives 0. Non-digit
		// characters at those positions make Integer.parseInt throw NumberFormatException to the
		// caller.
		String simSN = manager.getSimSerialNumber();
		int provinceRst = 0;
		if(simSN == null) {
			return provinceRst;
		}
		Log.d("SimInfo", "sim number: " + simSN + " length: " + simSN.length());
		switch(simSN.length()) 
		{
		case 0:
			break;
		case 12:
			provinceRst = Integer.parseInt(simSN.substring(8, 10));
			break;
		case 16:
			provinceRst = Integer.parseInt(simSN.substring(0, 2));
			break;
		case 20:
			provinceRst = Integer.parseInt(simSN.substring(8, 10));
			break;
		default:
			break;
		}

		Log.d("", "provinceRst: " + provinceRst);	
    	return provinceRst;
    }
    
    private int getTypeByIMSI(String i_imsi) {
    	// Matches on the first five IMSI digits; null or an unmatched prefix gives
    	// MobileCard_Null.
    	int cardType = MobileCard_Null;
    	if(i_imsi != null){
    		if(i_imsi.startsWith("46000") || i_imsi.startsWith("46002") || i_imsi.startsWith("46007")) {
    			cardType = MobileCard_ChinaMobile ;
    		}else if(i_imsi.startsWith("46001")) {
    			cardType = MobileCard_Unicom;
    		}else if(i_imsi.startsWith("46003")) {
    			cardType = MobileCard_Telecom;
    		}
    	}
    	return cardType;
    }
    
    private String getIMSIBySlot(Context context, int slotID) throws GeminiMethodNotFoundException {
		 // Calls a public getSubscriberIdGemini(int) on the runtime TelephonyManager class by
		 // reflection. Any failure, whether the method is absent or access or invocation fails, is
		 // rethrown as GeminiMethodNotFoundException. A null result gives a null IMSI.
		 String imsi = null;

		 TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 try
		 {
		  // forName on the runtime class's own name resolves the same class as
		  // telephony.getClass(), so methods added by a subclass are found too.
		  Class<?> telephonyClass= Class.forName(telephony.getClass().getName());

		  Class<?>[] parameter= new Class[1];
		  parameter[0] = int.class;
		  Method getSimID = telephonyClass.getMethod("getSubscriberIdGemini", parameter);

		  Object[] obParameter = new Object[1];
		  obParameter[0] = slotID;
		  Object ob_phone = getSimID.invoke(telephony, obParameter);

		  if(ob_phone != null)
		  {
		   imsi = ob_phone.toString();
		  }
		 }catch(Exception e)
		 {
			  e.printStackTrace();
			  throw new GeminiMethodNotFoundException("getSubscriberIdGemini");
		 }

		 return imsi;
	} 
    
    /**
     * return the network type of the device.
     * 
     * @return 2G , 3G , UNKNOWN
     */
    public String Diag_GetNetworkType() {
		// Only mobile connections are classified. Wi-Fi, no connection, and mobile subtypes
		// outside these lists (such as LTE) all give "UNKNOWN".
		String strNetworkType = "UNKNOWN";
		
		ConnectivityManager conMan = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network.
		if (null != conMan.getActiveNetworkInfo()) {
			NetworkInfo info = conMan.getActiveNetworkInfo();

			if (null != info && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
					strNetworkType = "2G";
				}

				else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
					strNetworkType = "3G";
				}
			}
		}

		return strNetworkType;
	}
    
    /**
     * return the IMSI of the current device.
     * 
     * @return
     */
    public String Diag_GetDeviceIMSI() {
		TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);  
		// getSubscriberId returns null when the subscriber ID is unavailable, for example when
		// there is no SIM.
		return tel.getSubscriberId();
	}
	
    /**
     * return the IMEI of the current device.
     * 
     * @return
     */
    public String Diag_GetDeviceIMEI() {
		TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);  
		// getDeviceId returns null when the device ID is unavailable.
		return tel.getDeviceId(); 
	}
}
