/*
 * Builds the PendingIntent fired when the user taps a notification, choosing its target from the
 * notification's type. The lazily created singleton keeps no state; every intent is created
 * against the service context held by NtfUtil, so NtfUtil.SetPCPService must have been called
 * first.
 */
package com.valvizo.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class NtfAction {

	public static NtfAction s_NtfAction = null;
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static NtfAction Instance(){
		if(s_NtfAction == null){
			s_NtfAction = new NtfAction();
		}
		return s_NtfAction;
	}
	
	private NtfAction(){}
	
	// Notification type: 0 = text, 1 = game, 2 = url
	public PendingIntent GetUserOptAction(ValviZoNotificationAbstract notification){
		PendingIntent pResult =null;
		// Types other than 0, 1 and 2 leave pResult null, so the caller gets no click action for
		// them.
		switch(notification.getNtType()){
			case 0:{
				pResult = GetTextPending();
				break;
			}
			
			case 1:{
				pResult = GetGamePending(notification);
				// A game notification whose package or launch intent cannot be found falls back to
				// the text action.
				if(pResult==null){
					pResult = GetTextPending();
				}
				break;
			}
			
			case 2:{
				pResult = GetUriPending(notification.getUrl());
				break;
			}
			
			default:
				break;
		}
		return pResult;
	}
	
	private PendingIntent  GetTextPending(){
		Intent intent = new  Intent();
		intent.setPackage(NtfUtil.GetPakcName());
		// With request code 0 and flags 0, repeated text notifications resolve to the same
		// PendingIntent for this package-only intent.
		return PendingIntent.getActivity(NtfUtil.GetPCPService(), 0, intent, 0);
	}
	
	private PendingIntent GetGamePending(ValviZoNotificationAbstract notfication){
		PackageManager packageMananger = NtfUtil.GetPCPService().getPackageManager();
		// The sku id is mapped to a package name through PCPLocalGameMgr; a null result ends in a
		// null return.
		String gamePackege = PCPLocalGameMgr.Instance().GetPackage(notfication.GetSkuId());
		if(gamePackege !=null){
			Intent intent = packageMananger.getLaunchIntentForPackage(gamePackege);
			if(intent !=null){
				// Without a url the game gets the service's fixed key and value; with one, the url
				// goes under the reward key instead.
				if(notfication.getUrl() == null){
					intent.putExtra(ValviZoPushNotificationService.getSrvkey(), ValviZoPushNotificationService.getSrvValue());
				}
				else{
					intent.putExtra(ValviZoPushNotificationService.getSrvRwdKey(), notfication.getUrl());
				}
				// NEW_TASK is required because the activity is started from a service context
				// rather than from an activity. The notification's id as request code keeps one
				// click action per notification, and UPDATE_CURRENT gives it the latest url.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return PendingIntent.getActivity(NtfUtil.GetPCPService(), notfication.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
		
		return null;
	}
	
	private PendingIntent GetUriPending(String url){
		// The url is parsed as given; the type 2 branch passes getUrl() in unchecked.
		Uri uri = Uri.parse(url);
		Intent intent = new  Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(NtfUtil.GetPCPService(), 0, intent, 0);
	}
}
