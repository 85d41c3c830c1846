/*
 * Shared base for the Robolectric tests. Paused looper mode means work posted to the main thread
 * runs only when a test calls idle, so the helpers idle after each step whose effects arrive that
 * way. The helpers drive the app as a player would, and resetAppState clears static state that
 * would otherwise carry from one test into the next.
 */
package com.fenvidex.crossword;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/**
 * Each test gets a fresh app data folder from Robolectric; the app's own static caches are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    @Before
    public void resetAppState() {
        // Without these clears, a pack loaded or a grid played in one test would still be cached
        // in the next.
        PuzzleLoader.puzzlesById.clear();
        PuzzleLoader.puzzleNamesById.clear();
        BaseActivity.preferencesLoaded = false;
        CrosswordView.initPending = true;
        CrosswordActivity.keyboardView = null;
        CrosswordActivity.puzzle = null;
    }

    /** Opens a puzzle the way a player does: a tap on its row of the pack's puzzle list. */
    static ActivityController<CrosswordActivity> openPuzzle(int packId, int puzzleId) {
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class,
                new Intent().putExtra("packId", packId)).setup().get();
        ListView puzzles = list.getPuzzleListView();
        // Passing the position as both position and id reaches onItemClick, which starts the grid;
        // the intent it started is read back and the activity is built by hand.
        puzzles.performItemClick(null, puzzleId, puzzleId);
        Intent grid = shadowOf(list).getNextStartedActivity();
        ActivityController<CrosswordActivity> activity = Robolectric.buildActivity(CrosswordActivity.class, grid).setup();
        idle();
        return activity;
    }

    /** Gives a puzzle these letters and saves them, as leaving its grid does. */
    static void play(int packId, int puzzleId, String grid) {
        Puzzle puzzle = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), packId).get(puzzleId);
        // Grids serialize row by row, one character per cell, with '.' for blocks and for cells
        // never filled.
        puzzle.restoreGrid(grid);
        new PuzzleDatabase(RuntimeEnvironment.getApplication()).saveAnswer(RuntimeEnvironment.getApplication(), puzzle);
    }

    static void type(String letters) {
        for (char c : letters.toCharArray()) {
            CrosswordActivity.keyboardView.onKey(c, new int[] {c});
        }
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lets background work (threads, AsyncTasks, network) finish, running what it posts back; 10 s at most. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Each round idles before it sleeps, so callbacks that background threads post to the
            // main looper get to run.
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        idle();
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
