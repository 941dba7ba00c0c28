/*
 * Declares an empty public class RecorderManager with no members.
 */
package com.lanlevel.app;

public class RecorderManager {

}
