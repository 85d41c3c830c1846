/*
 * A mutable holder whose public fields the view updates in place across touch events. The
 * constructor leaves dragDy and settling at Java's defaults, 0 and false.
 */
package com.fenvidex.crossword;

import android.graphics.Rect;

/**
 * The grid's zoom and touch gesture state, read and written by CrosswordView.
 */
public class ZoomState {
	public Rect bounds;
	public int boundsLeft;
	public int boundsTop;
	public float pinchDistance;
	public float startTouchX;
	public float startTouchY;
	public float dragDx;
	public float dragDy;
	public boolean pinching;
	public boolean settling;
	/**
	 * 1.0 is unzoomed; the tests see 1.5 after one zoom-in step.
	 */
	public float scale;

	public ZoomState(Rect bounds, int boundsLeft, int boundsTop, float pinchDistance, float startTouchX,
			float startTouchY, float dragDx, boolean pinching, float scale) {
		this.bounds = bounds;
		this.boundsLeft = boundsLeft;
		this.boundsTop = boundsTop;
		this.pinchDistance = pinchDistance;
		this.startTouchX = startTouchX;
		this.startTouchY = startTouchY;
		this.dragDx = dragDx;
		this.pinching = pinching;
		this.scale = scale;
	}
}
