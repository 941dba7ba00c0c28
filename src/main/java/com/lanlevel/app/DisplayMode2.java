package com.lanlevel.app;

/**
 * Chooses what processImage draws on the frame.
 */
public enum DisplayMode2 {
    /**
     * Display nothing
     */
    none,
    /**
     * Display every content
     */
    full,
    /**
     * Display only logo
     */
    logo,
    /**
     * Display only the necessary information for production mode
     */
    production;
}
