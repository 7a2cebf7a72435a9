/*
 * A notification whose interval is the time needed for a coin count to climb from its remains to a
 * maximum at a per-minute rate. The constructor and each setter recompute the interval.
 * updateNextSendTime only zeroes the remains, so the interval keeps its old value until the next
 * reset.
 */
package com.valvizo.util;

public class ValviZoNotificationForCoin extends ValviZoNotificationAbstract {
	public int _coinRemains = 0;
	public int _coinIncraseRatePerMinute = 1;
	public int _coinMax = 100;
	
	public ValviZoNotificationForCoin(int initId, String initTitle, String initText, long initInterval, int initAction)
	{
		super(initId, initTitle, initText, initInterval,initAction);
		// Type is set before resetInterval, and the field defaults above apply, so the first
		// interval uses 0 remains, a rate of 1 and a maximum of 100.
		type = 32;
		resetInterval();
	}
	
	public void resetCoinRemains(int coinRemains) {
		_coinRemains = coinRemains;
		resetInterval();
	}

	/**
	 * A setting that is not above 0 keeps the current value.
	 */
	public void resetCoinSettings(int coinMax, int coinIncraseRatePerMinute) {
		if (coinIncraseRatePerMinute > 0) {
			_coinIncraseRatePerMinute = coinIncraseRatePerMinute;
		}
		if (coinMax > 0) {
			_coinMax = coinMax;
		}
		resetInterval();
	}
	
	@Override
	public void updateNextSendTime() {
		_coinRemains = 0;
	}
	
	public void resetInterval() {
		// Integer division comes first: maximum 100, remains 25, rate 2 gives 75/2 = 37 minutes,
		// or 2,220,000 ms. The rate stays above zero because the setter rejects values that are
		// not positive.
		interval = (_coinMax - _coinRemains) / _coinIncraseRatePerMinute * 1000l * 60l;
	}
	
	public static void updateNotification(ValviZoNotificationAbstract dst, ValviZoNotificationAbstract src)
	{
		if ((dst.type == 32) && (src.type == 32))
		{
			ValviZoNotificationAbstract.updateNotification(dst, src);
			ValviZoNotificationForCoin aDst = (ValviZoNotificationForCoin)dst;
			ValviZoNotificationForCoin aSrc = (ValviZoNotificationForCoin)src;
			
			// A destination at zero or fewer remains keeps its value; only a positive count is
			// overwritten.
			if (aDst._coinRemains > 0)
			{
				aDst._coinRemains = aSrc._coinRemains;
			}
		}
	}

	@Override
	public String statusToHtml() {
		return null;
	}

}
