/*
 * Release implementation of IPcpLog whose log method discards every message.
 */
package com.valvizo.log;

public class ReleaseLog implements IPcpLog {

	@Override
	public void log(String log) {

	}

}
