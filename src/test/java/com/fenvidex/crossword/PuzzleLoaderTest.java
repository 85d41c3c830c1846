/*
 * Loads the first bundled pack and checks that its puzzles carry names, the answer grid as one
 * row-by-row string with dots for black squares, clues as number, text and answer, cell numbers,
 * and the pack index and id fields, and that pack index 3 has three puzzles.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PuzzleLoaderTest extends AppTestBase {

    @Test
    public void packFileLoadsIntoPuzzlesWithGridNumbersAndAnswers() {
        ArrayList<Puzzle> puzzles = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 0);
        assertEquals(10, puzzles.size());
        assertEquals("Puzzle 10", PuzzleLoader.getPuzzleNames(RuntimeEnvironment.getApplication(), 0).get(9));

        Puzzle puzzle = puzzles.get(0);
        puzzle.initialize();
        // The 5x5 answers read row by row: CRASH, O.F.O, ACTOR, S.E.S, THREE.
        assertEquals("CRASHO.F.OACTORS.E.STHREE", puzzle.answerGrid);
        assertArrayEquals(new String[] {"1", "Collide noisily", "CRASH"}, puzzle.acrossClues[0]);
        assertArrayEquals(new String[] {"4", "Stage performer", "ACTOR"}, puzzle.acrossClues[1]);
        assertArrayEquals(new String[] {"2", "Following", "AFTER"}, puzzle.downClues[1]);
        // Arguments are column then row: column 4 of the top row starts 3 down, and the first cell
        // of the bottom row starts 5 across.
        assertEquals("3", puzzle.getCellNumber(4, 0));
        assertEquals("5", puzzle.getCellNumber(0, 4));
        assertEquals(0, puzzle.packIndex);
        // The first puzzle has sequenceId 1, while the third puzzle has id 2.
        assertEquals(1, puzzle.sequenceId);
        assertEquals(2, PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 0).get(2).id);
        assertEquals(3, PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 3).size());
    }
}
