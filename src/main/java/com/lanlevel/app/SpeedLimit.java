/*
 * Maps classifier label numbers to speed-limit signs: each constant keeps its label number, and
 * fromLabel turns a number back into a constant, falling back to NONE for any number not listed.
 */
package com.lanlevel.app;

public enum SpeedLimit {

    NONE(0),
    SPEED_LIMIT_25(5),
    SPEED_LIMIT_30(6),
    SPEED_LIMIT_35(7),
    SPEED_LIMIT_40(8),
    SPEED_LIMIT_45(9),
    SPEED_LIMIT_50(10),
    SPEED_LIMIT_55(11),
    SPEED_LIMIT_60(12);

    private int label;

    private SpeedLimit(int label) {
        this.label = label;
    }

    public int getLabel() {
        return this.label;
    }

    /**
     * Labels 5 through 12 map to limits 25 through 60 in steps of five, so 8 gives SPEED_LIMIT_40;
     * 0, negatives and anything above 12 give NONE.
     */
    public static SpeedLimit fromLabel(int label) {
        switch (label) {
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
}
