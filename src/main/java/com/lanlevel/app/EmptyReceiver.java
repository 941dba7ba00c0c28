/*
 * Registers to receive broadcasts and takes no action on any of them.
 */
package com.lanlevel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores every broadcast.
	}
}
