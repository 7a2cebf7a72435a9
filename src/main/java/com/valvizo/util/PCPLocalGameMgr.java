/*
 * Keeps one shared registry that maps integer game ids to package names, plus a list of matching
 * packages found installed on the device, and reports the installed games that have an id as JSON.
 * AddPackId fills the map, and GetExistValvizoGame rebuilds the list from the package manager of
 * the service held by NtfUtil. GetLocalIdArray rescans and then joins the list against the map, so
 * ids must be registered before it is called. Instance() creates the object lazily, with no
 * locking.
 */
package com.valvizo.util;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCPLocalGameMgr 
{
	
	
    /**
     * Public, so any code can replace or clear the shared instance that Instance() hands out.
     */
    public static PCPLocalGameMgr m_PcpLocalGameMgr = null;
	
	/**
	 * A package may sit under several ids, and GetGameId then returns whichever one the HashMap
	 * iteration reaches first.
	 */
	private Map<Integer,String> IdMapPackage = null;
	
	private List<LocalPackageInfo> valvizoGameList = null;
	
	private PCPLocalGameMgr()
    {
		valvizoGameList = new ArrayList<LocalPackageInfo>();
		IdMapPackage = new HashMap<Integer,String>();
    }
	
	public static PCPLocalGameMgr Instance()
	{
		if(m_PcpLocalGameMgr == null)
		{
			m_PcpLocalGameMgr = new PCPLocalGameMgr();
			
		}
		
		return m_PcpLocalGameMgr;
		
	}
	
	/**
	 * Reverse lookup by a linear scan over the map values, using an exact, case-sensitive match;
	 * returns null when no id maps to the package.
	 */
	public Integer GetGameId(String strPackage)
	{
		Iterator<Map.Entry<Integer, String>> iter = IdMapPackage.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<Integer, String> entry = iter.next();
			
			if(entry.getValue().equals(strPackage))
			{
				return entry.getKey();
			}
		
		}
		
		return null;
	}
	
	/**
	 * An id that is already present has its package replaced.
	 */
	public void AddPackId(int id,String pn)
	{
		
		IdMapPackage.put(id, pn);
	}
	
	/**
	 * Keys come out in HashMap iteration order, not in the order they were added.
	 */
	public ArrayList<Integer> GetSkuIdList()
	{
		ArrayList<Integer> skuIdList = new ArrayList<Integer>();
		
		Iterator<Map.Entry<Integer, String>> iter = IdMapPackage.entrySet().iterator();
		while(iter.hasNext())
		{
			skuIdList.add(iter.next().getKey());
			
		}
		
		return skuIdList;
	}
	
	public void ClearIdMap()
	{
		IdMapPackage.clear();
	}
	
	public String GetPackage(Integer gameId)
	{
		return IdMapPackage.get(gameId);
	}
	
	/**
	 * Matches ignoring case, unlike GetGameId. It only sees what the last GetExistValvizoGame call
	 * collected.
	 */
	public boolean IsPackgeExist(String packName)
	{
		for(int i=0;i<valvizoGameList.size();i++)
		{
			LocalPackageInfo localPack = valvizoGameList.get(i);
			if(localPack != null && localPack.getPackageName().equalsIgnoreCase(packName))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The list is cleared first, so it reflects only the latest scan. Only the package whose name
	 * equals NtfUtil.GetPakcName() is kept, so the list holds at most that one package.
	 */
	public void GetExistValvizoGame()
    {
        if(valvizoGameList != null)
        {
            valvizoGameList.clear();
            // Needs the service held by NtfUtil to be set, which onStartCommand does before
            // anything else.
            List<PackageInfo> pkgList = NtfUtil.GetPCPService().getPackageManager().getInstalledPackages(0);
            for(int i=0;i< pkgList.size();i++)
            {
                PackageInfo pI = pkgList.get(i);


                if(pI.packageName.equals(NtfUtil.GetPakcName()))
                {
                    LocalPackageInfo localPackageInfo = new LocalPackageInfo();
                    localPackageInfo.setPackageName(pI.packageName);
                    localPackageInfo.setVersion(pI.versionName);
                    valvizoGameList.add(localPackageInfo);
                }
            }
        }
    }
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to GetGameListCount()-1.
	 */
	public LocalPackageInfo Get(int index)
	{
		return valvizoGameList.get(index);
		
	}
	
	public int GetGameListCount()
	{
		return valvizoGameList.size();
		
	}

    /**
     * Example: the scan finds package "x" at version "1.2" and the map holds 7 to "x", so the
     * result is [{"s":7,"v":"1.2"}]. Packages with no id are skipped, and an entry whose put
     * throws is dropped.
     */
    public JSONArray GetLocalIdArray()
    {
        GetExistValvizoGame();
        JSONArray jsArray = new JSONArray();

        for(int i=0;i<valvizoGameList.size();i++)
        {
            JSONObject jsObj = new JSONObject();

            LocalPackageInfo localObj = valvizoGameList.get(i);

            if(localObj != null)
            {
                Integer gameId = GetGameId(localObj.getPackageName());

                if(gameId != null )
                {
                    try {
                        jsObj.put("s",gameId.intValue());
                        // With org.json, putting a null version removes the key, so "v" is then
                        // absent from the entry.
                        jsObj.put("v",localObj.getVersion());
                        jsArray.put(jsObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsArray;
    }

}
