package com.valvizo.notifications;

/**
 * A notification manager fills its list from the push server's reply.
 */
public abstract class NtfMgr {

	public abstract void FillData(String data);

}
