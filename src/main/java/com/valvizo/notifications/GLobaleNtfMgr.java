/*
 * Polls the server for notifications on a timer and plays what it gets back. Each Tick checks
 * whether mGetNtfDisTime has passed since mLastGetNtfcTime; if so, it stamps the new time, builds
 * the "I1" request from the highest notification index, the weekly index and the local SKU ids,
 * and hands the reply to FillData. FillData parses the global list, records a higher index, passes
 * the weekly list to WeekNtfMgr and the timing data to TimeStrategy, then plays each notification.
 * SetLastGetNtfcTime must run before the first Tick, because the timeout check reads that date.
 */
package com.valvizo.notifications;

import android.os.Build;
import android.util.Log;

import com.valvizo.events.IEventTick;
import com.valvizo.network.PCPNetWork;
import com.valvizo.util.NtfUtil;
import com.valvizo.util.PCPLocalGameMgr;
import com.valvizo.util.ValviZoNotificationAbstract;
import com.valvizo.util.ValviZoNotificationConfigManger;
import com.valvizo.util.ValviZoNotificationForPlay;
import com.valvizo.util.ValviZoNotificationThread;
import com.valvizo.util.TimeStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLobaleNtfMgr extends NtfMgr implements IEventTick {
	private Map<String, String> params = null;
	private int intKey = 0;
	/**
	 * Highest "p" index received so far, saved as "maxNtfIndex" and sent in each request as "l".
	 */
	private int maxNotfIndex = 0;
	/**
	 * Gap in milliseconds between polls; 0 lets the next Tick poll whenever the clock is not
	 * behind the last poll time.
	 */
	private long mGetNtfDisTime = 0;
	private ArrayList<ValviZoNotificationAbstract> _notificationList = null;
	private Date mLastGetNtfcTime = null;
	
	public GLobaleNtfMgr()
	{ 
		_notificationList = new ArrayList<ValviZoNotificationAbstract>();
		params = new HashMap<String, String>();
		
	}
	
	public void FillData(String data)
	{
		// An empty string, which GetNetData returns when no URL is set, leaves the list and all
		// state unchanged.
		if(data.length() != 0)
		{
			ClearNotificationList();
			JSONObject jsonObj = null;  
		   
			try {  
				jsonObj = new JSONObject(data);
				int result = jsonObj.getInt("r");
				// The list is already cleared at this point, so a reply whose "r" is not 0 leaves
				// nothing to play.
				if(result == 0)
				{
					JSONObject objD = jsonObj.getJSONObject("d");
					if(intKey > 128)
						intKey = 0;
						JSONArray ctnList = objD.getJSONArray("nl");
						// Returns the largest "p" in this batch, and the stored maximum is only
						// raised here, never lowered.
						int nowIndex = SaveNotificationList(ctnList);
						if(maxNotfIndex < nowIndex)
						{
							maxNotfIndex = nowIndex;
							NtfUtil.SaveDatalocal("maxNtfIndex", Integer.toString(maxNotfIndex));
						}
				
				
						if(objD.has("wnl"))
						{
							WeekNtfMgr.Instance().FillData(objD.getJSONArray("wnl"));
						
						}
						if(objD.has("tml"))
						{
							TimeStrategy.Instance().LoadServerTimeStrage(objD.getJSONArray("tml"));
						}
						// Plays every entry that was parsed, including those read before a bad
						// entry, but nothing is played if "nl" itself is missing.
						sendNotificationList();
					
					
				}

			} catch (JSONException e) {  
				e.printStackTrace();  
			}  
			
		}
	}
	
	private int SaveNotificationList(JSONArray jsArray)
	{
		int i = 0;
		int notIndex = 0;
		try {
			for(i = 0; i < jsArray.length(); i++)
			{
				JSONObject ctnObj = (JSONObject) jsArray.get(i);
				
				// Type 0 marks a global entry; WeekNtfMgr builds the same object with 1.
				ValviZoNotificationForPlay notificationForPlay = new ValviZoNotificationForPlay(0, ctnObj.getString("i"), 
						ctnObj.getString("c"), -1, 3);
				String ss = ctnObj.getString("s");				
				notificationForPlay.SetSkuId(Integer.parseInt(ss));
				notificationForPlay.setNtType(Integer.parseInt(ctnObj.getString("t")));
				notificationForPlay.setUrl(ctnObj.getString("u"));		
				
				// Example: entries with p = 3, 7 and 5 make this method return 7.
				int index = Integer.parseInt(ctnObj.getString("p"));
				if(index > notIndex)
					notIndex = index;
				notificationForPlay.setId(index);
						
				_notificationList.add(notificationForPlay);
				
			}
			
		} catch (JSONException e) {
			// A bad entry ends the loop; earlier entries stay in the list, and the returned
			// maximum covers only them.
			e.printStackTrace();
		}
		return notIndex;
	}
	
	public void Tick()
	{
		if(IsGetNotificationTimeOut())
		{
			GetServerNotificatonList();
		}
	}
	
	public void SetMaxNotIndex(String data)
	{
		// "none" and text that cannot be parsed both reset the index to 0.
		if(data.equals("none"))maxNotfIndex = 0;
		else
		{
			try
			{
				maxNotfIndex = Integer.parseInt(data);
			} 
			catch (NumberFormatException e) 
			{
				maxNotfIndex = 0;
				e.printStackTrace();
			}
			
		}
	}
	
	
	@Override
	public void UpdateUserOpt() {
		// Passing 0 asks TimeStrategy for the interval at zero elapsed time; the check below then
		// raises the result to the release minimum.
		long ntldisTime = TimeStrategy.Instance().GetNotficationSkedulTime(0);
		// never poll more often than every 8 hours
		if(ntldisTime < ValviZoNotificationConfigManger.Release_GetNtfList_DisTime)
			ntldisTime = ValviZoNotificationConfigManger.Release_GetNtfList_DisTime;
		SetNtfDisTime(ntldisTime);
		
	}

	
	@Override
	public void UpdateSkuUserOpt(String path) {
		
	}
	
	@Override
	public void OnUserStartGameEvent(String pckName)
	{
		
		
	}
	
	private void sendNotificationList() {
		for (ValviZoNotificationAbstract n : _notificationList) {
			ValviZoNotificationThread.Instance(NtfUtil.GetPCPService()).PlayNotification(n);
		}
	}
	
	private void ClearNotificationList() {
		_notificationList.clear();
	}
	
	public void SetNtfDisTime(long dis)
	{
		mGetNtfDisTime = dis;
	}
	
	public void SetLastGetNtfcTime(String data)
	{
		// "none" and text that cannot be parsed both set the epoch, so the first Tick sees a huge
		// gap and polls at once.
		if(data.equals("none"))
		{
			mLastGetNtfcTime = new Date();
			mLastGetNtfcTime.setTime(0);
		}
		else
		{
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				mLastGetNtfcTime = myFormatter.parse(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mLastGetNtfcTime = new Date();
				mLastGetNtfcTime.setTime(0);
			} 
		}
	}
	
	private boolean IsGetNotificationTimeOut()
	{
		Date now = new Date();
		
		// mLastGetNtfcTime starts as null, so this line fails unless SetLastGetNtfcTime has run
		// first.
		long  disTime = now.getTime() - mLastGetNtfcTime.getTime();
		Log.d("++++++++", "IsGetNotificationTimeOut"+" = "+disTime +  " dis = "+mGetNtfDisTime);
		
		boolean isTimeOut = false;
		if(disTime >= mGetNtfDisTime )
		{
			isTimeOut = true;
			// A zero interval becomes the release minimum here, although SetSkedulDisTime, which
			// runs right after the poll, sets the interval again.
			if(mGetNtfDisTime == 0)
				SetNtfDisTime(ValviZoNotificationConfigManger.Release_GetNtfList_DisTime);
			// The time is stamped and saved before the request is sent, so a request that returns
			// nothing still waits a full interval.
			mLastGetNtfcTime = now;
			String strTime = NtfUtil.GetDateStr(now);
			NtfUtil.SaveDatalocal("lstNtfcTime", strTime);
			
		}
		return isTimeOut;
	}
	
	private void GetServerNotificatonList()
	{
		String data =  GetNotificationList();
		FillData(data);
		SetSkedulDisTime();
		NtfUtil.SaveLogServer("mac="+NtfUtil.GetWifiMac() + "  getnotificationlist" +"  locaTime= " +NtfUtil.GetLocalTime());
	}
	
	
	
	public void SetSkedulDisTime()
	{
		String strLastTime = NtfUtil.GetUserlastOpt();
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lstDate;
		// With no recorded last activity, the interval is set to 0 and NtfUtil.SaveUserLastOpt is
		// called, so the next Tick polls again right away; the floor below is not applied on this
		// path.
		if(strLastTime.equals("none"))
		{
			lstDate = new Date();
			
			SetNtfDisTime(0);
			PCPLocalGameMgr.Instance().GetSkuIdList();
			NtfUtil.SaveUserLastOpt();
		}
		else
		{
			
			try {
				lstDate = myFormatter.parse(strLastTime);
			} catch (Exception e) 
			{
				e.printStackTrace();
				lstDate = new Date();
				// When parsing fails, elapsed time is measured from now, so TimeStrategy sees
				// close to 0; the 0 set here is replaced a few lines below.
				SetNtfDisTime(0);
			} 
			
			Date now = new Date();
			
			long  disTime = now.getTime() - lstDate.getTime();
			long ntldisTime = TimeStrategy.Instance().GetNotficationSkedulTime(disTime);
			if(ntldisTime < ValviZoNotificationConfigManger.Release_GetNtfList_DisTime)
				ntldisTime = ValviZoNotificationConfigManger.Release_GetNtfList_DisTime;
			SetNtfDisTime(ntldisTime);	
			String strTarget = "mac="+NtfUtil.GetWifiMac()+ "SetSkedulDisTime = " + ntldisTime;
			NtfUtil.SaveLogServer(strTarget);
			
		}
	}

	private String GetNotificationList() 
	{
		Map<String,String> prama = GetNotiReqParams();
		String strResult = PCPNetWork.GetNetData(prama);
		// Only a non-empty reply is cached under "skedul", so an empty fetch keeps the last saved
		// reply.
		if(strResult.length() > 0)
		{
			NtfUtil.SaveDatalocal("skedul", strResult);
		}
		return strResult;
	}
	
	private Map<String,String> GetNotiReqParams()
	{
		// The same map is cleared and refilled on every request, so a map returned earlier is only
		// valid until the next call.
		params.clear();
		params.put("req", "I1");
		params.put("m", NtfUtil.GetUUId());
		params.put("v", Build.VERSION.SDK);
		params.put("l", String.valueOf(maxNotfIndex));
		// Reading the weekly index through GetMaxWeeklyIndex lets WeekNtfMgr reset it to 0 first
		// if the day has changed.
		params.put("w", String.valueOf(WeekNtfMgr.Instance().GetMaxWeeklyIndex()));
		params.put("e", "2");
		JSONArray jsArray = PCPLocalGameMgr.Instance().GetLocalIdArray();
		// permitted skus
		params.put("s", jsArray.toString());
		params.put("c", "[]");
		return params;
	}
		
}
