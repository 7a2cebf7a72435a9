/*
 * Keeps, per sku id, when the user last acted, stored locally as text under "ulstOpt" plus the id.
 * The lazily built singleton loads one entry for each id from the game manager, parsing stored
 * text or stamping the current time. Callers record actions with UpateUserOpt and read elapsed
 * milliseconds per sku or for the whole list.
 */
package com.valvizo.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserOpt 
{
	public static UserOpt sUserOpt = null;
	
	private ArrayList<SkuUserOpt> vSkuUserOpts = null;	
	
	private UserOpt()
	{
		vSkuUserOpts = new ArrayList<SkuUserOpt>();
		Init();
	}

	public static UserOpt Instance()
	{
		if (sUserOpt == null) 
		{
			sUserOpt = new UserOpt();
		}
		return sUserOpt;
	}
	private Date ParserDate(int skuId, String data)
	{
		// No stored date yet: record the current time for this sku
		if(data.equals("none"))
		{
			// Runs during Init before this sku's entry is added, so the lookup there finds nothing
			// and logs; the in-memory date comes from the next line.
			UpateUserOpt(skuId);
			return new Date();
		}
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date date;
		try 
		{
		    date = myFormatter.parse(data);
		} 
		catch (Exception e) 
		{
			 e.printStackTrace();
			// Unparseable text falls back to now, so elapsed time starts at zero.
			date = new Date();
		}
		return date;
	}

	private void Init()
	{
		ArrayList<Integer> skuIdList = PCPLocalGameMgr.Instance().GetSkuIdList();
		for(Integer skuIdObj : skuIdList)
		{
			String strDate = NtfUtil.GetLocalString("ulstOpt"+skuIdObj);
			SkuUserOpt skOpt = new SkuUserOpt();
			skOpt.dOptDate = ParserDate(skuIdObj, strDate);
			skOpt.nSkuId = skuIdObj;
			vSkuUserOpts.add(skOpt);
			NtfUtil.SaveLogServer("----- skuId = "+skuIdObj + " optdate = "+skOpt.dOptDate.toString() );
		}
	}
	
	public void UpateUserOpt(int skuId)
	{
		String key = "ulstOpt" + skuId;
		String value = NtfUtil.GetLocalTime();
		NtfUtil.SaveDatalocal(key, value);
		SkuUserOpt skuOpt = GetSkuUserOpt(skuId);
		if(skuOpt != null)
		{
			skuOpt.dOptDate = new Date();
		}
		else
		{
			NtfUtil.SaveLogServer("UpateUserOpt  no this skuId = "+skuId);
		}
	}
	
	public ArrayList<SkuUserOpt> GetOptArray()
	{
		Date now = new Date();
		for (SkuUserOpt skuOpt : vSkuUserOpts) 
		{
			// Refreshes elapsed milliseconds in place on the shared entries; an action 5 seconds
			// ago gives 5000.
			skuOpt.ndisTime = now.getTime() - skuOpt.dOptDate.getTime();
		}
		return vSkuUserOpts;
	}
	
	public long GetSkuOptDis(int skuId)
	{
		for (SkuUserOpt skuOpt : vSkuUserOpts) 
		{
			if(skuOpt.nSkuId == skuId)
			{
				Date now = new Date();
				return now.getTime() - skuOpt.dOptDate.getTime();
			}
		}
		NtfUtil.SaveLogServer("error ++++++++++++ GetSkuOptDis ");
		// An unknown sku yields 0, the same as an action just now.
		return 0;
	}
	
	public SkuUserOpt GetSkuUserOpt(int skuId)
	{
		for (SkuUserOpt skuOpt : vSkuUserOpts) 
		{
			if(skuOpt.nSkuId == skuId)
			{
				return skuOpt;
			}
		}
		return null;
	}
	
}
