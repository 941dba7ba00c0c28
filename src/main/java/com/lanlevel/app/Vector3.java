/*
 * Mutable three-component float vector carrying an ImageTools reference; the double constructor
 * narrows each component to float.
 */
package com.lanlevel.app;

public class Vector3 {

	public float x;
	public float y;
	public float z;
	final ImageTools tools;

	public Vector3(ImageTools tools, float x, float y, float z) {
		this.tools = tools;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vector3(ImageTools tools, double x, double y, double z) {
		this.tools = tools;
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
	}
}
