package com.valvizo.util;

/**
 * One step of the server's time strategy, both in ms: from period on, the target is used.
 */
class TimePeriodTarget {
	int period;
	int target;
}
