/*
 * Four display modes; PlatformConfig.displayMode is initialised to full.
 */
package com.lanlevel.app;

public enum DisplayMode3 {none, full, logo, production}
