/*
 * Holds shared static boolean flags and a fixed integer table.
 */
package com.miribex.potomix;

public class EditSettings {

	public static boolean flagOn = true;
	public static boolean flagOff = false;
	public static boolean flagUnset = false;
	public static int[] valueTable={23,20,33,24};
}
