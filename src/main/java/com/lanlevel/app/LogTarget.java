/*
 * Destinations that Logger's shared static target can be set to, including None.
 */
package com.lanlevel.app;

public enum LogTarget {Android, AndroidHash, Network, File, None }
