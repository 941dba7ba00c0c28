/*
 * Single-method sink that receives text to print.
 */
package com.lanlevel.core;

public interface Printer {
	void print(String msg);
}
