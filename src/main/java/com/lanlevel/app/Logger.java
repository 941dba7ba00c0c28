package com.lanlevel.app;

public class Logger {

	String tag;
	static LogTarget target;
	
	public Logger(String tag) {
		setTag(tag);
		// The first Logger sets the shared static target to the configured default; a target
		// chosen later stays.
		if (Logger.target == null)
			Logger.target = LogConfig.LOG_TARGET;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void error(String msg) {
		this.log("[E] " + msg);
		// Appends the array's toString, not the frames.
		this.log("[E] [Stack Trace Follows]\n" + Thread.currentThread().getStackTrace() + "\n[E] [Stack Trace End]");
	}
	
	/**
	 * Every target currently discards the message.
	 */
	public void log(String msg) {
		switch (target) {
		case Android:
			break;
		case AndroidHash:
			break;	
		case File:
			break;
		case Network:
			break;
		case None:
			break;

		default:
			break;
		}
	}

	public static void setTarget(LogTarget t) {
		target = t;
	}

	public static void useAndroidLog() {
		target = LogTarget.Android;
	}
}
