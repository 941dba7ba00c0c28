/*
 * Reads the aggregate "cpu" line of /proc/stat into a CpuSnapshot, or returns null when the file
 * cannot be read.
 */
package com.lanlevel.app.service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

// read /proc/stat, look at the first line for the CPU load

class CpuStatReader {

    public static CpuSnapshot readCpuSnapshot() {
        try {
    		RandomAccessFile r = new RandomAccessFile("/proc/stat", "r");
    		String load = r.readLine();
    		// The line starts with "cpu" and two spaces, so toks[1] is empty: fields begin at
    		// index 2, idle is toks[5], and the total sums every field.
    		String[] toks = load.split(" ");
    		long idle = Long.parseLong(toks[5]);
    		long cpu = 0;
    		for (int i = 2; i < toks.length; i++)
    			cpu += Long.parseLong(toks[i]);
    		CpuSnapshot new_snapshot = new CpuSnapshot(cpu, idle);
    		r.close();
    		return new_snapshot;
    	} 
    	catch (FileNotFoundException fe) 
    	{
    		fe.printStackTrace();
    	}
    	catch (IOException ie) 
    	{
    		ie.printStackTrace();
    	}
        return null;
    }
}
