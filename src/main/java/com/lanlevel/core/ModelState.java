/*
 * Serializable record with public fields: a ServiceState, two sizes m and n, parallel numeric
 * arrays and several index arrays.
 */
package com.lanlevel.core;

import java.io.Serializable;

public class ModelState implements Serializable {
	public ServiceState state;
	public int m;
	public int n;
	public double[][] xs;
	public double[] ys;
	public double[] qs;
	public double[] alphas;
	public int[] hyperIndex;
	public int[][] sampleIndex;
	public double[][] qDiag;
	public int[] activeIndex;
	public int[] targetIndex;
}
