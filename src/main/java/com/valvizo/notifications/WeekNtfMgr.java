/*
 * Keeps a singleton list of weekly notifications taken from the "wnl" array of the global reply,
 * plays each one, and tracks the highest "p" index seen, which the global request sends back as
 * "w". The index is tied to a day: each Tick and each GetMaxWeeklyIndex call compares today with
 * mWeekDate and, when the day differs, resets the index to 0 and saves the new date.
 */
package com.valvizo.notifications;

import com.valvizo.events.IEventTick;
import com.valvizo.util.NtfUtil;
import com.valvizo.util.ValviZoNotificationAbstract;
import com.valvizo.util.ValviZoNotificationForPlay;
import com.valvizo.util.ValviZoNotificationThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekNtfMgr extends NtfMgr implements IEventTick {

	/**
	 * The public constructor also sets this field, so building a second instance replaces the one
	 * Instance returns.
	 */
	public static WeekNtfMgr mWeekNtfMgr = null;
	
	private Date mWeekDate = null;
	/**
	 * Highest weekly "p" seen since the last day change, saved as "maxWkIndex".
	 */
	private long maxWeeklyIndex = 0;
	
	private ArrayList<ValviZoNotificationAbstract> _notificationList = null;
	
	public static WeekNtfMgr Instance()
	{
		if(mWeekNtfMgr == null)
		{
			mWeekNtfMgr = new WeekNtfMgr();
		}
		return mWeekNtfMgr;
	}
	
	public WeekNtfMgr()
	{
		mWeekNtfMgr = this;
		_notificationList = new ArrayList<ValviZoNotificationAbstract>();
	}
	
	
	@Override
	public void Tick() {
		OperByDate();
		
	}
	@Override
	public void FillData(String data) 
	{

	}
	
	/**
	 * Replaces the list and saves each higher "p" as soon as it is seen. The entries parsed before
	 * a JSON error are still played.
	 */
	public void FillData(JSONArray jsArray)
	{
		ClearNotificationList();
		int i = 0;
		try {
			for(i = 0; i < jsArray.length(); i++)
			{
				JSONObject ctnObj = (JSONObject) jsArray.get(i);
				
				
				ValviZoNotificationForPlay notificationForPlay = new ValviZoNotificationForPlay(1, ctnObj.getString("i"), 
						ctnObj.getString("c"), -1, 3);
				String ss = ctnObj.getString("s");				
				notificationForPlay.SetSkuId(Integer.parseInt(ss));
				notificationForPlay.setNtType(Integer.parseInt(ctnObj.getString("t")));
				notificationForPlay.setUrl(ctnObj.getString("u"));	
				
				int index = Integer.parseInt(ctnObj.getString("p"));
				// Unlike the global list, the maximum carries across batches, so a lower index in
				// a later batch never lowers it.
				if(index > maxWeeklyIndex)
				{
					maxWeeklyIndex = index;
					NtfUtil.SaveDatalocal("maxWkIndex", Long.toString(maxWeeklyIndex));
				}
				
				notificationForPlay.setId(index);
						
				_notificationList.add(notificationForPlay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendNotificationList();
	}
	
	private void sendNotificationList() 
	{
		for (ValviZoNotificationAbstract n : _notificationList)
		{
			ValviZoNotificationThread.Instance(NtfUtil.GetPCPService()).PlayNotification(n);
		}
	}
	
	public long GetMaxWeeklyIndex()
	{
		OperByDate();
		return maxWeeklyIndex;
	}
	
	// resets the weekly index once the day has changed
	private void OperByDate()
	{
		Date now = new Date();
		Calendar  c =  Calendar.getInstance(); 
		c.setTime(now);
		// Example: year Y and day 45 give Y*1000+45; because DAY_OF_YEAR never exceeds 366, two
		// different dates never produce the same key.
		int nowDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		
		// mWeekDate must be set by SetWeekDate first. Days are compared by year and day of the
		// year.
		c.setTime(this.mWeekDate);
		int lastDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		if(nowDay != lastDay)
		{
			// Only the in-memory index is cleared; the saved "maxWkIndex" keeps its old value
			// until a higher index is saved.
			maxWeeklyIndex = 0;
			String strDate = NtfUtil.GetDateStr(now);
			mWeekDate = now;
			NtfUtil.SaveDatalocal("wkDate", strDate);
			NtfUtil.SaveLogServer(NtfUtil.GetWifiMac() + " today is pass");
		}
	}
	
	private void ClearNotificationList() 
	{
		_notificationList.clear();
	}
	
	public void SetWeekDate(String data)
	{
		if(data.equals("none"))
		{
			// "none" starts the day from now and saves it; a parse failure also uses now but does
			// not save it.
			mWeekDate = new Date();
			String strDate = NtfUtil.GetDateStr(mWeekDate);
			NtfUtil.SaveDatalocal("wkDate", strDate);
		}
		else
		{
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				mWeekDate = myFormatter.parse(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mWeekDate = new Date();
			} 
		}
	}
	

	
    public void SetMaxWkIndex(String data)
    {
    	// "none" and text that cannot be parsed both set the index to 0.
    	if(data.equals("none"))maxWeeklyIndex = 0;
		else
		{
			try
			{
				maxWeeklyIndex = Integer.parseInt(data);
			} 
			catch (NumberFormatException e) 
			{
				maxWeeklyIndex = 0;
				e.printStackTrace();
			}
			
		}
    }
    
	@Override
	public void UpdateUserOpt() 
	{
		
		
	}
	@Override
	public void UpdateSkuUserOpt(String pckName) {
		
	}
	

	@Override
	public void OnUserStartGameEvent(String pckName) 
	{
	}
	

}
