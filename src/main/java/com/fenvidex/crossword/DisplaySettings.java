/*
 * A static flag, so one value is shared by every screen for the life of the process.
 */
package com.fenvidex.crossword;

/**
 * Display settings shared by every screen; BaseActivity.loadPreferences fills them.
 */
public class DisplaySettings {
	public static boolean dimmedLandscapeClues;
}
