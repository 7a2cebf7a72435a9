/*
 * Builds the sku list event, restoring the last fetch time and cached sku data from local storage
 * before setting the fetch interval.
 */
package com.valvizo.events;

import com.valvizo.util.NtfUtil;

public class SkuListEventFactory extends EventFactory {
    
    public IEventTick CreteEvent()
    {      
    	SkuListMgr skuMgr = new SkuListMgr();
    	skuMgr.SetLastGetSkuListTime(NtfUtil.GetLocalString("lstSkuTime"));
    	skuMgr.FillSkuList(NtfUtil.GetLocalString("skus"));
    	skuMgr.SetSkuDisTime();
    	
    	return skuMgr;
    }

}
