/*
 * Image width cap and GPU and preview switches as constants; instances hold only a Constants
 * reference.
 */
package com.lanlevel.app;

public final class SizeConfig {
    public static final int MAX_IMAGE_WIDTH = 640;
    public static final boolean USE_GPU = false;
    public static final boolean SHOW_PREVIEW = false;
    final Constants constants;
    
    public SizeConfig(Constants c){
    	constants = c;
    }
}
