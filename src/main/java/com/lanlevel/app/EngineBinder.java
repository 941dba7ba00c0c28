package com.lanlevel.app;

import android.os.Binder;

/**
 * Service binder.
 */
public class EngineBinder extends Binder {

	/**
	 * back ref. to service
	 */
	final LanlevelService service;

	/**
	 * constructor
	 * @param service
	 *            LanlevelService
	 */
	public EngineBinder(LanlevelService service) {
		// Holds the service so bound clients can reach it through getService().
		super();
		this.service = service;
	}

	/**
	 * @return service
	 */
	public LanlevelService getService() {
		return this.service;
	}
}
