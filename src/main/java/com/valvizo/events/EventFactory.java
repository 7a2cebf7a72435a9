package com.valvizo.events;

/**
 * Builds one periodic event for the notification thread, restored from the saved state.
 */
public abstract class EventFactory {

	public abstract IEventTick CreteEvent();

}
