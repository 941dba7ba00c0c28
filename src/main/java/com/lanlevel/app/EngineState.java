package com.lanlevel.app;

/**
 * Engine states.
 */
enum EngineState {

	/**
	 * Engine disabled.
	 */
	DISABLED,

	/**
	 * Engine starting.
	 */
	STARTING,

	/**
	 * Engine started.
	 */
	ACTIVATED,

	/**
	 * Engine stopping.
	 */
	STOPPING,

	/**
	 * Engine stopped.
	 */
	STOPPED,

	/**
	 * Engine finalized.
	 */
	FINALIZED
};
