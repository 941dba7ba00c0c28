/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlevel.app;

public class Marker {
}
