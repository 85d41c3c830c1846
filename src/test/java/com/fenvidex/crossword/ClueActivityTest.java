/*
 * Tests the clue list screen over pack 1, puzzle 1. openClueList opens the grid, clicks its
 * clue-list item, pauses the grid and builds ClueActivity from the intent the grid started, so
 * both screens work on the one static CrosswordActivity.puzzle. The list rows are an Across
 * heading, CRASH, ACTOR, THREE, a Down heading, COAST, AFTER and HORSE, so row 1 is CRASH and row
 * 6 is AFTER. Native graphics mode gives draw() real pixels.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// Pack 1, puzzle 1:  C R A S H / O . F . O / A C T O R / S . E . S / T H R E E
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClueActivityTest extends AppTestBase {

    ActivityController<CrosswordActivity> grid;

    ActivityController<ClueActivity> openClueList() {
        grid = openPuzzle(0, 0);
        shadowOf(grid.get()).clickMenuItem(R.id.action_cluelist);
        grid.pause();
        ActivityController<ClueActivity> clues = Robolectric.buildActivity(ClueActivity.class,
                shadowOf(grid.get()).getNextStartedActivity()).setup();
        idle();
        return clues;
    }

    static void type(String letters) {
        for (char c : letters.toCharArray()) {
            // Like the base class's type, but it goes through the clue list's keyboard; being
            // static, it hides that method inside this class.
            ClueActivity.keyboard.onKey(c, new int[] {c});
        }
    }

    /** The answer cells of the clue at the given row of the list. */
    static ClueInput cells(ClueActivity activity, int position) {
        ListView list = activity.findViewById(R.id.cluelist);
        // A row that getView builds without a recycled view has no size yet, so it is measured at
        // exactly 480 px wide with free height and laid out before use.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row.findViewById(R.id.input);
    }

    @Test
    public void cluesTypedInTheListShowOnTheGrid() {
        ActivityController<ClueActivity> clues = openClueList();
        ListView list = clues.get().findViewById(R.id.cluelist);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Across", ((ClueEntry) list.getAdapter().getItem(0)).text);
        // clues holds the headings too, so index 1 is CRASH, which is selected on opening.
        assertTrue(CrosswordActivity.puzzle.clues.get(1).highlighted);

        type("CRASH");
        clues.get().onBackPressed();
        clues.pause().destroy();
        grid.resume();
        idle();
        assertEquals("CRASH", CrosswordActivity.puzzle.serializeGridRows().substring(0, 5));
        assertEquals("Collide noisily", CrosswordActivityTest.clueText());
    }

    @Test
    public void hardwareLettersTypeOtherKeysDoNotAndBackClosesTheList() {
        ClueActivity activity = openClueList().get();
        // Volume up is not a letter and must change nothing; C then fills the first cell.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        assertEquals("C....", CrosswordActivity.puzzle.serializeGridRows().substring(0, 5));
        // Back is sent as a whole press, down and then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOnACellSelectsItsClueAndCell() {
        ClueActivity activity = openClueList().get();
        ClueInput after = cells(activity, 6);
        int[] origin = new int[2];
        after.getLocationOnScreen(origin);
        // Cells are squares as tall as the row, so 3.5 heights from the left edge is the middle of
        // AFTER's fourth cell, grid cell (2,3).
        float x = origin[0] + after.getHeight() * 3.5f;
        long now = SystemClock.uptimeMillis();
        after.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, origin[1] + 5, 0));
        Puzzle puzzle = CrosswordActivity.puzzle;
        assertFalse(puzzle.cursor.across);
        assertEquals(2, puzzle.cursorX);
        assertEquals(3, puzzle.cursorY);
        type("E");
        // playerGrid is indexed [x][y]; after the E the cursor moves down to (2,4).
        assertEquals('E', puzzle.playerGrid[2][3]);
        assertEquals(4, puzzle.cursorY);
    }

    @Test
    public void deleteAndSpaceBlankACellAndMoveWithTheSettings() {
        openClueList();
        Puzzle puzzle = CrosswordActivity.puzzle;
        // Trace: CRA leaves the cursor at x 3; a delete there only steps back to 2; the next one
        // blanks the A, written as a space, and steps to 1; a space blanks the R and moves on to
        // 2; with stationaryDelete set, delete stays on 2.
        type("CRA");
        ClueActivity.keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals(2, puzzle.cursorX);
        ClueActivity.keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("CR ", puzzle.serializeGridRows().substring(0, 3));
        assertEquals(1, puzzle.cursorX);
        ClueActivity.keyboard.onKey(32, null);
        assertEquals("C  ", puzzle.serializeGridRows().substring(0, 3));
        assertEquals(2, puzzle.cursorX);
        BaseActivity.stationaryDelete = true;
        ClueActivity.keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals(2, puzzle.cursorX);
    }

    @Test
    public void checkWithShowErrorsMarksWrongCellsInTheList() {
        ClueActivity activity = openClueList().get();
        // The X is wrong for the R of CRASH.
        type("CX");
        shadowOf(activity).clickMenuItem(R.id.action_check);
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        ClueInput crash = cells(activity, 1);
        int cell = crash.getHeight();
        // (cell + 6, 6) lies just inside the second cell, which has no error colour until the
        // check is confirmed.
        assertFalse(CrosswordActivityTest.color(R.color.clueInputErrorCell) == draw(crash).getPixel(cell + 6, 6));
        CrosswordActivityTest.click(check, DialogInterface.BUTTON_POSITIVE);
        // Fetched again, so the row is drawn from the puzzle's state after the check.
        crash = cells(activity, 1);
        Bitmap marked = draw(crash);
        assertEquals(CrosswordActivityTest.color(R.color.clueInputErrorCell), marked.getPixel(cell + 6, 6));
        assertFalse(CrosswordActivityTest.color(R.color.clueInputErrorCell) == marked.getPixel(6, 6));
    }

    @Test
    public void checkCountsCellsBlankedInTheListAsEmpty() {
        ClueActivity activity = openClueList().get();
        Puzzle puzzle = CrosswordActivity.puzzle;
        // Row 2, characters 10 to 14, reads XYTOR against ACTOR; two spaces typed from (2,2) blank
        // the T and O, giving "XY  R".
        puzzle.restoreGrid("CRASH.....XYTOR..........");
        puzzle.cursorX = 2;
        puzzle.cursorY = 2;
        type("  ");
        assertEquals("XY  R", puzzle.serializeGridRows().substring(10, 15));
        shadowOf(activity).clickMenuItem(R.id.action_check);
        // Blanked cells count as empty, not wrong: only X and Y are wrong letters, and only ACTOR
        // and COAST, which the X crosses, are wrong words.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("2 words are wrong. 2 letters are wrong."));
    }

    @Test
    public void theLetterThatCompletesThePuzzleShowsItsMessage() {
        openClueList();
        Puzzle puzzle = CrosswordActivity.puzzle;
        // Every cell but the final E of THREE is filled, so typing it at (4,4) completes the grid.
        puzzle.restoreGrid("CRASHO.F.OACTORS.E.STHRE.");
        puzzle.cursorX = 4;
        puzzle.cursorY = 4;
        type("E");
        assertEquals(4, puzzle.playState);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.puzzle_complete_message_cluelist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
