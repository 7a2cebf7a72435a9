/*
 * Static helpers shared by the push service: they hold the running ValviZoDaemonService, read and
 * write values in its private SharedPreferences file "PushService", format times, gather device
 * identifiers and forward log lines. SetPCPService must run before any method that uses
 * mPcpService, since each dereferences it without a null check. Each preferences read and write
 * takes the one static lock mLock, so they run one at a time across threads in this process.
 */
package com.valvizo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.valvizo.log.DebugLog;
import com.valvizo.log.IPcpLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NtfUtil {
	/**
	 * Set only through SetPCPService; read by NtfAction and by every preferences and device helper
	 * here.
	 */
	public  static  ValviZoDaemonService mPcpService = null;
	public  static  String Url = null;
	public static IPcpLog valvizoLog = null;
	/**
	 * Serializes all access to the PushService preferences made through this class.
	 */
	public static Lock mLock = new ReentrantLock();
	
	public NtfUtil(){
		
	}
	
	/**
	 * Logging is only set up for debug builds. Otherwise valvizoLog stays null and SaveLogServer
	 * does nothing.
	 */
	public static void SetVerion(boolean isDebug){
	    if(isDebug){
	    	valvizoLog = new DebugLog();
	    }
	}
	
	public static ValviZoDaemonService GetPCPService(){
		return mPcpService;
	}
	
	public static void SetPCPService(ValviZoDaemonService pcs){
		mPcpService = pcs;
	}
	
	public static String GetDateStr(Date date){
		if(date ==null){
			return null;
		}
		// A new formatter per call because SimpleDateFormat is not thread-safe; the pattern gives
		// 24-hour times in the default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(date);
	}
	
	public static void SaveDatalocal(String strName,String strData){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString(strName, strData);
		// commit writes synchronously while the lock is held, so a Get call that takes the lock
		// afterwards sees the new value.
		prefEditor.commit();
		mLock.unlock();
	}
	
	public static void SaveLocalInt(String strName,int value){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt(strName, value);
		prefEditor.commit();
		mLock.unlock();
	}
	
	public static String GetWifiMac(){
		WifiManager wifi = (WifiManager) mPcpService.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Without connection info the IMEI is returned instead, so the result may be a MAC
		// address, a device id or null.
		if(info==null)
			return NtfUtil.GetImei();
		return info.getMacAddress();
	}
	
	public static String GetImei(){
		TelephonyManager tm = (TelephonyManager)mPcpService.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is unavailable.
		if(tm == null){
			return null;
		}
		return tm.getDeviceId();
	}
	
	public static String GetLocalTime(){
		Date now = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(now);
	}
	
	public static void SaveLogServer(String strLogInfo){
		if(valvizoLog!=null){
			valvizoLog.log(strLogInfo);
		}
	}
	
	public static String GetUUId(){
		final TelephonyManager tm = (TelephonyManager) mPcpService.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// String concatenation turns a null id into the text "null", so hashCode never sees null
		// and the UUID is still built on devices lacking those ids.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(mPcpService.getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);

		// The most significant bits come from the Android id hash. The least significant bits hold
		// the device id hash in the upper half, ORed with the serial hash's 32 bits in the lower
		// half. For example, hashes 1 and 2 give 0x0000000100000002.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}
	
	public static String GetUserlastOpt(){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		// A missing key reads as "none"; SaveUserLastOpt stores the formatted current time under
		// this same "ulstOpt" key.
		String strResult = pref.getString("ulstOpt", "none");
		mLock.unlock();
		return strResult;
	}
	
	public static void SaveUserLastOpt(){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		Date now = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTargetTime =f.format(now);
		prefEditor.putString("ulstOpt", strTargetTime);
		prefEditor.commit();
		mLock.unlock();
	}
	
	public static String GetLocalString(String strName){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		// Unset keys read as "none", not null, so callers must compare against that text.
		String strResult = pref.getString(strName, "none");
		mLock.unlock();
		return strResult;
	}
	
	public static boolean GetLocalFlag(String strName){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		// Unset flags read as false.
		boolean bSend = pref.getBoolean(strName, false);
		mLock.unlock();
		return bSend;
	}
	
	public static int GetLocalInt(String strName){
		mLock.lock();
		SharedPreferences pref = mPcpService.getSharedPreferences("PushService",Context.MODE_PRIVATE);
		// Unset ints read as -1, so a stored -1 cannot be told apart from a missing key.
		int nValue = pref.getInt(strName, -1);
		mLock.unlock();
		return nValue;
	}
	
	public static String GetPakcName(){
		// NtfAction uses this to aim the text action at this app's package.
		return mPcpService.getPackageName();
	}
	
	
}
