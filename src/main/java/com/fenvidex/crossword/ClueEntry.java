package com.fenvidex.crossword;

public class ClueEntry {

	public String direction;
	public String number;
	public String text;
	public String answer;
	public boolean highlighted = false;
	public int index;
	public int startX;
	public int startY;

	/**
	 * 1 only for exactly "DOWN" (case-sensitive), 0 for every other direction; getDirectionIndex
	 * returns it.
	 */
	private int downFlag;

	public ClueEntry(String direction, String number, String text, String answer) {
		this.direction = direction;
		if( direction.equals("DOWN") ) {
			downFlag = 1;
		} else {
			downFlag = 0;
		}
		this.number = number;
		this.text = text;
		this.answer = answer;
	}
	
	/**
	 * Reads the shared puzzle's playerGrid from startX and startY, which must be set first. For
	 * "DOWN" the y advances; otherwise the x does. The length comes from element 2 of the
	 * clue at index.
	 */
	public char[] getLetters() {
		char [] letters;
		if( direction.equals("DOWN") ) {
			letters = new char[CrosswordActivity.puzzle.downClues[index][2].length()];
			for(int j=0; j<letters.length; j++) {
				letters[j] = CrosswordActivity.puzzle.playerGrid[startX][startY+j];
			}
		} else {
			letters = new char[CrosswordActivity.puzzle.acrossClues[index][2].length()];
			for(int j=0; j<letters.length; j++) {
				letters[j] = CrosswordActivity.puzzle.playerGrid[startX+j][startY];
			}
		}
		return letters;
	}

	public int getCursorOffset() {
		// highlighted is set by ClueAdapter for the selected clue only; all others report 0.
		if(highlighted) {
			return CrosswordActivity.puzzle.getOffsetInWord();
		}
		return 0;
	}

	public int getDirectionIndex() {
		return downFlag;
	}
	
	@Override
	public String toString() {
		return number+": "+text;
	}
}
