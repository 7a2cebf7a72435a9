package com.valvizo.events.RewardEvent;

import java.util.Comparator;

/**
 * Sorts by ascending display time. It never returns 0, and on a tie it changes the first reward's
 * time.
 */
class RewardDisCompard implements Comparator<Object> {

	public int compare(Object obj1, Object obj2) 
	{
		int retVal = 1;
		
		Reward rw1 = (Reward)obj1;
		Reward rw2 = (Reward)obj2;
		
	    if (rw1.getDisTime() > rw2.getDisTime())
	    {
	    	retVal = 1;
	    }
	    
	    else if (rw1.getDisTime() == rw2.getDisTime())
	    {
	    	// equal times are pushed apart by three minutes
	    	rw1.setDisTime(rw1.getDisTime() + 3 * 60 * 1000);
	    	retVal = 1;	
	    }
	   
	    else 
	    	retVal = -1;
	    		    
		return retVal;
	}

}
