/*
 * Holds one detected sign: its box, detection score, classifier probabilities and the label picked
 * from them. SIGN_LABEL maps classifier label numbers to speed limits.
 */
package com.lanlevel.app;

import org.opencv.core.Rect;

public class TSRResult{
	public enum SIGN_LABEL{
		NONE(0),
		SPEED_LIMIT_25(5),
		SPEED_LIMIT_30(6),
		SPEED_LIMIT_35(7),
		SPEED_LIMIT_40(8),
		SPEED_LIMIT_45(9),
		SPEED_LIMIT_50(10),
		SPEED_LIMIT_55(11),
		SPEED_LIMIT_60(12);

		private int numVal;

	    SIGN_LABEL(int numValIn) {
	        this.numVal = numValIn;
	    }

	    public int getNumVal() {
	        return numVal;
	    }
	    /**
	     * Numbers 5 to 12 map to the limits 25 to 60; any other number, 0 included, gives NONE.
	     */
	    public static SIGN_LABEL getSignFromLabel(int signTypeIn){
	    	switch (signTypeIn){
	    	case 5:
	    		return SPEED_LIMIT_25;
	    	case 6:
	    		return SPEED_LIMIT_30;
	    	case 7:
	    		return SPEED_LIMIT_35;
	    	case 8:
	    		return SPEED_LIMIT_40;
	    	case 9:
	    		return SPEED_LIMIT_45;
	    	case 10:
	    		return SPEED_LIMIT_50;
	    	case 11:
	    		return SPEED_LIMIT_55;
	    	case 12:
	    		return SPEED_LIMIT_60;
	    	default:
	    		return NONE;
	    	}
	    }
	};
	
	public Rect rect;
	public double tsdScore;// Detection
	/**
	 * Null until ProcessFrame stores a copy of the fused probabilities, which later frames
	 * multiply with.
	 */
	public double[] tscProbs = null;
	public SIGN_LABEL label;
	public double tscProb;
	
}
