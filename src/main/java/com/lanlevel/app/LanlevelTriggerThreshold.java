package com.lanlevel.app;

/**
 * Possible values for parameter {@link LanlevelConfig#trigger_threshold} .<br><br>
 * If not set, default value is <code>MEDIUM</code>.
 * 
 *
 */
public enum LanlevelTriggerThreshold{
	/**
	 * Most of the triggered videos will turn out to be a black-box trigger event
	 */
	HIGHEST,
	/**
	 * Levels run from HIGHEST to LOWEST, trading fewer false positives for more.
	 */
	VERY_HIGH,
	HIGH,
	/**
	 * Balance between false positive (triggered videos that are not actually "black-box" events) and false negative
	 * (events that are categorised as non "black-box" events, but actually are).
	 */
	MEDIUM,
	LOW,
	VERY_LOW,
	/**
	 * Most of the events will be triggered as black-box events.
	 * In other words, your service may have highest possibility of false positive
	 */
	LOWEST,
	/**
	 * Turn off b-box triggering.
	 */
	OFF
	}
