/*
 * Holds a native purchase driver's address and reads SIM identifiers through the current
 * activity's TelephonyManager. The BILLING_RESULT constants give the result codes 0 to 3 for
 * success, failure, cancel and already paid.
 */
package com.valvizo.SexyAppFramework;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ThirdpartyPurchaseDriver {

	public static final int BILLING_RESULT_SUCCESS 	   = 0;
	public static final int BILLING_RESULT_FAILED	   = 1;
	public static final int BILLING_RESULT_CANCELED	   = 2;
	public static final int BILLING_RESULT_ALREADY_PAID = 3;

	/**
	 * Native address given at construction. This class only stores it.
	 */
	public long mNativeDriverPtr;

	public	ThirdpartyPurchaseDriver(long nativeDriverPtr) {
		mNativeDriverPtr = nativeDriverPtr;
	}
	
	public String GetIMSI() 
	{
		// Depends on the static activity instance, so it only works while an activity is alive.
		// TelephonyManager returns null for the subscriber id when it is unavailable, and reading
		// it needs phone-state permission.
		TelephonyManager mTelephonyMgr = (TelephonyManager) SexyAppFrameworkActivity.instance().getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getSubscriberId();
	}
	
	public String GetSimSerialNumber()
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) SexyAppFrameworkActivity.instance().getSystemService(Context.TELEPHONY_SERVICE);
		// Same lookup as GetIMSI, returning the SIM serial number. It can also be null when
		// unavailable.
		return mTelephonyMgr.getSimSerialNumber();
	}

}
