package com.valvizo.util;

import java.util.Comparator;

class SortByPeriod implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {
		TimePeriodTarget target1 = (TimePeriodTarget) o1;
		TimePeriodTarget target2 = (TimePeriodTarget) o2;
		// Sorts ascending by period. GetNotficationSkedulTime relies on this order for its range
		// lookup.
		return target1.period >= target2.period ? 1 : -1;
	}
}
