/*
 * Holds the mph-to-m/s factor and a compile-time debug switch.
 */
package com.lanlevel.app;

public class Constants {

    public static final double MPH_TO_MPS = 0.44704;

    public static final boolean DEBUG = false;
}
