/*
 * Matches on the whole file name: cpu0 and cpu12 pass, while cpufreq, cpuidle and a bare cpu do
 * not.
 */
package com.lanlevel.app.service;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries of /sys/devices/system/cpu, named "cpu" followed by digits.
 */
class CpuFileFilter implements FileFilter {

    final SysInfo owner;

    CpuFileFilter(SysInfo sysInfo) {
        owner = sysInfo;
    }

    @Override
    public boolean accept(File pathname) {
        return Pattern.matches("cpu[0-9]+", pathname.getName());
    }
}
