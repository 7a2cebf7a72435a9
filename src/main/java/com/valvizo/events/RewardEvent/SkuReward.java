/*
 * Pairs one sku id with the time of the user's last activity in it. Reward storage, sorting and
 * the lookup by elapsed time are all passed to a RewardTimeStrage that this object creates and
 * owns. setLastOptTime logs the new time before storing it, so it needs a non-null date.
 */
package com.valvizo.events.RewardEvent;

import com.valvizo.util.NtfUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SkuReward {
	private Date              mLastOptTime = null;
	private RewardTimeStrage  mRewardStrage = null;
	private int               mSkuId = 0;
	
	public SkuReward(int id)
	{
		mSkuId = id;
		mRewardStrage =  new RewardTimeStrage();   
	}
	
	public void AddReward(JSONObject jsobj)
	{
		mRewardStrage.AddRewardJsonObj(jsobj);
	}
	
	public void SortTimeStrage()
	{
		mRewardStrage.SortRewarDistime();
	}
	
	public  Reward GetTargetReward(long disTime)
	{
		return mRewardStrage.GetReadyReward(disTime);
	}
	
	public int GetSkuId()
	{
		return mSkuId;
	}
	
	public ArrayList<Reward> GetRewards()
	{
		return mRewardStrage.GetRewardList();
	}
	
	public Date getLastOptTime() {
		return mLastOptTime;
	}
	public void setLastOptTime(Date mLastOptTime) 
	{
		NtfUtil.SaveLogServer ("----- setLastOptTime +" + mLastOptTime.toLocaleString());
		this.mLastOptTime = mLastOptTime;
	}
	
	
}
