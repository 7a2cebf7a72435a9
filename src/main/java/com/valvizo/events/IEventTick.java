package com.valvizo.events;

/**
 * A periodic event of the daemon. Tick runs on every round of the notification thread; the other
 * calls tell it of the user's activity.
 */
public interface IEventTick {
	void Tick();

	void UpdateUserOpt();

	void UpdateSkuUserOpt(String pckName);

	void OnUserStartGameEvent(String pckName);
}
