package com.fenvidex.crossword;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Each test gets a fresh app data folder from Robolectric; the app's own static caches are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    @Before
    public void resetAppState() {
        PuzzleLoader.puzzlesById.clear();
        PuzzleLoader.puzzleNamesById.clear();
        BaseActivity.preferencesLoaded = false;
        CrosswordView.initPending = true;
        CrosswordActivity.keyboardView = null;
        CrosswordActivity.puzzle = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
