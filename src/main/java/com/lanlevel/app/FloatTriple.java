/*
 * Mutable holder for three float components plus an ImageTools reference; the double constructor
 * narrows each value to float, losing precision.
 */
package com.lanlevel.app;

public class FloatTriple {

	public float x;
	public float y;
	public float z;
	final ImageTools tools;

	public FloatTriple(ImageTools tools, float x, float y, float z) {
		this.tools = tools;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public FloatTriple(ImageTools tools, double x, double y, double z) {
		this.tools = tools;
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
	}
}
