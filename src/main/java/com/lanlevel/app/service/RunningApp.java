/*
 * Holder for one running non-system app found by SysInfo.updateRunningApps: its label, process
 * name and a running flag, which that method sets to true.
 */
package com.lanlevel.app.service;

public class RunningApp
{
    private String label;

    private boolean running;

    private String processName;

    /**
     * The SysInfo that created this entry.
     */
    final SysInfo owner;

    public RunningApp(SysInfo owner)
    {
        this.owner = owner;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }
}
