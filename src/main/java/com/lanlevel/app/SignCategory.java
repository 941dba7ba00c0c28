/*
 * Single-value enum naming the sign family given to detector and extractor.
 */
package com.lanlevel.app;

public enum SignCategory {
    SPEED_LIMIT;
}
