/*
 * Fetches a reward schedule from the server at intervals and posts reward notifications from it.
 * Each Tick first checks whether the fetch interval has passed since the last fetch. If it has,
 * the method requests "I3", loads the response into SkuRewardsMgr, saves the raw data and fetch
 * time locally, and recomputes the interval. Then CheckSendNtf posts each target reward whose
 * delay since the user's last activity in its sku has passed and that has not been sent today.
 * mLastGetRewardTime must be set through InitWithDisTime before Tick runs, as the factory does.
 */
package com.valvizo.events.RewardEvent;

import android.os.Build;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendUserRewardEvents implements IEventTick {

	 /**
	  * Copy of the stored "rwdskd" flag: 1 after a response parsed with "r" equal to 0, and 0
	  * after an empty, rejected or unparseable one. It stays -1 until InitWithDisTime reads it.
	  */
	 private int  nRwdSkd = -1;
	 private Map<String, String> params = null;
	 private Date mLastGetRewardTime = null;
	 private ArrayList<Reward>  mTargetRewards = null;
	 /**
	  * Milliseconds that must pass since mLastGetRewardTime before the next fetch. InitWithDisTime
	  * sets it.
	  */
	 private long mGetServerSkedulTime = 0;
	
	public SendUserRewardEvents()
	{
		params = new HashMap<String, String>();
		
		
	}

	@Override
	public void Tick() 
	{
		// The refresh runs before the send check, so a newly fetched schedule is used in the same
		// tick.
		CheckGetRewardStrage();
		CheckSendNtf();
	}

	private void CheckGetRewardStrage()
	{
		Date now = new Date();
		long disTime = now.getTime() - mLastGetRewardTime.getTime();
		
		if (disTime > mGetServerSkedulTime)
		{
			String rwdData = GetServerRewardStrageTime();
			
			// An empty response clears the flag here. It is still passed on and saved as the
			// stored data.
			if (rwdData.length() == 0)
			{
				NtfUtil.SaveLocalInt("rwdskd", 0);
			}
			
		
			FillServerDate(rwdData);
			
			NtfUtil.SaveDatalocal("lstRwdTime", NtfUtil.GetDateStr(now));
			
			// The raw response is saved so that SendUserRewardEventsFactory can replay it through
			// FillTimeStrageData on the next start.
			NtfUtil.SaveDatalocal("rwdData", rwdData);
			
			// Must follow the save of "lstRwdTime": InitWithDisTime re-reads it, so
			// mLastGetRewardTime becomes now and the interval is recomputed from this fetch.
			InitWithDisTime();
			
			NtfUtil.SaveLogServer("mac=" + NtfUtil.GetWifiMac() + "  CheckGetRewardStrage " + " " +" locaTime= " + NtfUtil.GetLocalTime());
		}
	}
	
	/**
	 * Attaches the stored last-send date and send count to every reward of every sku. It needs the
	 * rewards already added, which is why FillServerDate calls it after AddSkuReward.
	 */
	public void FillLocaDateSkuRewardLastSendTime()
	{
		ArrayList<SkuReward>skuRewardList = SkuRewardsMgr.Instance().GetSkuRewardList();
		
		for(SkuReward skuRwd : skuRewardList)
		{
			ArrayList<Reward> rwList = skuRwd.GetRewards();
			
			for (Reward rwd : rwList)
			{								
				   SetLastSendDate(rwd);
				   
				   SetRewardSendRecord(rwd);
			}
		}
		
	}
	
	public void SetRewardSendRecord(Reward rwd)
	{
		// The key is the sku id, "_" and the reward id, e.g. sku 12 and id 3 give "12_3".
		// CheckSendNtf writes the same key.
		String key = "" + rwd.getSkuId() + "_" + rwd.getId();
		int nSend = NtfUtil.GetLocalInt(key);
		
		// A stored -1 is treated as no record: 0 is written back and used, so the reward counts as
		// never sent.
		if (nSend == -1)
		{
			NtfUtil.SaveLocalInt(key, 0);
			rwd.setnSend(0);
		}
		else
		{
			rwd.setnSend(nSend);
		}
		
	}
	
	private String GetServerRewardStrageTime()
	{
		// The shared params map is cleared first so that no key from an earlier request is sent.
		// The request carries the device id, the SDK level and the local id array.
		params.clear();
		params.put("req", "I3");
		
		params.put("m", NtfUtil.GetUUId());
		params.put("v", Build.VERSION.SDK);
		
		JSONArray jsArray = PCPLocalGameMgr.Instance().GetLocalIdArray();
		params.put("s", jsArray.toString());
	    
	     return PCPNetWork.GetNetData(params);
	}
	
	private void FillServerDate(String data)
	{
		 try 
		 {
				JSONObject jsonObj = new JSONObject(data);
				int result = jsonObj.getInt("r");
				
				// Expected shape: {"r":0,"d":{"rnl":[...]}}. Any nonzero "r" loads nothing.
				if (result != 0)
				{
					NtfUtil.SaveLocalInt("rwdskd", 0);
					return;
				}
				
				else
				{
					// The flag is set to 1 before "d" is read, so a JSONException later in the
					// parse sets it back to 0 in the catch.
					NtfUtil.SaveLocalInt("rwdskd", 1);
					JSONObject jsObj = jsonObj.getJSONObject("d");
					JSONArray ntfArray = jsObj.getJSONArray("rnl");
					
		
					SkuRewardsMgr.Instance().AddSkuReward(ntfArray);
					SkuRewardsMgr.Instance().SortTimeStrate();
				
					FillLocaDateSkuRewardLastSendTime();
					
		
				}				
		 }
		 catch (JSONException e) 
		 {
			 NtfUtil.SaveLocalInt("rwdskd", 0);
			 
			 e.printStackTrace();
		 }		
	}
	
	//check reward reach mTargetTime
	private void CheckSendNtf()
	{
		
		mTargetRewards = SkuRewardsMgr.Instance().GetTargetRewards();
		
		Date now = new Date();
		
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		
		
		// Days are compared by year and day of the year.
		int nowDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
		int lastSendDay = 0;
		for (Reward rwd : mTargetRewards)
		{
			SkuReward skrwd = SkuRewardsMgr.Instance().GetSkuReward(rwd.getSkuId());
			
			if (skrwd == null)
			{
				NtfUtil.SaveLogServer(" error skuRwad == null");
				continue;
			}
			
			if (skrwd.getLastOptTime() == null)
			{
				NtfUtil.SaveLogServer("====skrwd.getLastOptTime()   ===== null");
				continue;
			}
			
			// Milliseconds since the user's last activity in this sku, compared below with the
			// reward's delay.
			long nowDis = now.getTime() - skrwd.getLastOptTime().getTime();
			c.setTime(rwd.getLstSendDate());
			lastSendDay = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	    	
			// A reward is sent when it is due and either has never been sent or was last sent on
			// another day.
			if (nowDis > rwd.getDisTime() && (lastSendDay != nowDay || rwd.getnSend() == 0))
			{
				ValviZoNotificationAbstract pcpNotification = 
						new ValviZoNotificationForPlay(0, rwd.getTile(), rwd.getContent(), -1, 3);
				pcpNotification.setNtType(rwd.getType());
				pcpNotification.setUrl(rwd.getUrl());
				pcpNotification.setId(rwd.getId());
				pcpNotification.SetSkuId(rwd.getSkuId());
				
				ValviZoNotificationThread.Instance(NtfUtil.GetPCPService()).PlayNotification(pcpNotification);
		
				
				// The date and the count of 1 are stored under the same keys that SetLastSendDate
				// and SetRewardSendRecord read, so a restart keeps the reward from being sent
				// again that day. The in-memory fields are updated for later ticks.
				NtfUtil.SaveDatalocal("lstSendRwdTime" + skrwd.GetSkuId() + "_" + rwd.getId(), NtfUtil.GetDateStr(now));
				NtfUtil.SaveLocalInt("" + skrwd.GetSkuId() + "_" + rwd.getId(), 1);
				rwd.setnSend(1);
				rwd.setLstSendDate(now);
			}

		}
	
	    ResetUserTargetReward();
	}

	/**
	 * "none" means no response was stored. Any other data goes through the same parse as a live
	 * fetch, which also rewrites "rwdskd".
	 */
	public void FillTimeStrageData(String data)
	{
		
		NtfUtil.SaveLogServer("######### get local RewardStrageTime = " + data);
		
		if (data.equals("none"))
			return;
		
		FillServerDate(data);
	}

	/**
	 * Loads the sku last-activity dates and the last fetch time before reading the target rewards.
	 * Then it picks the fetch interval: the server reward schedule if the flag is 1, otherwise a
	 * value TimeStrategy derives from the time elapsed since the last fetch.
	 */
	public void InitWithDisTime()
	{
		
		
		String strLastGetRewardData = NtfUtil.GetLocalString("lstRwdTime");
		
		SetSkusLastOptDate();
		SetLastGetRewardDate(strLastGetRewardData);
	
		mTargetRewards = SkuRewardsMgr.Instance().GetTargetRewards();
		
		setnRwdSkd (NtfUtil.GetLocalInt("rwdskd"));
		
		if (getnRwdSkd() == 1)
		{
			mGetServerSkedulTime = TimeStrategy.Instance().GetRewardSkudualTime();
			NtfUtil.SaveLogServer(" g&&&&&  get reward skedual = " + mGetServerSkedulTime);
		}
		else 
		{
			Date now = new Date();
			long rwdDisTime = TimeStrategy.Instance().GetNotficationSkedulTime(now.getTime() - mLastGetRewardTime.getTime());
			
			// retry no sooner than eight hours
			if (rwdDisTime < ValviZoNotificationConfigManger.Release_GetNtfList_DisTime)
				 rwdDisTime = ValviZoNotificationConfigManger.Release_GetNtfList_DisTime;
				
			mGetServerSkedulTime = rwdDisTime;
		}

	}
	
	public void ResetUserTargetReward()
	{
		mTargetRewards = SkuRewardsMgr.Instance().GetTargetRewards();	
	}
	
	public void SetSkusLastOptDate()
	{
		ArrayList<SkuReward> skuRwds = SkuRewardsMgr.Instance().GetSkuRewardList();
		
		NtfUtil.SaveLogServer("******  SetSkusLastOptDate size = " + skuRwds.size());
		
		for(SkuReward skuRwd : skuRwds)
		{
			String data = NtfUtil.GetLocalString("ulstOpt" + skuRwd.GetSkuId());
			// A missing or unparseable date becomes now, so that sku's reward delays count from
			// this load.
			if (data.equals("none"))
			{
				Date date = new Date();
				skuRwd.setLastOptTime(date);
			}
			else
			{
				
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			    try 
				{
			    	Date date = myFormatter.parse(data);
					skuRwd.setLastOptTime(date);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					
					Date date = new Date();
					skuRwd.setLastOptTime(date);
				}
				
			}
		}
	}
	
	private void SetLastSendDate(Reward rwd)
	{
		String data = NtfUtil.GetLocalString("lstSendRwdTime" + rwd.getSkuId() + "_" + rwd.getId());
		NtfUtil.SaveLogServer("get local date = " + data);
		// A missing date is set to now and saved. That makes lastSendDay equal today, so on this
		// day the reward can be sent only while its send count is 0.
		if (data.equals("none"))
		{
			Date date = new Date();
			rwd.setLstSendDate(date);
			NtfUtil.SaveDatalocal("lstSendRwdTime" + rwd.getSkuId() + "_" + rwd.getId(), NtfUtil.GetDateStr(date));
		}
		else
		{
			
			SimpleDateFormat dtFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			
			try 
			{
				Date lstSendDate =  dtFormater.parse(data);
				rwd.setLstSendDate(lstSendDate);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
					
				Date date = new Date();
			    rwd.setLstSendDate(date);
			    NtfUtil.SaveDatalocal("lstSendRwdTime" + rwd.getSkuId() + "_" + rwd.getId(), NtfUtil.GetDateStr(date));
			}
		}
	}
	
	public void SetLastGetRewardDate(String data)
	{
		
		// "none" gives the epoch, which makes the elapsed time since the last fetch very large. An
		// unparseable date instead gives now, which waits a full interval.
		if (data.equals("none"))
		{
			mLastGetRewardTime = new Date();
			mLastGetRewardTime.setTime(0);
		}
	    
		else
		{
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		    try 
			{
		    	mLastGetRewardTime = myFormatter.parse(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
	
				mLastGetRewardTime = new Date();
			}
		}
	}



	@Override
	public void UpdateUserOpt() {
		
	}

	@Override
	public void UpdateSkuUserOpt(String pckName) 
	{
		// Maps the package to its sku id. Setting that sku's last activity to now restarts its
		// reward delays, and the target list is refreshed. An unknown package, or a sku with no
		// rewards, is only logged.
		Integer skuId = PCPLocalGameMgr.Instance().GetGameId(pckName);
		
		if(skuId  == null)
		{
			NtfUtil.SaveLogServer(  "pakcName = " + pckName + "not found");
			return;
		}
		
		SkuReward skRwd = SkuRewardsMgr.Instance().GetSkuReward(skuId);
		
		if(skRwd != null)
		{
			skRwd.setLastOptTime( new Date());
			mTargetRewards =  SkuRewardsMgr.Instance().GetTargetRewards();
			return;
		}
		
		
		NtfUtil.SaveLogServer(" pckName = " + pckName + " not found");
		
	}
	
	public int getnRwdSkd() {
		return nRwdSkd;
	}

	public void setnRwdSkd(int nRwdSkd) {
		this.nRwdSkd = nRwdSkd;
	}

	@Override
	public void OnUserStartGameEvent(String pckName) {
		
	}
	
	
}
