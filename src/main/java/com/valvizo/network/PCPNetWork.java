/*
 * Sends request parameters to a single static URL through NetWorkHttp and passes the response text
 * to NtfUtil.SaveLogServer. Until SetURl is called, GetNetData returns an empty string and makes
 * no request.
 */
package com.valvizo.network;

import com.valvizo.util.NetWorkHttp;
import com.valvizo.util.NtfUtil;

import java.util.Map;

public class PCPNetWork {
	public static String sUrl = null;
	public static String GetNetData(Map<String,String> params)
	{
		String strResult ;
		if(sUrl == null)
		{
			strResult = new String();
		}
		else
		{
			strResult = NetWorkHttp.HttpReq(sUrl, params);
			NtfUtil.SaveLogServer(strResult);
		}
		return strResult;
		
	}
	
	public static void SetURl(String url)
	{
		sUrl = url;
	}
	
}
