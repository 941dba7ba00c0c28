/*
 * Holds a fixed STEP constant; instances keep only a Constants reference.
 */
package com.lanlevel.app;

public final class CountConfig {
    public static final int STEP = 1;
    
    final Constants constants;
    
    public CountConfig(Constants c){
    	constants = c;
    }
    
}
