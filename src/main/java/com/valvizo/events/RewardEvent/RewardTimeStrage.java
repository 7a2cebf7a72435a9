/*
 * Keeps one list of rewards, each keyed by a display time in milliseconds. The list is filled from
 * a JSON array with LoadData or one object at a time with AddRewardJsonObj. It is then sorted
 * ascending and pushed apart so that no two times are equal. GetReadyReward relies on that order
 * to find the reward whose window holds a given elapsed time, so SortRewarDistime must run after
 * the last AddRewardJsonObj.
 */
package com.valvizo.events.RewardEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardTimeStrage {
   /**
    * Kept sorted by display time after LoadData or SortRewarDistime; GetRewardList hands out this
    * same list, not a copy.
    */
   private ArrayList<Reward> m_Rewardlist = null;
   
   public RewardTimeStrage()
   {
	   m_Rewardlist = new ArrayList<Reward>();
   }
   
   public void LoadData(JSONArray jsArray)
   {
	      
		 try
		 {
			// Each object gives only its "dis" value, and its content is set to the empty string.
			// If a JSONException occurs, the rewards read before it stay in the list and are still
			// sorted.
			for (int i = 0; i < jsArray.length(); ++i)
			{
				JSONObject jsObj = (JSONObject)jsArray.get(i);
				Reward reward = new Reward();
				
				reward.setContent("");
				reward.setDisTime(jsObj.getLong("dis"));
				
				m_Rewardlist.add(reward);
						
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		 
		Collections.sort(m_Rewardlist, new RewardDisCompard());
		PushApartEqualTimes();
   }
   
   /**
    * Reads "yyyy-MM-dd HH:mm:ss". Both "none" and an unparseable string give the epoch, time 0.
    */
   private Date ParseDate(String data)
   {
   	 Date date = null;
   	 if (data.equals("none"))
		{
			date = new Date();
			date.setTime(0);
		}
	    
		else
		{
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		    try 
			{
		    	date = myFormatter.parse(data);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
	
				date = new Date();
				date.setTime(0);
			}
		}
		
		return date;
   }
   
   public void AddRewardJsonObj(JSONObject ctnObj)
   {
	   Reward reward = new Reward();
	   try 
	   {
	       		// Keys read: "t" type, "u" url, "i" tile, "c" content, "r" delay in hours, "s" sku
	       		// id, "p" reward id. The numeric ones arrive as strings and are parsed.
	       		String text = ctnObj.getString("t");
			reward.setType(Integer.parseInt(text));
			reward.setUrl(ctnObj.getString("u"));
			text = ctnObj.getString("i");
			reward.setTile(text);
			reward.setContent(ctnObj.getString("c"));
			text = ctnObj.getString("r");
			long disTime = Long.parseLong(text);
			// hours to milliseconds
			disTime *= 3600 * 1000;
			// For example, an "r" of "2" gives 2 * 3,600,000 = 7,200,000 ms.
			reward.setDisTime(disTime);
			
			text = ctnObj.getString("s");
			int skuId = Integer.parseInt(text);
			reward.setSkuId(skuId);
			
			text = ctnObj.getString("p");
			int index = Integer.parseInt(text);
			reward.setId(index);
        
	   }
	   catch (JSONException e) 
	   {
		   e.printStackTrace();
	   }
	     
	   m_Rewardlist.add(reward);
   }
   
   public void SortRewarDistime()
   {
	   Collections.sort(m_Rewardlist, new RewardDisCompard());
	   PushApartEqualTimes();
   }
   
   /**
    * Equal times are pushed apart by three minutes: each time that is not after the one before it
    * is moved to three minutes after it, so the sorted times stay distinct.
    */
   private void PushApartEqualTimes()
   {
	   for (int i = 1; i < m_Rewardlist.size(); ++i)
	   {
		   long before = m_Rewardlist.get(i - 1).getDisTime();
		   if (m_Rewardlist.get(i).getDisTime() <= before)
			   m_Rewardlist.get(i).setDisTime(before + 3 * 60 * 1000);
	   }
   }
   
   /**
    * For times 1h, 2h and 5h, an elapsed 3h falls in [2h, 5h) and returns the 2h reward. An
    * elapsed 6h matches no window and returns the last reward. An elapsed 30 min returns null. The
    * list must hold at least one reward, because the fallback reads the first.
    */
   public Reward GetReadyReward(long disTime)
   {
	   Reward reward = null;
	   
	   for (int i = 0; i < m_Rewardlist.size() - 1; ++i)
	   {
		   if (disTime >= m_Rewardlist.get(i).getDisTime() && disTime < m_Rewardlist.get(i + 1).getDisTime())
		   {
			   reward = m_Rewardlist.get(i);
			   
			   break;
		   }
	   }

	   if (reward == null)
	   {
		   if (disTime >= m_Rewardlist.get(0).getDisTime())
		      reward = m_Rewardlist.get(m_Rewardlist.size() -1);
	   }
	   
	   return reward;
   }

	public ArrayList<Reward> GetRewardList()
	{
		return m_Rewardlist;
	}
   
   
}
