package com.lanlevel.app;

public final class LogConfig {
    /**
     * Default target that each new Logger assigns.
     */
    public static final LogTarget LOG_TARGET = LogTarget.AndroidHash;
}
