/*
 * Tests the grid screen on pack 1, puzzle 1, opened through the puzzle list. The tests read live
 * objects from CrosswordActivity's static fields and type through the on-screen keyboard or
 * hardware key events. They check the results through the serialized grid, the cursor, the clue
 * line and pixels drawn under native graphics. The helpers map a cell to a point because the grid
 * is centred in its view: left = (viewWidth - width × cellSize) / 2, and top is found the same
 * way.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowZoomButtonsController;

// Pack 1, puzzle 1:  C R A S H / O . F . O / A C T O R / S . E . S / T H R E E
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrosswordActivityTest extends AppTestBase {

    static String clueText() {
        // Trimmed, so only the wording of the clue is compared.
        return CrosswordActivity.clueView.getText().toString().trim();
    }

    static int pixelAtCell(CrosswordView view, Bitmap bitmap, int x, int y) {
        int left = (view.viewWidth - view.puzzle.width * view.cellSize) / 2;
        int top = (view.viewHeight - view.puzzle.height * view.cellSize) / 2;
        // Samples three quarters of the way into the cell on each axis, off the centre and the
        // borders: with a 480 px view, 5 cells of 80 px and x 1, left is (480 - 400) / 2 = 40 and
        // the point is 40 + 80 + 40 + 20 = 180.
        return bitmap.getPixel(left + x * view.cellSize + view.cellSize / 2 + view.cellSize / 4,
                top + y * view.cellSize + view.cellSize / 2 + view.cellSize / 4);
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    void tapCell(CrosswordView view, int x, int y) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        float left = origin[0] + (view.viewWidth - view.puzzle.width * view.cellSize) / 2f;
        float top = origin[1] + (view.viewHeight - view.puzzle.height * view.cellSize) / 2f;
        // The cell's centre; unlike pixelAtCell, this adds the view's position on screen and keeps
        // fractions.
        float px = left + (x + 0.5f) * view.cellSize;
        float py = top + (y + 0.5f) * view.cellSize;
        tap(view, px, py);
    }

    /** A finger down and up at this point of the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time stamp, making a tap with no hold between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void openingAPuzzleDrawsItsGridAndFirstClue() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        // Pack and puzzle are numbered from 1 in the title.
        assertEquals("Pack 1: Puzzle 1", activity.getTitle().toString());
        assertEquals("Collide noisily", clueText());

        Bitmap grid = draw(CrosswordActivity.crosswordView);
        // The cursor starts at (0,0) across: that cell has the selected-cell colour, (3,0) the
        // selected-word colour, (1,1) is a block and (0,2) a plain cell.
        assertEquals(color(R.color.clueInputSelectedCell), pixelAtCell(CrosswordActivity.crosswordView, grid, 0, 0));
        assertEquals(color(R.color.clueInputSelectedRow), pixelAtCell(CrosswordActivity.crosswordView, grid, 3, 0));
        assertEquals(color(R.color.gridUnusedCells), pixelAtCell(CrosswordActivity.crosswordView, grid, 1, 1));
        assertEquals(color(R.color.gridBg), pixelAtCell(CrosswordActivity.crosswordView, grid, 0, 2));
        // The first draw also greets a new player once.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void onScreenKeyboardFillsTheWordAndMovesOnToTheNextClue() {
        openPuzzle(0, 0);
        type("CRASH");
        // Filling CRASH moves on to the next across clue, ACTOR on row 2.
        assertEquals("Stage performer", clueText());
        type("ACT");
        Puzzle puzzle = CrosswordActivity.puzzle;
        // Rows of five: CRASH, an empty row, then ACT and two empty cells; the cursor waits at
        // (3,2), and playState 3 marks the puzzle as started.
        assertEquals("CRASH.....ACT............", puzzle.serializeGridRows());
        assertEquals(3, puzzle.cursorX);
        assertEquals(2, puzzle.cursorY);
        assertEquals(3, puzzle.playState);
    }

    @Test
    public void hardwareKeysTypeDeleteAndMoveTheCursor() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        Puzzle puzzle = CrosswordActivity.puzzle;
        activity.onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        activity.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
        assertEquals("CR", puzzle.serializeGridRows().substring(0, 2));
        assertEquals(2, puzzle.cursorX);

        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // From (2,0), an empty cell, the first delete only steps back; the second clears the R,
        // which serializes as '.' here, and steps to 0.
        assertEquals(1, puzzle.cursorX);
        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("C....", puzzle.serializeGridRows().substring(0, 5));
        assertEquals(0, puzzle.cursorX);

        // (0,0) starts both 1 across and 1 down: an arrow across the direction switches it first.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertFalse(puzzle.cursor.across);
        assertEquals("Shore line", clueText());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, puzzle.cursorX);
        // With down chosen, the next down arrow moves along COAST to (0,1).
        assertEquals(1, puzzle.cursorY);
        // Right from (0,1) passes the block to the next open cell.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, puzzle.cursorX);
        assertEquals(1, puzzle.cursorY);
    }

    @Test
    public void tapsSelectACellAndToggleTheDirection() {
        // A multi-touch screen, as phones have: the grid then has no zoom buttons.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        openPuzzle(0, 0);
        CrosswordView view = CrosswordActivity.crosswordView;
        Puzzle puzzle = CrosswordActivity.puzzle;
        // The first tap keeps across, so (2,2) selects ACTOR; a second tap on the same cell
        // toggles to down, which is AFTER.
        tapCell(view, 2, 2);
        assertEquals(2, puzzle.cursorX);
        assertEquals(2, puzzle.cursorY);
        assertEquals("Stage performer", clueText());
        tapCell(view, 2, 2);
        assertFalse(puzzle.cursor.across);
        assertEquals("Following", clueText());

        // A click on the clue line toggles the direction too.
        CrosswordActivity.clueView.performClick();
        assertTrue(puzzle.cursor.across);
        assertEquals("Stage performer", clueText());
    }

    @Test
    public void prevAndNextButtonsMoveBetweenClues() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        // Next goes from CRASH to ACTOR; prev returns to CRASH and then, from the first clue,
        // wraps to the last, HORSE.
        activity.findViewById(R.id.next_clue).performClick();
        assertEquals("Stage performer", clueText());
        activity.findViewById(R.id.prev_clue).performClick();
        activity.findViewById(R.id.prev_clue).performClick();
        assertEquals("Stable animal", clueText());
    }

    @Test
    public void zoomButtonsAndPinchChangeTheZoom() {
        openPuzzle(0, 0);
        CrosswordView view = CrosswordActivity.crosswordView;
        int cell = view.cellSize;
        // Shadow.extract reaches Robolectric's shadow of the zoom controller so its buttons can be
        // clicked; this test does not declare multi-touch, so the view has zoom buttons.
        ShadowZoomButtonsController zoomButtons = Shadow.extract(view.zoomButtons);
        zoomButtons.simulateZoomInButtonClick();
        // One zoom-in step takes the scale from 1.0 to 1.5 and enlarges the cells; zooming out
        // returns it to 1.0.
        assertEquals(1.5f, view.zoomState.scale, 0.001f);
        assertTrue(view.cellSize > cell);
        zoomButtons.simulateZoomOutButtonClick();
        assertEquals(1.0f, view.zoomState.scale, 0.001f);

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs id 1, while the first keeps the default 0.
        ids[1].id = 1;
        // Pointer index 1 goes down with the fingers 100 px apart, then a move spreads them to 150
        // px; the scale ends at 1.5, the ratio of the two spreads.
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100));
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_MOVE, ids, 150));
        assertEquals(1.5f, view.zoomState.scale, 0.001f);
    }

    static MotionEvent pinch(long now, int action, MotionEvent.PointerProperties[] ids, float spread) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        // Both fingers sit at y 150, centred on x 150; a spread of 100 puts them at x 100 and x
        // 200.
        a.x = 150 - spread / 2; a.y = 150;
        b.x = 150 + spread / 2; b.y = 150;
        // Two pointers, no meta state or buttons, precision 1, and device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(now, now, action, 2, ids, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theLetterThatCompletesTheGridShowsTheCompletionMessage() {
        openPuzzle(0, 0);
        // The across words fill first; then each down clue needs only its open cells, because the
        // cursor skips filled ones: O and S of COAST, F and E of AFTER, O and S of HORSE.
        type("CRASHACTORTHREEOSFEOS");
        assertEquals(4, CrosswordActivity.puzzle.playState);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.puzzle_complete_message),
                shadowOf(done).getMessage().toString());
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles so that work the button posted runs before the test checks anything.
        idle();
    }

    @Test
    public void menuRevealsClearsAndChecksThePuzzle() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        Puzzle puzzle = CrosswordActivity.puzzle;
        shadowOf(activity).clickMenuItem(R.id.action_reveal);
        // Item 0 reveals the cursor's letter and item 1 its word; item 2, the whole grid, asks for
        // confirmation first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("C........................", puzzle.serializeGridRows());
        shadowOf(activity).clickMenuItem(R.id.action_reveal);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("CRASH....................", puzzle.serializeGridRows());

        // The cursor moves to ACTOR's first cell, (0,2), which then gets a Q.
        activity.findViewById(R.id.next_clue).performClick();
        type("Q");
        shadowOf(activity).clickMenuItem(R.id.action_check);
        AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
        // CRASH is complete; ACTOR and COAST, which cross at the Q, are wrong; the Q is the only
        // wrong letter.
        assertEquals("You have completed one word. \n2 words are wrong. One letter is wrong.",
                shadowOf(check).getMessage().toString());
        CrosswordView view = CrosswordActivity.crosswordView;
        // Before confirming, (0,2) has only the selected-word colour, since the cursor has moved
        // on to (1,2); confirming colours it as an error.
        assertEquals(color(R.color.clueInputSelectedRow), pixelAtCell(view, draw(view), 0, 2));
        click(check, DialogInterface.BUTTON_POSITIVE);
        assertEquals(color(R.color.clueInputErrorCell), pixelAtCell(view, draw(view), 0, 2));

        shadowOf(activity).clickMenuItem(R.id.action_clear_puzzle);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Clearing empties every cell and sets playState to 2.
        assertEquals(".........................", puzzle.serializeGridRows());
        assertEquals(2, puzzle.playState);

        shadowOf(activity).clickMenuItem(R.id.action_reveal);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the second confirm the full solution shows, and playState 4 marks the puzzle
        // complete.
        assertEquals("CRASHO.F.OACTORS.E.STHREE", puzzle.serializeGridRows());
        assertEquals(4, puzzle.playState);

        shadowOf(activity).clickMenuItem(R.id.action_cluelist);
        Intent clues = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClueActivity.class.getName(), clues.getComponent().getClassName());
        // The clue list gets the grid's puzzle id, 0 here.
        assertEquals(0, clues.getIntExtra("puzzleId", -1));
    }

    @Test
    public void crypticBuildsRevealTheClueExplanationFromPackEight() {
        // isCryptic is static, so the finally block restores it for the tests that follow.
        AppConfig.isCryptic = true;
        try {
            // Pack index 7 is pack 8; this build gives reveal a fourth item, whose message ends
            // with the clue's explanation.
            CrosswordActivity activity = openPuzzle(7, 0).get();
            shadowOf(activity).clickMenuItem(R.id.action_reveal);
            AlertDialog reveal = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(4, shadowOf(reveal).getItems().length);
            shadowOf(reveal).clickOnItem(3);
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .endsWith("\n\nMATCH: game."));
        } finally {
            AppConfig.isCryptic = false;
        }
    }

    @Test
    public void leavingTheGridSavesItAndReloadingThePackRestoresIt() {
        ActivityController<CrosswordActivity> grid = openPuzzle(0, 0);
        type("CRASH");
        grid.pause().stop().destroy();

        // Clearing the cache makes getPuzzles load from storage, so the letters can only come from
        // what leaving the grid saved.
        PuzzleLoader.puzzlesById.clear();
        Puzzle reloaded = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 0).get(0);
        assertEquals("CRASH....................", reloaded.serializeGridRows());
        assertEquals(3, reloaded.playState);
    }

    /**
     * The land qualifier selects landscape resources, where the grid screen also shows
     * clueListView with all 8 rows.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheClueListThatFollowsTheSelection() {
        openPuzzle(0, 0);
        ListView clues = CrosswordActivity.clueListView;
        assertEquals(8, clues.getAdapter().getCount());
        // The A lands at (0,2) once CRASH is done, so the highlight passes from clues index 1 to
        // index 2.
        type("CRASHA");
        assertTrue(CrosswordActivity.puzzle.clues.get(2).highlighted);
        assertFalse(CrosswordActivity.puzzle.clues.get(1).highlighted);

        // Row 6 is AFTER; choosing it selects down at its first cell, (2,0).
        clues.performItemClick(clues.getAdapter().getView(6, null, clues), 6, 6);
        assertFalse(CrosswordActivity.puzzle.cursor.across);
        assertEquals(2, CrosswordActivity.puzzle.cursorX);
        assertEquals(0, CrosswordActivity.puzzle.cursorY);
    }

    static void tapKey(SmallKeyboard keys, String label) {
        // Taps the centre of every key with this label, in the keyboard view's own coordinates.
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (label.equals(key.label.toString())) {
                tap(keys, key.x + key.width / 2f, key.y + key.height / 2f);
            }
        }
    }

    /**
     * A wide, short landscape screen of 891 by 411 dp, where every key must still end inside the
     * keyboard's width.
     */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void landscapeKeysLieInsideTheKeyboardAndType() {
        openPuzzle(0, 0);
        CrosswordActivity.showSmallKeyboard();
        // Idles so the keyboard is laid out before its width is read.
        idle();
        SmallKeyboard keys = CrosswordActivity.keyboardView;
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            assertTrue(key.label + " ends at " + (key.x + key.width), key.x >= 0 && key.x + key.width <= keys.getWidth());
        }
        tapKey(keys, "L");
        tapKey(keys, "L");
        tapKey(keys, "DEL");
        tapKey(keys, "DEL");
        // The two Ls fill (0,0) and (1,0); the first DEL only steps back from the empty (2,0), and
        // the second clears the second L.
        assertEquals("L....", CrosswordActivity.puzzle.serializeGridRows().substring(0, 5));
    }

    @Test
    public void theThreeCustomKeyboardsLookDifferent() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        Bitmap[] looks = new Bitmap[3];
        int[] ids = {R.id.gameAndKeys0, R.id.gameAndKeys1, R.id.gameAndKeys2};
        // Each of the three keyboard layouts is made visible, laid out at 480 px wide and drawn;
        // every pair of drawings must differ.
        for (int i = 0; i < 3; i++) {
            View keys = activity.findViewById(ids[i]);
            keys.setVisibility(View.VISIBLE);
            keys.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            keys.layout(0, 0, keys.getMeasuredWidth(), keys.getMeasuredHeight());
            looks[i] = draw(keys);
        }
        assertFalse(looks[0].sameAs(looks[1]));
        assertFalse(looks[0].sameAs(looks[2]));
        assertFalse(looks[1].sameAs(looks[2]));
    }
}
