/*
 * Builds the global notification event by restoring its stored "maxNtfIndex" and "lstNtfcTime"
 * strings, then calls SetSkedulDisTime, which takes no stored value.
 */
package com.valvizo.events;

import com.valvizo.notifications.GLobaleNtfMgr;
import com.valvizo.util.NtfUtil;

public class GlobalNtfEventFactory extends EventFactory {

	@Override
	public IEventTick CreteEvent() 
	{
		GLobaleNtfMgr glbNtf = new GLobaleNtfMgr();
		glbNtf.SetMaxNotIndex(NtfUtil.GetLocalString("maxNtfIndex"));
		glbNtf.SetLastGetNtfcTime(NtfUtil.GetLocalString("lstNtfcTime"));
		glbNtf.SetSkedulDisTime(); 
	
		return glbNtf;
	}

}
