/*
 * Plain record of one detection: box, score, label weights, sign.
 */
package com.lanlevel.app;

import org.opencv.core.Rect;

public class Detection {
    public double score;
    public Rect box;
    public SpeedLimit sign;
    public double[] weights = null;
    public double distance;

}
