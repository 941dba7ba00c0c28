/*
 * Rendering modes; FollowManager maps none, full and production to overlay flags.
 */
package com.lanlevel.app;

public enum DisplayMode {
    none,
    full,
    logo,
    production
}
