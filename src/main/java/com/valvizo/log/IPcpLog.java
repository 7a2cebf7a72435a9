/*
 * A sink that takes one log message at a time as a string.
 */
package com.valvizo.log;

public interface IPcpLog {
	void log(String log);
}
