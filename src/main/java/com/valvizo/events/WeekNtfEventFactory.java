/*
 * Builds the weekly notification event by restoring its stored "maxWkIndex" and "wkDate" strings
 * before returning it.
 */
package com.valvizo.events;

import com.valvizo.notifications.WeekNtfMgr;
import com.valvizo.util.NtfUtil;

public class WeekNtfEventFactory extends EventFactory {

	@Override
	public IEventTick CreteEvent() 
	{
		WeekNtfMgr wkNtfMgr = new WeekNtfMgr();
		wkNtfMgr.SetMaxWkIndex (NtfUtil.GetLocalString("maxWkIndex"));
		wkNtfMgr.SetWeekDate(NtfUtil.GetLocalString("wkDate"));
		
		return wkNtfMgr;
	}
  
	
}
