package com.lanlevel.app.service;

// snapshot of the total cpu loading at a point of time

class CpuSnapshot 
{
	public long total;
	public long idle;

    private static int lastLoad = 0; 

    CpuSnapshot(long total, long idle) 
    {
        this.total = total;
        this.idle = idle;
    }

    /**
     * Returns busy percent between two snapshots, e.g. total +200 and idle +150 gives 25.
     */
    static int computeLoad(CpuSnapshot earlier, CpuSnapshot later) 
    {
        long diffTotal = later.total - earlier.total;
        int totalLoad = 0;
        if (diffTotal != 0) 
        {
       		totalLoad = (int) (100 - 100 * (later.idle - earlier.idle) / diffTotal);
        }
        // Out-of-range results and an unchanged total fall back to or yield the last value; the
        // last value is shared by all callers.
        if (totalLoad < 0) // transient error
            return lastLoad;
        else if (totalLoad <= 100) {
            lastLoad = totalLoad;
            return totalLoad;
        } 
        else  // bad/invalid value read
            return lastLoad;
    }
}
