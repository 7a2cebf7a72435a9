/*
 * Orders time-period targets by ascending period for the strategy list's sort.
 */
package com.valvizo.util;

import java.util.Comparator;

class SortByPeriod implements Comparator<TimePeriodTarget> {
	@Override
	public int compare(TimePeriodTarget target1, TimePeriodTarget target2) {
		return target1.period >= target2.period ? 1 : -1;
	}
}
