package com.lanlevel.app;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
  Accumulating timer to sample a section of code that might run several times.
  It does no file IO; per tag it accumulates the total ms, the sum of squares and the sample count.
 */
public class ProfileTimer {

    /**
     * Raw maps keyed by tag; values are Long, cast at each use.
     */
    Map startTimes;
    Map totalTimes;
    Map totalSquares;
    Map counts;

    String name;

    public ProfileTimer(String name) {
        this.name = name;
        this.startTimes = new HashMap();
        this.totalTimes = new HashMap();
        this.totalSquares = new HashMap();
        this.counts = new HashMap();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public void start(String tag) {
        this.startTimes.put(tag, now());
    }

    /**
     * Calling stop without a matching start throws, since the removed start time is null.
     */
    public void stop(String tag) {
        Long elapsedTime = now() - (Long) this.startTimes.remove(tag);

        if( this.totalTimes.containsKey(tag) ) {
            Long total = (Long) this.totalTimes.remove(tag);
            Long totalSq = (Long) this.totalSquares.remove(tag);
            Long count = (Long) this.counts.remove(tag);

            total += elapsedTime;
            // Sum of squares is kept with the sum so a variance can be derived: sq/n - (sum/n)^2.
            totalSq += (elapsedTime * elapsedTime);
            count++;

            this.totalTimes.put(tag,total);
            this.totalSquares.put(tag,totalSq);
            this.counts.put(tag, count);
        } else {
            this.totalTimes.put(tag, elapsedTime);
            this.totalSquares.put(tag, (elapsedTime * elapsedTime));
            this.counts.put(tag, 1L);
        }
    }

    public void report(String tag) {

        Logger l = new Logger(tag);
        // Computes per-tag totals but outputs nothing.
        for( Object o : (Set<String>) this.totalTimes.keySet()) {
            double avgMs = ((Long)this.totalTimes.get(o)).longValue();
            double sq = ((Long)this.totalSquares.get(o)).longValue();
            double n = ((Long)this.counts.get(o)).longValue();
        }
    }
}
