/*
 * Fixed threshold and verbosity flag; instances store only the given Constants reference.
 */
package com.lanlevel.app;

public final class FilterConfig {
    public static final double THRESHOLD = 0.5;
    public static final boolean VERBOSE = false;
    
    final Constants constants;
    
    public FilterConfig(Constants c){
    	constants = c;
    }
    
}
