/*
 * Serializable holder for a count, a weight array, and index and data rows.
 */
package com.lanlevel.core;

import java.io.Serializable;

public class ModelSnapshot implements Serializable {
	public int count;
	public double[] weight;
	public int[][] index;
	public double[][] data;
}
