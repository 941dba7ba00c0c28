/*
 * Stamps a new sample with its index, creation time and the default size and scale.
 */
package com.lanlevel.app;

public class Sample extends SampleBase {
    public int index;
    public float scale;

    public Sample(int index) {
        this.startTime = System.currentTimeMillis();
        this.width = DefaultValues.width;
        this.height = DefaultValues.height;
        this.index = index;
        this.scale = (int) DefaultValues.scale;
    }
}
