/*
 * Times labelled sections in wall-clock milliseconds: start stores a begin time per label, and
 * stop turns it into an elapsed time that is added to that label's running total, sum of squares
 * and run count.
 */
package com.lanlevel.app;

import java.util.HashMap;
import java.util.Map;

public class TimeKeeper {

	String tag;
	Map<String,Long> timeStart;
	Map<String,Long> timeTotal;
	Map<String,Long> timeSqTotal;
	Map<String,Long> timesRun;
	
	public TimeKeeper(String tagIn){
		tag = tagIn;
		timeStart = new HashMap<String, Long>();
		timeTotal = new HashMap<String, Long>();
		timeSqTotal = new HashMap<String, Long>();
		timesRun = new HashMap<String, Long>();
	}
	
	public long now(){
		return System.currentTimeMillis();
	}
	
	public void start(String s){
		timeStart.put(s, now());
		
	}
	
	public void stop(String s){
		// Each stop needs a matching earlier start for the label; without one, remove returns null
		// and unboxing it throws a NullPointerException.
		Long delta = now() - timeStart.remove(s);
		if (timeTotal.containsKey(s))
		{
			Long totalTime = timeTotal.remove(s);
			Long totalSqTime = timeSqTotal.remove(s);
			Long runs = timesRun.remove(s);
			timeTotal.put(s, totalTime + delta);
			timeSqTotal.put(s, totalSqTime+delta*delta);
			timesRun.put(s, runs + 1);
		} else {
			timeTotal.put(s, delta);
			timeSqTotal.put(s, delta*delta);
			timesRun.put(s,  1L);
		}
	}
	
	public void print(String TG) {
		for (String s : timeTotal.keySet()) {
			double sum = timeTotal.get(s);
			double sumsq = timeSqTotal.get(s);
			double n = timesRun.get(s);
		}
	}

}
