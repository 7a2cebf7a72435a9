/*
 * A single background thread that ticks each registered event source every two minutes until a
 * stop flag is set, and also relays user actions to those sources. The one instance is built from
 * the daemon service, which supplies the system notification manager and the launching app's icon.
 * Events are added through RegistEvent into the same list that the loop and the relay methods
 * walk. PlayNotification posts a notification for a sku whose package is found locally.
 */
package com.valvizo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valvizo.events.IEventTick;

import java.util.ArrayList;

public class ValviZoNotificationThread extends Thread {
	public static ValviZoNotificationThread m_sNotificationThread = null;

	private boolean _isInitialized = false;
	/**
	 * Volatile, so a flag set by stopThread from another thread is seen by the run loop.
	 */
	private volatile boolean _isInterrupted = false;
	private NotificationManager _systemNotificationManager;
	private int _notificationIconResId = -1;
	@SuppressWarnings("deprecation")
	private Notification _notification = null;
	
	private ValviZoDaemonService _daemonService = null;

	private ArrayList<IEventTick> mEventArray = null;
	
	private ValviZoNotificationThread(ValviZoDaemonService daemonService) {
		_daemonService = daemonService;
		initNotificationComponents();
	}
	
	public void SetService(ValviZoDaemonService daemonService)
	{
		 _daemonService = daemonService;
	}
	
	public static ValviZoNotificationThread Instance(ValviZoDaemonService daemonService)
	{
		if (m_sNotificationThread == null)
		{
			m_sNotificationThread = new ValviZoNotificationThread(daemonService);
		}
		
		return m_sNotificationThread;
	}
	@Override
	public void run() {
		// If initialization did not complete, run returns at once and the thread ends.
		if (_isInitialized) 
		{
			while(!_isInterrupted)
			{
				for(IEventTick event: mEventArray)
				{
					event.Tick();
				}
				// Two minutes between passes; the stop flag is checked only after each sleep.
				ThreadSleep(1000*60*2);
			}
		}
	}
	
	public void UpdateSkedualTime(String pckName)
	{
		for(IEventTick event: mEventArray)
		{
			event.UpdateUserOpt();
			if(pckName != null)
				event.UpdateSkuUserOpt(pckName);
		}
	}
	
	public void onUserStartGameEvent(String pckName)
	{
		for(IEventTick event : mEventArray)
		{
			event.OnUserStartGameEvent(pckName);
		}
	}
	
	/**
	 * An interrupt cuts the sleep short and is swallowed; the loop then rechecks the stop flag and
	 * ticks again if it is not set.
	 */
	private void ThreadSleep(int ms){
		try 
		{
			Thread.sleep(ms);
		} 
		catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * Does not interrupt the thread, so stopping can take up to one full sleep.
	 */
	public void stopThread() {
		_isInterrupted = true;
	}
	
	public void RegistEvent(IEventTick event)
	{
		mEventArray.add(event);
	}
	
	@SuppressWarnings("deprecation")
	private void initNotificationComponents() {
		_systemNotificationManager = (NotificationManager)_daemonService.getSystemService(ValviZoDaemonService.NOTIFICATION_SERVICE);
		
		String dstPackageName = _daemonService.getPackageName();
		PackageManager packageMananger = _daemonService.getPackageManager();
		// The service's package needs a launcher activity; without one, getLaunchIntentForPackage
		// returns null and this line throws.
		ComponentName dstComponentName = packageMananger.getLaunchIntentForPackage(dstPackageName).getComponent();
		
		dstPackageName = dstComponentName.getPackageName();
		PackageInfo packageInfo = null;
		try 
		{
			packageInfo = packageMananger.getPackageInfo(dstPackageName, PackageManager.GET_ACTIVITIES);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.e("DEBUG","ERROR: failed to get Packa geInfo");
			e.printStackTrace();
			_isInitialized = false;
		}
		ApplicationInfo appInfo = packageInfo.applicationInfo;
		
		
		// The launching app's icon, used later for every posted notification.
		_notificationIconResId = appInfo.icon;
		
		Intent intent=new Intent();
		intent.setComponent(dstComponentName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_isInitialized = true;
		_notification = new Notification();
		// The event list exists only after this method finishes, so RegistEvent and every loop
		// over it depend on the constructor having completed.
		mEventArray = new ArrayList<IEventTick>();
	}

	/**
	 * Ignores packName and returns the launching app's icon for any package.
	 */
	public int GetPackageIcon(String packName)
	{
		return _notificationIconResId;
	}
	@SuppressWarnings("deprecation")
	public void PlayNotification(ValviZoNotificationAbstract notification) 
	{
		// Nothing is posted when the sku has no local package.
		String gamePackege = PCPLocalGameMgr.Instance().GetPackage( notification.GetSkuId());
		if(gamePackege != null)
		{
			int resid =  GetPackageIcon(gamePackege);
			// A new object replaces the shared _notification on every call; FLAG_AUTO_CANCEL below
			// removes it when the user taps it.
			_notification = new Notification(resid, notification.text, System.currentTimeMillis());
			_notification.tickerText = notification.text;
			
			PendingIntent pendingIntent = NtfAction.Instance().GetUserOptAction(notification);
			 
			_notification.setLatestEventInfo(_daemonService, notification.title, notification.text, pendingIntent); 
			_notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Posting under the notification's id replaces any earlier one with the same id.
			_systemNotificationManager.notify(notification.getId(), _notification);
		}
	}
}
