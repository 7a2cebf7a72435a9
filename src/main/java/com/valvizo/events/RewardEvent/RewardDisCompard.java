package com.valvizo.events.RewardEvent;

import java.util.Comparator;

/**
 * Sorts by ascending display time. Equal times compare as equal, so the sort keeps their order and
 * changes no reward; RewardTimeStrage pushes them apart after the sort.
 */
class RewardDisCompard implements Comparator<Reward> {

	public int compare(Reward rw1, Reward rw2) 
	{
		int retVal = 1;
		
	    if (rw1.getDisTime() > rw2.getDisTime())
	    {
	    	retVal = 1;
	    }
	    
	    else if (rw1.getDisTime() == rw2.getDisTime())
	    {
	    	retVal = 0;
	    }
	   
	    else 
	    	retVal = -1;
	    		    
		return retVal;
	}

}
