/*
 * Android broadcast receiver; its onReceive callback returns without using the context or intent.
 */
package com.lanlevel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
