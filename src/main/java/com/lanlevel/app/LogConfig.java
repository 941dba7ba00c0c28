package com.lanlevel.app;

public final class LogConfig {
    /**
     * Default target that the first Logger assigns.
     */
    public static final LogTarget LOG_TARGET = LogTarget.AndroidHash;
}
