/*
 * Compile-time ratios, weights, a scale limit and minimum counts, shared as statics. The
 * constructor only stores a Constants reference, so instances carry no other state.
 */
package com.lanlevel.app;

public final class ThresholdConfig {
    public static final double SCALE_LIMIT = 1.15;
    public static final double MIN_DELTA = 0.06;
    public static final double MID_WEIGHT = 0.66;
    public static final double HIGH_WEIGHT = 0.6;
    public static final double LOW_WEIGHT = 0.4;
    public static final double EPSILON = 0.1;
    public static final double HIGH_RATIO = 0.9;
    public static final double HALF_RATIO = 0.5;
    public static final double SOFT_RATIO = 0.7;
    public static final int MIN_HITS = 2;
    public static final int MIN_MATCHES = 2;
    public static final double QUARTER_RATIO = 0.25;
    public static final double EIGHTH_RATIO = 0.125;
    public static final double CENTER_RATIO = 0.5;
    public static final double UPPER_RATIO = 0.865;
    public static final double TRIM_RATIO = 0.15;
    public static final double HIGH_CUTOFF = 0.85;
    public static final double BASE_RATIO = 0.3;
    
    /**
     * Package-private and final, set once by the constructor.
     */
    final Constants constants;
    
    public ThresholdConfig(Constants c){
    	constants = c;
    }
    
}
