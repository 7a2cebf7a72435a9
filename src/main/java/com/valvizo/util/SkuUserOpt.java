package com.valvizo.util;

import java.util.Date;

/**
 * The last time the user played one sku, and the ms elapsed since then.
 */
public class SkuUserOpt {
	public Date dOptDate;
	public int nSkuId;
	public long ndisTime;
}
