/*
 * Point-count bounds, a reference width and float tuning values as constants; instances hold only
 * a Constants reference.
 */
package com.lanlevel.app;

public final class TrackingConfig {
    public static final int MIN_POINTS = 6;
    public static final int MAX_POINTS = 7;
    public static final double REFERENCE_WIDTH = 640;
    public static final double SCALE = 1.15;
    public static final float DELTA = 0.06f;
    public static final float WEIGHT = 0.66f;
    final Constants constants;
    
    public TrackingConfig(Constants c){
    	constants = c;
    }
}
