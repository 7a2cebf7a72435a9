/*
 * Keeps one lazily created list of reward groups, one per SKU id, rebuilt from a JSON array in
 * which entries that share an "s" value are merged into the same SkuReward. GetTargetRewards walks
 * the SKU ids that PCPLocalGameMgr reports, finds each one's group, and asks it for the reward
 * that matches the value UserOpt.GetSkuOptDis returns for that id.
 */
package com.valvizo.events.RewardEvent;

import com.valvizo.util.PCPLocalGameMgr;
import com.valvizo.util.UserOpt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuRewardsMgr {
	public static SkuRewardsMgr sSkuRwMgr = null;
	private ArrayList<SkuReward> mSkuRewards = null;
	
	public static SkuRewardsMgr Instance()
	{
		if(sSkuRwMgr == null)
		{
			sSkuRwMgr = new SkuRewardsMgr();
		}
		
		return sSkuRwMgr;
	}
	private SkuRewardsMgr()
	{
		mSkuRewards = new ArrayList<SkuReward>();
	}
	
	public void AddSkuReward(JSONArray jsonArray)
	{
		// Every call replaces the whole set, so parsing the same array twice gives the same groups
		// rather than doubled ones.
		mSkuRewards.clear();
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsObj;
			try {
				jsObj = (JSONObject) jsonArray.get(i);
				
				// A missing "s" is skipped through the catch below, but a non-numeric "s" raises
				// NumberFormatException, which this catch does not handle.
				int skuId = Integer.parseInt(jsObj.getString("s"));
				// The lookup scans the list already built in this call, so later entries with the
				// same id add to the first group.
				SkuReward skRwd = GetSkuReward(skuId);
				if(skRwd == null)
				{
					skRwd = new SkuReward(skuId);
					mSkuRewards.add(skRwd);
				}
				skRwd.AddReward(jsObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public ArrayList<Reward> GetTargetRewards()
	{
		ArrayList<Reward> rewards = new ArrayList<Reward>();
		ArrayList<Integer> skuIdList = PCPLocalGameMgr.Instance().GetSkuIdList();
		for(Integer skuIdObj : skuIdList)
		{
			SkuReward skReward = GetSkuReward(skuIdObj);
			long disTime = UserOpt.Instance().GetSkuOptDis(skuIdObj);
			// SKUs with no group, or whose group returns null, are left out, so the result can be
			// shorter than the id list.
			if(skReward != null)
			{
				Reward rwd  = skReward.GetTargetReward(disTime);
				if(rwd != null)
					rewards.add(rwd);
			}
		}
		return rewards;
		
	}
	
	public void SortTimeStrate()
	{
		for(SkuReward skRwd : mSkuRewards)
		{
			skRwd.SortTimeStrage();
		}
	}
	
	/**
	 * Linear scan that returns the first group with a matching id, or null when none matches.
	 */
	public SkuReward GetSkuReward(int skuId)
	{
		SkuReward skRwd = null;
		
		Iterator<SkuReward> iterator = mSkuRewards.iterator(); 
		while(iterator.hasNext())
		{
			skRwd = iterator.next();
			if(skRwd.GetSkuId() == skuId)
			{
				return skRwd;
			}
			
		}
		return null;
	}
	
	public ArrayList<SkuReward> GetSkuRewardList()
	{
		// Returns the live list, so callers that change it change the manager's state.
		return mSkuRewards;
	}

}
