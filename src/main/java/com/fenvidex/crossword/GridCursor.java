package com.fenvidex.crossword;

/**
 * Tracks the selected cell and direction in a Puzzle grid.
 */
public class GridCursor {

	private Puzzle grid;

	private int row;
	private int col = 0;
	public boolean across = true;
	String hint;
	public String answerText;

	public GridCursor(Puzzle grid) {
		super();
		this.grid = grid;
		// row is taken from startX and col from startY.
		this.row = grid.startX;
		this.col = grid.startY;
		// A cell with both word kinds ends up across, because the across test runs last. A cell
		// with neither keeps the default true.
		if (this.isDown()) {
			this.across = false;
		}
		if (this.isAcross()) {
			this.across = true;
		}

	}

	public void enterLetter(char letter) {
		// setCell takes column before row, the reverse of getAnswerChar.
		grid.setCell(letter, col, row);
	}

	/**
	 * Returns false when the very next cell in the current direction is not '.'. Across mode steps
	 * the row, and down mode steps the column.
	 */
	private boolean canAdvance() {
		boolean canAdvance = true;
		if (across) {
			int tmpRow = findDownOpen(row + 1, col);
			if (tmpRow == (row + 1)) {
				canAdvance = false;
			}
		} else {
			int tmpCol = findNextOpen(row, col + 1);
			if (tmpCol == (col + 1)) {
				canAdvance = false;
			}
		}
		return canAdvance;
	}

	/**
	 * If the first check fails, it moves one step and checks again from the new cell.
	 */
	public boolean advance(boolean advanceOnEndOfClue, boolean advanceToEmpty) {
		boolean canAdd = canAdvance();
		if (!canAdd) {
			if (across) {
				moveDown(advanceOnEndOfClue, advanceToEmpty);
			} else {
				moveRight(advanceOnEndOfClue, advanceToEmpty);
			}
			canAdd = canAdvance();
		}

		return canAdd;
	}

	public void moveBack() {
		if (across) {
			moveUp();
		} else {
			moveLeft();
		}
	}

	public void moveLeft() {
		int tmpCol = findPrevOpen(row, col - 1);
		if (tmpCol != -1) {
			col = tmpCol;
		}
	}

	public boolean isRevealed() {
		return grid.isFilledAt(row, col);
	}

	public boolean hasNext() {
		return canAdvance();
	}

	public void moveRight(boolean advanceOnEndOfClue, boolean advanceToEmpty) {
		int tmpCol = findNextOpen(row, col + 1);
		if(tmpCol != -1) {
			col = tmpCol;
			// With skipFilledCells on and neither flag set, a filled landing cell jumps to
			// grid.findNextEmpty(). A result of -1 keeps the landing column.
			if(!advanceOnEndOfClue && !advanceToEmpty && CrosswordActivity.jumpFilledCells && (grid.isFilledAt(row, col))) {
				int nextEmpty = grid.findNextEmpty();
				if(nextEmpty != -1){
					col = nextEmpty;
				}
			}
		}
	}

	public void moveUp() {
		int tmpRow = findUpOpen(row - 1, col);
		if (tmpRow != -1) {
			row = tmpRow;
		}
	}

	public void moveDown(boolean advanceOnEndOfClue, boolean advanceToEmpty) {
		int tmpRow = findDownOpen(row + 1, col);
		if (tmpRow != -1) {
			row = tmpRow;
			// The same findNextEmpty result is used here as a row.
			if(!advanceOnEndOfClue && !advanceToEmpty && CrosswordActivity.jumpFilledCells && (grid.isFilledAt(row, col))) {
				int nextEmpty = grid.findNextEmpty();
				if(nextEmpty != -1){
					row = nextEmpty;
				}
			}
		}
	}

	/**
	 * The cell is read before the bound test, so one read happens a step past the edge before -1
	 * is returned.
	 */
	public int findPrevOpen(int nrow, int ncol) {
		if (grid.getAnswerChar(nrow, ncol) != '.') {
			return ncol;
		}
		if (ncol < 0) {
			return -1;
		}
		return findPrevOpen(nrow, ncol - 1);
	}

	public int findNextOpen(int nrow, int ncol) {
		if (grid.getAnswerChar(nrow, ncol) != '.') {
			return ncol;
		}
		// Columns are bounded by grid.height here, and rows by grid.width in findDownOpen.
		if (ncol >= grid.height) {
			return -1;
		}
		return findNextOpen(nrow, ncol + 1);
	}

	public int findDownOpen(int nrow, int ncol) {
		if (grid.getAnswerChar(nrow, ncol) != '.') {
			return nrow;
		}
		if (nrow >= grid.width) {
			return -1;
		}
		return findDownOpen(nrow + 1, ncol);
	}

	public int findUpOpen(int nrow, int ncol) {
		if (grid.getAnswerChar(nrow, ncol) != '.') {
			return nrow;
		}
		if (nrow < 0) {
			return -1;
		}
		return findUpOpen(nrow - 1, ncol);
	}

	public boolean isAcross() {
		// Index 0 holds the across word for the cell and index 1 the down word. -1 means none.
		return grid.cellWordIndices[row][col][0] != -1;
	}

	public boolean isDown() {
		return grid.cellWordIndices[row][col][1] != -1;
	}

	public boolean isAboveOpen() {
		// Returns false at the top edge, which avoids a read at row -1.
		if (row - 1 < 0) {
			return false;
		}
		return grid.getAnswerChar(row - 1, col) == '.';
	}

	public boolean isLeftOpen() {
		if (col - 1 < 0) {
			return false;
		}
		return grid.getAnswerChar(row, col - 1) == '.';
	}

	public void setDirection(boolean isAcross, int currentClueIndex) {
		across = isAcross;
		if (across) {
			// getAcrossStartX gives the row and getAcrossStartY the column.
			row = grid.getAcrossStartX(currentClueIndex);
			col = grid.getAcrossStartY(currentClueIndex);
		} else {
			row = grid.getDownStartX(currentClueIndex);
			col = grid.getDownStartY(currentClueIndex);
		}

	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public void setPosition(int rowIn, int colIn) {
		row = rowIn;
		col = colIn;
	}

}
