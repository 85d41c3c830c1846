/*
 * Adds only a setter to ClueLayout: setCrosswordActivity fills the inherited activity field, and
 * the constructor passes its arguments straight up.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root layout of the grid screen; like ClueLayout, it hands the back key to its activity before
 * the input method takes it.
 */
public class CrosswordLayout extends ClueLayout {

	public void setCrosswordActivity(CrosswordActivity activity) {
		this.activity = activity;
	}

	public CrosswordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
