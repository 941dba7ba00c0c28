/*
 * A Runnable that starts LanlevelService with an explicit intent, using the context from the
 * manager's config to build and send it.
 */
package com.lanlevel.app;

import android.content.Intent;

class ServiceStarter implements Runnable {

	final LanlevelManager manager;

	ServiceStarter(LanlevelManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		Intent intent = new Intent(manager.config.context, LanlevelService.class);
		manager.config.context.startService(intent);
	}

}
