/*
 * Pairs a double score with an array of double values.
 */
package com.lanlevel.core;

class ScoredVector {
	double score;
	double[] values;
}
