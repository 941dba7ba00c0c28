/*
 * TRACE copies Constants.DEBUG at compile time; instances keep a Constants reference.
 */
package com.lanlevel.app;

public final class DebugConfig {
    public static final boolean TRACE = Constants.DEBUG;
    final Constants constants;
    
    public DebugConfig(Constants c){
    	constants = c;
    }
    
}
