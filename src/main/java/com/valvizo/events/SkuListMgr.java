/*
 * Keeps the local map from sku ids to installed packages current by fetching the sku list ("I2")
 * once the fetch interval has passed. In Tick, IsGetSkuTimeOut records the fetch time first; the
 * fetch then caches a non-empty response as "skus" and rebuilds the map. After that the interval
 * is reset from TimeStrategy. FillSkuList also replays the cached response when the factory
 * creates this object.
 */
package com.valvizo.events;

import com.valvizo.network.PCPNetWork;
import com.valvizo.util.NtfUtil;
import com.valvizo.util.PCPLocalGameMgr;
import com.valvizo.util.TimeStrategy;
import com.valvizo.util.ValviZoNotificationConfigManger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuListMgr implements IEventTick {
    private Map<String, String> params = null;
    /**
     * Milliseconds between fetches; 0 until an interval is set.
     */
    private long   mGetSkuDisTime    = 0;
    /**
     * The epoch when no fetch was stored or the stored time fails to parse, so the first check
     * times out.
     */
    private Date   mLastGetSkuListTime = null;

	
	public SkuListMgr()
	{
	   params = new HashMap<String, String>();
	   
	}
	
	public void Tick() 
	{
       if (IsGetSkuTimeOut())
       {
    	   GetServerBaserInfo();
    	   
    	   // Read after the fetch, so any timing that FillSkuList loaded from "tml" applies to the
    	   // next interval.
    	   long disTime = TimeStrategy.Instance().GetSkuSkeduTime();
    	   RestSkuDisTime(disTime);
       }
	}
	
	public void SetSkuDisTime()
	{
		long disTime = TimeStrategy.Instance().GetSkuSkeduTime();
		RestSkuDisTime(disTime);
	}
	
	public void  SetLastGetSkuListTime(String data)
	{
		if (data.equals("none"))
		{
			mLastGetSkuListTime = new Date();
			mLastGetSkuListTime.setTime(0);
		}
	    
		else
		{
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		    try 
			{
				mLastGetSkuListTime = myFormatter.parse(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
	
				mLastGetSkuListTime = new Date();
		    	mLastGetSkuListTime.setTime(0);
			}
		}
	    	 
	}
	
	private boolean IsGetSkuTimeOut()
	{
		boolean isOut = false;
		
		Date now = new Date();
		long disTime = now.getTime() - mLastGetSkuListTime.getTime();
		
	    if (disTime >= mGetSkuDisTime)
		 {
			NtfUtil.SaveLogServer("mac=" + NtfUtil.GetWifiMac() + "  GetSkuTimeOut " + " " +" locaTime= " + NtfUtil.GetDateStr(now));
			
			
			String strTime = NtfUtil.GetDateStr(now);
			// The time is stored before the fetch is made, so a failed fetch still waits a full
			// interval before the next try.
			NtfUtil.SaveDatalocal("lstSkuTime", strTime);
			
			// first timeout: fall back to one day until the server schedule is set
			if (mGetSkuDisTime == 0)
			   mGetSkuDisTime = ValviZoNotificationConfigManger.OneDayTime;
			mLastGetSkuListTime = now;
			isOut = true;
		 }

	    return isOut;
	}
	
    private void RestSkuDisTime(long dis)
    {
        mGetSkuDisTime = dis;
    }
    
    public void SetSkuTime(long dis)
    {
    	mGetSkuDisTime = dis;
    }
	
	private void GetServerBaserInfo()
	{
		String data = GetGameConfig();
		FillSkuList(data);
		
		NtfUtil.SaveLogServer("mac=" + NtfUtil.GetWifiMac() + "  getskuList " + " " +" locaTime= " + NtfUtil.GetLocalTime());
	}
	
	private String GetGameConfig()
	{  
		Map<String, String> prama = GetConfigXmlParams();
		String strResult = PCPNetWork.GetNetData(prama);
				
		// Only a non-empty result replaces the cache, so a failed fetch keeps the last good sku
		// list.
		if (strResult.length() > 0)
		{
			NtfUtil.SaveDatalocal("skus", strResult);
		
		}
		return strResult;
	}
	
	public void FillSkuList(String data )
	{
		// "none" is the value read when nothing was stored.
		if (data == null || data.length() == 0 || data.equals("none"))
			return;
		try 
		{
			JSONObject jsonObj = new JSONObject(data);
	        int result = jsonObj.getInt("r");
	        
	        if (result == 0)
	        {
	        	JSONObject objD = jsonObj.getJSONObject("d");
			
	        	// The map is cleared only when "r" is 0. A JSONException partway through "sl"
	        	// leaves only the entries added before it.
	        	PCPLocalGameMgr.Instance().ClearIdMap();
	        	
	        	// "tml" is optional and is loaded only when present.
	        	if (objD.has("tml"))
					TimeStrategy.Instance().LoadServerTimeStrage(objD.getJSONArray("tml"));
				
				JSONArray ctnList = objD.getJSONArray("sl");
				
				PCPLocalGameMgr.Instance().GetExistValvizoGame();
				
				for (int i = 0; i < ctnList.length(); ++i)
				{
					JSONObject ctnObj = (JSONObject)ctnList.get(i);
					
					String strId = ctnObj.getString("si");
					int skuId = Integer.parseInt(strId);

					String packName = ctnObj.getString("pn");
					
					// Only packages found on the device are mapped; entries for other packages are
					// skipped.
					if (PCPLocalGameMgr.Instance().IsPackgeExist(packName))
					{
						PCPLocalGameMgr.Instance().AddPackId(skuId, packName);
					}
				}
	        }
		
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	private Map<String, String> GetConfigXmlParams()
	{
		params.clear();
		params.put("req", "I2");
		
		return params;
	}

	public void UpdateUserOpt() 
	{
        long disTime = TimeStrategy.Instance().GetSkuSkeduTime();
        RestSkuDisTime(disTime);
	}

	@Override
	public void UpdateSkuUserOpt(String pckName) {}

	@Override
	public void OnUserStartGameEvent(String pckName) {}
}
