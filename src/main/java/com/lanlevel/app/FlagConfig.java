/*
 * A single compile-time switch, ENABLED, which is set to false.
 */
package com.lanlevel.app;

public final class FlagConfig {
    public static final boolean ENABLED = false;
}
