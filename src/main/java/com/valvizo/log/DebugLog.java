/*
 * Debug implementation of IPcpLog that writes each message to Android logcat at debug level under
 * one fixed tag.
 */
package com.valvizo.log;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DebugLog implements IPcpLog {
	private Map<String, String> params = null;
	public DebugLog()
	{
		params = new HashMap<String, String>();
	}

	@Override
	public void log(String log)
	{
		Debug(log);
	}
	
	public void Debug(String log)
	{
		Log.d("PopCapDebug++++", log);
	}
}
