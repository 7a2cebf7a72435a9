/*
 * An Android service that sets up the notification manager, chooses its debug or release config,
 * and exposes an IRemoteService binder to clients. onStartCommand records the service in NtfUtil
 * and picks the config. The choice comes from the intent extras, which also save it in the
 * "PushService" preferences, or, for a start with no extras, from the saved choice. It then starts
 * the manager. START_STICKY lets the system restart the service, which takes the no-extras path.
 * Binder calls record user activity and reschedule, and onDestroy stops notifications.
 */
package com.valvizo.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Date;


public class ValviZoDaemonService extends Service 
{
	public ValviZoNotificationConfigManger valvizoNotificationConfig;
	public ValviZoNotificationManager valvizoNotificationManager;
	public NotificationManager systemNotificationManager;
	public String targetPackageName;
	public String targetClassName;
	

    /**
     * Reported by GetServiceVerion as a float, so 2 becomes 2.0f.
     */
    private int s_version = 2;

    public int GetServiceVesion()
    {
        return s_version;
    }
	
	/**
	 * Returned from onBind. Its methods read valvizoNotificationManager, which stays null until
	 * onStartCommand has run.
	 */
	private final IRemoteService.Stub mBinder = new IRemoteService.Stub () {

		@Override
		public boolean sendNotification(int nId, int nAction)
				throws RemoteException {
			return sendNotificationImpl(nId,nAction);
		}
		@Override
		public boolean setCoinReamins(int nId, int coinRemains)
				throws RemoteException {
			
			return setCoinRemainsImpl(nId,coinRemains);
		}

		@Override
		public boolean setCoinSettings(int nId, int coinMax,
				int coinIncraseRatePerMinute) throws RemoteException {
			
			return setCoinSettingsImpl(nId,coinMax,coinIncraseRatePerMinute);
		}
        public float GetServiceVerion() throws RemoteException
        {
            return GetServiceVesion();
        }

        public void StopService() throws RemoteException
        {
            stopSelf();
        }
        @Override
        public void SetUserLastOpt() throws RemoteException
        {
            // Passes null where SetSkuUserLastOpt passes the package name.
            if(valvizoNotificationManager != null)
            {
                valvizoNotificationManager.UpdateSkedualTime(null);
            }
        }
        // Saves the global last-operation mark, then updates per-sku activity only if the package
        // is registered in PCPLocalGameMgr, then reschedules for that package.
        public void SetSkuUserLastOpt(String pkName) throws RemoteException
        {
            NtfUtil.SaveUserLastOpt();
            Integer skuId = PCPLocalGameMgr.Instance().GetGameId(pkName);
            if(skuId != null)
            {
                UserOpt.Instance().UpateUserOpt(skuId);
            }
            if(valvizoNotificationManager != null)
            {
                valvizoNotificationManager.UpdateSkedualTime(pkName);
            }
        }
	};
	
	
	/**
	 * Reports whether onStartCommand has created the manager yet.
	 */
	public boolean sendNotificationImpl(int nId, int nAction) 
	{
		boolean rtn = false;
		if( valvizoNotificationManager != null ) {
			rtn = true;
		}
		return rtn;
		
	}
	
	public boolean setCoinRemainsImpl(int nId, int coinRemains)
	{
		boolean rtn = false;
		if( valvizoNotificationManager != null ) {
			rtn = true;
		}
		return rtn;
	}

	public boolean setCoinSettingsImpl(int nId, int coinMax,
			int coinIncraseRatePerMinute)
	{
		boolean rtn = false;
		if( valvizoNotificationManager != null ) {
			rtn = true;
			
		}
		return rtn;
	}
	
    @Override
    public void onCreate()
    {
        super.onCreate();
        if(valvizoNotificationManager != null)
        {
            NtfUtil.SaveLogServer("service onCreate");
        }
    }
	@Override
	public void onStart(Intent intent, int startId) {
        NtfUtil.SaveLogServer("service onStart");
		super.onStart(intent, startId);

		if(valvizoNotificationManager == null)
		{
		}

		
		
		
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;
		
	}
	
	@Override
    public boolean onUnbind( Intent intent) 
	{
		super.onUnbind(intent);
		// Returning true makes the system call onRebind when clients bind again.
		return true;
		
	}
	@Override
	public void onRebind(Intent intent) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if( valvizoNotificationManager != null ) {
			stopNotifications();
		}
	}
	

    /**
     * "debug" gives true. "release", the "none" default used when the key is missing, and any
     * other value give false.
     */
    private boolean IsDebugVerion()
    {
        SharedPreferences perf = getSharedPreferences("PushService", Context.MODE_PRIVATE);
        String version = perf.getString("ver", "none");
        if(version.equals("none"))
        {
            return false;
        }
        if(version.equals("debug"))
        {
            return true;
        }else if(version.equals("release"))
        {
            return false;
        }
        return false;
    }

    private void SaveVersion(String ver)
    {
        SharedPreferences pref = getSharedPreferences("PushService", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString("ver",ver);
        // commit writes synchronously and returns a success flag, which is ignored here.
        prefEditor.commit();
    }

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set before the manager is created, so NtfUtil already holds this service for calls made
		// during setup.
		NtfUtil.mPcpService = this;
        Bundle data = null;
        if(intent != null )
        {
            data = intent.getExtras();
        }
        // A sticky restart delivers a null intent, so the saved preference decides the mode.
        if(data == null)
        {
            boolean bDebug = IsDebugVerion();
            NtfUtil.SetVerion(bDebug);
            valvizoNotificationManager = ValviZoNotificationManager.getInstance(this);
            if(bDebug)
            {
                valvizoNotificationManager.SetDebugVersionConfig();
            }
            else
            {
                valvizoNotificationManager.SetReleaseVersionConfig();
            }
        }
        else
        {
            valvizoNotificationManager = ValviZoNotificationManager.getInstance(this);
            // getInt returns 0 when the "version" extra is absent.
            int mode = data.getInt("version");

            String packageName = data.getString("pck");
            if(packageName != null)
            {
                // For example, package "com.example.game" gives the key
                // "lstStartTime_com.example.game".
                String strDateKey = "lstStartTime_" + packageName;
                Date date = new Date();
                NtfUtil.SaveDatalocal(strDateKey, NtfUtil.GetDateStr(date));
            }

            // Called even when no "pck" extra was sent, with a null name.
            valvizoNotificationManager.OnUserStartGameEvent(packageName);


            // Example: if mode equals Release_Version, the release config is applied and "release"
            // is saved. If mode matches neither constant, an error is logged, no config is applied
            // and the saved choice is unchanged, although NtfUtil still gets false.
            boolean bDebug = mode == ValviZoNotificationConfigManger.Debug_Version;

            NtfUtil.SetVerion(bDebug);


            if(bDebug)
            {
                valvizoNotificationManager.SetDebugVersionConfig();
                SaveVersion("debug");
            }
            else if(mode == ValviZoNotificationConfigManger.Release_Version)
            {
                valvizoNotificationManager.SetReleaseVersionConfig();
                SaveVersion("release");
            }
            else
            {
                Log.e("+++ errror ","what you pass value = " + mode);

            }


        }

        // Runs on every start command, whichever path chose the config.
        valvizoNotificationManager.StartValvizoService();

        return START_STICKY;
    }

	
	
	
	public void stopNotifications() {
		if( valvizoNotificationManager != null ) {
			valvizoNotificationManager.stopNotifications();
		}
	}
	
	public void saveNotifications() {
		
	}
	
}
