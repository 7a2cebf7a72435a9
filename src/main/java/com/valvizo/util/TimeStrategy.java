/*
 * Holds one lazily created instance that turns a server JSON array into period/target pairs and
 * answers scheduling delays from them. LoadServerTimeStrage fills and sorts the list.
 * GetNotficationSkedulTime then returns the target of the bracket that holds a given time, or a
 * fixed config delay when the list is empty.
 */
package com.valvizo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeStrategy {
	public static TimeStrategy m_sTimeStrategy = null;
	ArrayList<TimePeriodTarget> mTimePerTargetList = null;
	private TimeStrategy()
	{
		mTimePerTargetList = new ArrayList<TimePeriodTarget>();
	}
	public static TimeStrategy Instance()
	{
		if(m_sTimeStrategy == null)
		{
			m_sTimeStrategy = new TimeStrategy();
		}
		return m_sTimeStrategy;
	}
	
	public void LoadServerTimeStrage(JSONArray jsArray)
	{
		if(jsArray!= null)
		{
			mTimePerTargetList.clear();
			try {
				for(int i=0;i<jsArray.length();i++)
				{
					JSONObject ctnObj = (JSONObject) jsArray.get(i);
					TimePeriodTarget aTarget = new TimePeriodTarget();
					aTarget.period = ctnObj.getInt("l");
					// Both "l" and "d" arrive in hours and are stored in milliseconds, e.g. 2
					// becomes 7,200,000.
					aTarget.period *= 60*60*1000;
					aTarget.target = ctnObj.getInt("d");
					aTarget.target *= 60*60*1000;
					mTimePerTargetList.add(aTarget);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error leaves any entries added before it in the list, unsorted.
				return;
			}
			Collections.sort(mTimePerTargetList,new SortByPeriod());
		}
	}
	public long GetRewardSkudualTime()
	{
		Random random=new Random();
		// nextInt() can be negative, so the remainder lies in -19..19 and rand in -9..29 minutes
		// on top of seven days.
		int rand = random.nextInt()%20+10;
		NtfUtil.SaveLogServer("#####  rand = "+ rand);
		return ValviZoNotificationConfigManger.Get_RewardStrage_DisTime+rand*1000*60;
	}
	public long GetNotficationSkedulTime(long srcTime)
	{
		int index = 0;
		// Scans adjacent pairs: with periods 1h and 3h, srcTime 2h returns the 1h target. Past the
		// last pair, index is size-1 and the last target is returned, also for times below the
		// first period. With an empty list, index 0 is not below size, so the config default
		// applies.
		for(index = 0;index < mTimePerTargetList.size()-1 ;index++)
		{
			TimePeriodTarget lowerTarget = mTimePerTargetList.get(index);
			TimePeriodTarget longTarget = mTimePerTargetList.get(index+1);
			if(lowerTarget.period <= srcTime && srcTime < longTarget.period)
			{
				return lowerTarget.target;
			}
		}
		if(index < mTimePerTargetList.size()){
			TimePeriodTarget longTarget = mTimePerTargetList.get(index);
			return longTarget.target;
		}
		else
		{
			return ValviZoNotificationConfigManger.Release_GetNtfList_DisTime;
		}
	}
	public long GetSkuSkeduTime()
	{
		return ValviZoNotificationConfigManger.OneDayTime;
	}
}
