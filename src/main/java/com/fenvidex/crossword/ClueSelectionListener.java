/*
 * Callback that receives a clue's number, its text and a finished flag.
 */
package com.fenvidex.crossword;

public interface ClueSelectionListener {
	public void highlightClue(int clueNumber, String clue, boolean isFinished);
}
