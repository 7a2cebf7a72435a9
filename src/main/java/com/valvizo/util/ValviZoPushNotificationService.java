/*
 * A client-side helper, kept as one lazy instance, that starts the hosting package's daemon
 * service and passes it the last package the user acted on. SetOwnActivity must be called first:
 * without an activity the start calls return 1 and SetUserLastOpt does nothing. The service action
 * is the package name plus a fixed suffix, and each intent is limited to the same package.
 * SetUserLastOpt binds, sends the pending name in the connection callback and then unbinds at
 * once.
 */
package com.valvizo.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class ValviZoPushNotificationService {
	private static ValviZoPushNotificationService m_Notification = null;
	
	private Activity activity = null;
	
	private IRemoteService mIRemoteService = null;
	private ServiceConnection connection = new ServiceConnection() 
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mIRemoteService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService)
		{
			mIRemoteService = IRemoteService.Stub.asInterface(boundService);
			
			if(mIRemoteService != null)
			{
				  try {
					  // The name is cleared after it is sent so a later connection does not send
					  // it again; if the call throws, it stays set for the next one.
					  if(userOptPackName != null)
					  {
						  mIRemoteService.SetSkuUserLastOpt(userOptPackName);
						  userOptPackName = null;
					  }
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if(activity != null)
			{
				// Unbinds right after the one call, so each SetUserLastOpt makes its own short
				// binding.
				activity.unbindService(connection);
				mIRemoteService = null;
			}
			
		}
	};
	
	private String userOptPackName = null;
	/**
	 * Exposed through static getters; of these, only srvRwdKey has a setter.
	 */
	private static String srvkey = "com.valvizo.notice";
	private static String srvValue = "1";
	
	private static String srvRwdKey = "rwdKey";
	
	
	public void SetOwnActivity(Activity m_activity)
	{
		activity = m_activity;
	}

	/**
	 * Return codes: 0 started, 1 no activity, 2 version is neither release (1) nor debug (2).
	 */
	public int StartService(int version,String packName)
	{
		if(activity == null)
			return 1;
		if(version != ValviZoNotificationConfigManger.Release_Version && version != ValviZoNotificationConfigManger.Debug_Version)
		{
			return 2;
		}
		else
		{
			Intent intent = new Intent(GetServiceName());
			intent.setPackage(activity.getPackageName());
			Bundle bundle = new Bundle();
			bundle.putInt("version", version);
			bundle.putString("pck", packName);
			intent.putExtras(bundle);	
			activity.startService(intent);
		}
		return 0;
	}
	
	public void SetUserLastOpt(String pckName)
	{
		if(activity == null)
			return;
		Intent intent = new Intent(GetServiceName());
		intent.setPackage(activity.getPackageName());
		// Stored before binding because onServiceConnected reads it later, when the connection is
		// made.
		userOptPackName = pckName;
		activity.bindService(intent, connection,
                			Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Like the versioned overload, but it always sends the release version and has no version
	 * check.
	 */
	public int StartService(String packName)
	{
		if(activity == null)
			return 1;
		Intent intent = new Intent(GetServiceName());
		intent.setPackage(activity.getPackageName());
		Bundle bundle = new Bundle();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		bundle.putInt("version", ValviZoNotificationConfigManger.Release_Version);
		bundle.putString("pck", packName);
		intent.putExtras(bundle);	
		activity.startService(intent);
		return 0;
	}
	
	public static ValviZoPushNotificationService Instance()
	{
		if(m_Notification == null)
			m_Notification = new ValviZoPushNotificationService();
		return m_Notification;
	}


	private String GetServiceName()
	{
		if(activity == null)
		{
			return "";
		}
		String packName = activity.getPackageName();
		
		// For example, package com.example.game gives the action com.example.game_DAEMON_SERVICE.
		return packName + "_DAEMON_SERVICE";
	}
	public static String getSrvRwdKey() {
		return srvRwdKey;
	}
	public static void setSrvRwdKey(String srvRwdKey) {
		ValviZoPushNotificationService.srvRwdKey = srvRwdKey;
	}
	public static String getSrvkey() {
		return srvkey;
	}
	public static String getSrvValue() {
		return srvValue;
	}
	

}
