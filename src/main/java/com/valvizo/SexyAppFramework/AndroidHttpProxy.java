package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Handed to the native engine at start. It reports the device's network state.
 */
public class AndroidHttpProxy
{
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	private Context mContext;

	public AndroidHttpProxy(Context context)
	{
		mContext = context;
	}

	// The proxy keeps no connection of its own, so there is nothing to open or close.
	public void Startup()
	{
	}

	public void Shutdown()
	{
	}

	/**
	 * 0 without an active connection, 1 on Wi-Fi, 2 on any other (mobile) connection.
	 */
	public int GetNetworkStatus()
	{
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NETWORK_NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}
}
