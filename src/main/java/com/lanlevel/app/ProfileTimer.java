package com.lanlevel.app;

import java.util.HashMap;
import java.util.Map;

/*
  Accumulating timer to sample a section of code that might run several times.
  It does no file IO; per tag it accumulates the total ms, the sum of squares and the sample count.
 */
public class ProfileTimer {

    /**
     * Maps keyed by tag.
     */
    Map<String, Long> startTimes;
    Map<String, Long> totalTimes;
    Map<String, Long> totalSquares;
    Map<String, Long> counts;

    String name;

    public ProfileTimer(String name) {
        this.name = name;
        this.startTimes = new HashMap<String, Long>();
        this.totalTimes = new HashMap<String, Long>();
        this.totalSquares = new HashMap<String, Long>();
        this.counts = new HashMap<String, Long>();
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
        Long elapsedTime = now() - this.startTimes.remove(tag);

        if( this.totalTimes.containsKey(tag) ) {
            Long total = this.totalTimes.remove(tag);
            Long totalSq = this.totalSquares.remove(tag);
            Long count = this.counts.remove(tag);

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
        for( String o : this.totalTimes.keySet()) {
            double totalMs = this.totalTimes.get(o);
            double sq = this.totalSquares.get(o);
            double n = this.counts.get(o);
        }
    }
}
