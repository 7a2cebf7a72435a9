/*
 * The single entry object that ties the notification thread to the daemon service, registers four
 * event sources on it and forwards user actions to it. getInstance builds it once, and
 * StartValvizoService then starts the thread. Static fields hold the starting package name and two
 * icon ids, each icon settable only while it is still zero.
 */
package com.valvizo.util;

import android.util.Log;

import com.valvizo.events.EventFactory;
import com.valvizo.events.GlobalNtfEventFactory;
import com.valvizo.events.RewardEvent.SendUserRewardEventsFactory;
import com.valvizo.events.SkuListEventFactory;
import com.valvizo.events.WeekNtfEventFactory;
import com.valvizo.network.PCPNetWork;

public class ValviZoNotificationManager {
	private static ValviZoNotificationManager _thisInstance = null;
	private ValviZoNotificationThread notifictionThread = null;
	private boolean isInitialized = false;
	private static int pvz2IconId = 0;
	private static int bejeweledblitzIconId = 0;
	private static String packName = "";
	
	
	private ValviZoNotificationManager(ValviZoDaemonService daemonService) {
		notifictionThread = ValviZoNotificationThread.Instance(daemonService);
		initNotificationList();
	}
	
	
	/**
	 * A null name skips the per-package update on each event but still refreshes the general
	 * user-option state.
	 */
	public void UpdateSkedualTime(String pckName)
	{
		if (notifictionThread != null)
			notifictionThread.UpdateSkedualTime(pckName);
	}
	
	public void OnUserStartGameEvent(String pckName)
	{
		if (notifictionThread != null)
			notifictionThread.onUserStartGameEvent(pckName);
	}
	
	/**
	 * Thread.start may run only once per object, and ValviZoNotificationThread.Instance keeps
	 * handing out the same object, so a thread that has finished cannot be started again through
	 * here.
	 */
	private void startNotficationThread() {
		if (isInitialized) {
			if (notifictionThread != null) {
				if (!notifictionThread.isAlive()) {
					notifictionThread.start();
				}
			}
		}
	}
	
	public void  SetDebugVersionConfig()
	{
		PCPNetWork.SetURl(ValviZoNotificationConfigManger.Debug_URL);
	}
	
	public void  SetReleaseVersionConfig()
	{
		PCPNetWork.SetURl(ValviZoNotificationConfigManger.Release_URL);
	}
	
	
	/**
	 * A null service gives null and does not create or touch the instance.
	 */
	public static ValviZoNotificationManager getInstance(ValviZoDaemonService daemonService) {
		if (daemonService == null)
		{
			return null;
		}
		if (_thisInstance == null) {
			_thisInstance = new ValviZoNotificationManager(daemonService);
		}
		else
		{
			Log.d("666666666666666  ", "  have the instance not new ");
		}
			
		// An instance that did not finish initializing is dropped, so the caller gets null and the
		// next call builds again.
		if (!_thisInstance.isInitialized)
		{
			_thisInstance = null;
		}
			
		return _thisInstance; 
	}
	
	public void StartValvizoService()
	{	
		if (_thisInstance != null)
			_thisInstance.startNotficationThread();
	}

	private void initNotificationList(){
		// Set before registering so startNotficationThread accepts the instance; the four
		// factories are registered in this order, which is the order the thread ticks them.
		isInitialized = true;
		
		EventFactory sEvent = new SkuListEventFactory();
		notifictionThread.RegistEvent(sEvent.CreteEvent());
		
		EventFactory wEvent =new WeekNtfEventFactory(); 
		notifictionThread.RegistEvent(wEvent.CreteEvent());
		
		EventFactory gEvent =new GlobalNtfEventFactory(); 
		notifictionThread.RegistEvent(gEvent.CreteEvent());
		
		EventFactory rewEvent =new SendUserRewardEventsFactory(); 
		notifictionThread.RegistEvent(rewEvent.CreteEvent());
		
	}

	/**
	 * Only raises the thread's stop flag, and the loop exits after its current sleep. Clearing
	 * _thisInstance makes the next getInstance build a new manager, which gets the same thread
	 * object back.
	 */
	public void stopNotifications() {
		notifictionThread.stopThread();
		_thisInstance = null;
	}
	
	public static String getStarAppPackName()
	{
		return packName;
	}
	public static void  setStartAppPackName(String i_packName)
	{
		 packName = i_packName;
	}
	
	public static int getPvz2IconId()
	{
		return pvz2IconId;
	}
	public static void  setPvz2IconId(int i_pvz2IconId)
	{
		 // The first non-zero id wins; later calls change nothing. The Bejeweled setter below
		 // works the same way.
		 if(pvz2IconId == 0)
			 pvz2IconId = i_pvz2IconId;
	}
	
	
	public static int getBejeweledblitzIconId()
	{
		return bejeweledblitzIconId;
	}
	public static void  setBejeweledblitzIconId(int i_bejeweledblitzIconId)
	{
		if(bejeweledblitzIconId == 0)
			bejeweledblitzIconId = i_bejeweledblitzIconId;
	}
	
	public static int  GetPackageIcon(String packName)
	{
		int iconId;
		// Any name containing "pvz2" gets that icon and every other name gets the other one; a
		// null name throws.
		if(packName.contains("pvz2"))
		{
			Log.e("DEBUG====","GET pakckgetName = " +packName + " icon id = "+ValviZoNotificationManager.getPvz2IconId());
			iconId = ValviZoNotificationManager.getPvz2IconId();
		}
		else
			iconId = ValviZoNotificationManager.getBejeweledblitzIconId();
		return iconId;
	}
	

}
