/*
 * Builds the reward event from local data. It replays the stored response, sets the times and
 * interval, then loads the send records, which attach to the rewards just loaded.
 */
package com.valvizo.events.RewardEvent;

import com.valvizo.events.EventFactory;
import com.valvizo.events.IEventTick;
import com.valvizo.util.NtfUtil;

public class SendUserRewardEventsFactory extends EventFactory {
	public IEventTick CreteEvent() {
		SendUserRewardEvents sdUserRwdEvent = new SendUserRewardEvents();
		
		sdUserRwdEvent.FillTimeStrageData (NtfUtil.GetLocalString("rwdData"));
		sdUserRwdEvent.InitWithDisTime();
		sdUserRwdEvent.FillLocaDateSkuRewardLastSendTime();
		
		return sdUserRwdEvent;
	}


}
