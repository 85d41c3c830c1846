/*
 * Opens the first puzzle with chosen boolean settings and drives the cursor, typed letters, delete
 * and space, reveals, play state and the status message through the grid's static puzzle and
 * keyboard view. One test also builds a 3x2 puzzle from a byte stream to check numbering, solving
 * and clearing on a grid that is not square.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

// Pack 1, puzzle 1:  C R A S H / O . F . O / A C T O R / S . E . S / T H R E E
public class PuzzleRulesTest extends AppTestBase {

    /**
     * Each argument is a preference key prefixed with '+' for true or any other character for
     * false; all are committed before the puzzle opens.
     */
    static Puzzle openWithSettings(String... booleanPrefs) {
        android.content.SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String pref : booleanPrefs) {
            prefs.putBoolean(pref.substring(1), pref.charAt(0) == '+');
        }
        prefs.commit();
        openPuzzle(0, 0);
        return CrosswordActivity.puzzle;
    }

    /**
     * Sends a key code straight to the grid keyboard's key handler, the path a tap on the
     * on-screen keyboard takes.
     */
    static void key(int keyCode) {
        CrosswordActivity.keyboardView.onKey(keyCode, null);
    }

    @Test
    public void theCursorStopsAtTheWordEndUnlessJumpToNextClueIsOn() {
        Puzzle puzzle = openWithSettings("-pref_jumpToNextClue");
        type("CRASH");
        // With the jump setting off, the cursor stays on the last letter of CRASH and the clue
        // does not change.
        assertEquals(4, puzzle.cursorX);
        assertEquals(0, puzzle.cursorY);
        assertEquals("Collide noisily", CrosswordActivityTest.clueText());
    }

    @Test
    public void jumpFilledCellsSkipsFilledCellsAndFilledWords() {
        Puzzle puzzle = openWithSettings("+pref_jumpfilledcells");
        puzzle.setCell('A', 0, 2);
        puzzle.revealWord(true, 0, 2);
        type("CR");
        // With the setting on, typing past the pre-filled cell leaves the cursor at column 3; the
        // test below shows column 2 without it.
        assertEquals(3, puzzle.cursorX);
        type("SH");
        // 4 across is already filled, so the next clue is 5 across.
        assertEquals("One more than two", CrosswordActivityTest.clueText());
        // Completing CRASH skips the filled 4 across and lands on 5 across in the bottom row.
        assertEquals(4, puzzle.cursorY);
    }

    @Test
    public void withoutJumpFilledCellsTheCursorLandsOnFilledCells() {
        Puzzle puzzle = openWithSettings("-pref_jumpfilledcells");
        puzzle.setCell('A', 0, 2);
        type("CR");
        // The same pre-filled cell now stops the cursor at column 2.
        assertEquals(2, puzzle.cursorX);
    }

    @Test
    public void deleteAndSpaceBlankTheCellAndMoveUnlessStationary() {
        Puzzle puzzle = openWithSettings("-pref_stationarydelete", "-pref_stationaryspace");
        type("CRA");
        // From column 3 after CRA, delete blanks that empty cell and steps back to column 2.
        key(android.inputmethodservice.Keyboard.KEYCODE_DELETE);
        assertEquals(2, puzzle.cursorX);
        key(android.inputmethodservice.Keyboard.KEYCODE_DELETE);
        // The second delete blanks the A at column 2 and steps back to column 1.
        assertEquals("CR...", puzzle.serializeGridRows().substring(0, 5));
        assertEquals(1, puzzle.cursorX);
        key(32);
        // Space blanks the R at column 1 and moves forward to column 2.
        assertEquals("C....", puzzle.serializeGridRows().substring(0, 5));
        assertEquals(2, puzzle.cursorX);

        // The static flags are set directly, so the change applies at once without reopening the
        // puzzle.
        BaseActivity.stationaryDelete = true;
        BaseActivity.stationarySpace = true;
        key(android.inputmethodservice.Keyboard.KEYCODE_DELETE);
        key(32);
        // Both stationary keys blank the cell but leave the cursor at column 2.
        assertEquals(2, puzzle.cursorX);
    }

    @Test
    public void revealFillsTheCellOrWordInTheGivenDirection() {
        Puzzle puzzle = openWithSettings();
        puzzle.revealCell(false, 2, 3);
        // playerGrid is indexed by column, then row, so this is the E in row 3, column 2.
        assertEquals('E', puzzle.playerGrid[2][3]);
        puzzle.revealWord(false, 4, 2);
        // The down reveal at column 4 fills HORSE, which beside the single revealed E leaves the
        // grid partly filled.
        assertEquals("....H....O....R..E.S....E", puzzle.serializeGridRows());
        assertEquals(3, puzzle.playState);
    }

    @Test
    public void playStateFollowsTheLettersOnTheGrid() {
        Puzzle puzzle = openWithSettings();
        puzzle.restoreGrid("");
        // An empty grid gives 2, one letter gives 3, the full correct grid gives 4, and a space in
        // its last cell drops it back to 3.
        assertEquals(2, puzzle.playState);
        puzzle.restoreGrid("C........................");
        assertEquals(3, puzzle.playState);
        puzzle.restoreGrid("CRASHO.F.OACTORS.E.STHREE");
        assertEquals(4, puzzle.playState);
        puzzle.restoreGrid("CRASHO.F.OACTORS.E.STHRE ");
        assertEquals(3, puzzle.playState);
        puzzle.setCell('.', 0, 0);
        assertEquals(3, puzzle.playState);
        puzzle.clearGrid();
        puzzle.setCell('C', 0, 0);
        puzzle.setCell(' ', 0, 0);
        // Typing a letter and then blanking it brings the state back to 2, so the state follows
        // the letters on the grid rather than past input.
        assertEquals(2, puzzle.playState);
    }

    @Test
    public void aGridWiderThanTallIsNumberedSolvedAndCleared() throws Exception {
        // C A T / O . O: 1 across CAT, 1 down CO, 2 down TO.
        Puzzle puzzle = new Puzzle(RuntimeEnvironment.getApplication());
        // Writes the stream that load reads: header ints, the rot13-encoded answer grid, and each
        // clue's number, text and rot13 answer.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(3);
        out.writeInt(2);
        out.writeUTF(puzzle.rot13("CATO.O"));
        out.writeInt(3);
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF("Pet");
        out.writeUTF(puzzle.rot13("CAT"));
        out.writeInt(-2);
        out.writeInt(1);
        out.writeUTF("Farm animal");
        out.writeUTF(puzzle.rot13("CO"));
        out.writeInt(2);
        out.writeUTF("As well");
        out.writeUTF(puzzle.rot13("TO"));
        puzzle.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), false);
        puzzle.initialize();
        // The T at column 2 of the top row starts 2 down.
        assertEquals("2", puzzle.getCellNumber(2, 0));
        puzzle.restoreGrid("CATO.O");
        assertEquals(4, puzzle.playState);
        // serializeGrid gives the whole 3x2 grid as six characters, matching the answers once
        // solved.
        assertEquals("CATO.O", puzzle.serializeGrid());
        puzzle.clearGrid();
        // A cleared grid serializes every cell, open or black, as a dot.
        assertEquals("......", puzzle.serializeGrid());
    }

    @Test
    public void statusMessageCountsCompleteAndWrongWords() {
        Puzzle puzzle = openWithSettings();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // On an empty grid the message ends with a trailing space and has no wrong-word line.
        assertEquals("You haven't completed any words yet. ", puzzle.getStatusMessage(context, R.string.puzzle_complete_message));
        // An X in place of the H of THREE leaves five right words, so one is left and that one is
        // wrong.
        puzzle.restoreGrid("CRASHO.F.OACTORS.E.STXREE");
        assertEquals("Only one word left! \nOne word is wrong.",
                puzzle.getStatusMessage(context, R.string.puzzle_complete_message));
        puzzle.clearGrid();
        puzzle.revealWord(true, 0, 0);
        puzzle.revealWord(true, 0, 2);
        puzzle.revealWord(true, 0, 4);
        puzzle.revealWord(false, 0, 0);
        // The three across reveals and 1 down complete four of the six words; 2 down and 3 down
        // still miss their second and fourth letters.
        assertEquals("Over half way! You have completed 4 words, with 2 to go. \nNone of your words are wrong.",
                puzzle.getStatusMessage(context, R.string.puzzle_complete_message));
        puzzle.clearGrid();
        puzzle.revealWord(true, 0, 0);
        puzzle.revealWord(true, 0, 2);
        puzzle.setCell('X', 4, 1);
        // The stray X counts one word as wrong although that word is not complete.
        assertEquals("You have 2 words complete and 4 to go. \nOne word is wrong.",
                puzzle.getStatusMessage(context, R.string.puzzle_complete_message));
        puzzle.revealAll();
        // A fully solved grid returns the string for the resource id passed in, unchanged.
        assertEquals(context.getString(R.string.puzzle_complete_message),
                puzzle.getStatusMessage(context, R.string.puzzle_complete_message));
    }
}
