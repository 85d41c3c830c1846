/*
 * Root layout of the clue screen, which catches Back before the input method sees it. It tracks
 * Back's first press and, on a release that was not cancelled, calls the activity's onBackPressed.
 * setClueActivity must be called before Back is pressed, which ClueActivity.onCreate does.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class ClueLayout extends LinearLayout {

	private static final String TAG = "ClueLayout";
	BaseActivity activity;

	public void setClueActivity(ClueActivity activity) {
		this.activity = activity;
	}

	public ClueLayout(Context context) {
		super(context);
	}

	public ClueLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Enables the back key to finish the activity.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				// Tracking starts only on the first press, not on repeats, so that the later
				// release can be matched to it.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled() && state.isTracking(event)) {
					activity.onBackPressed();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
