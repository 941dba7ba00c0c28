/*
 * Callback run on the sampler thread after each SysInfo update.
 */
package com.lanlevel.app.service;

public interface SysInfoListener {
    public void onUpdate();
}
