package com.fenvidex.crossword;

/**
 * Tracks the selected cell and direction in a Puzzle grid.
 */
public class GridCursor {

	private Puzzle grid;

	private int x;
	private int y = 0;
	public boolean across = true;
	String hint;
	public String answerText;

	public GridCursor(Puzzle grid) {
		super();
		this.grid = grid;
		this.x = grid.startX;
		this.y = grid.startY;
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
		// setCell takes y before x, the reverse of getAnswerChar.
		grid.setCell(letter, y, x);
	}

	/**
	 * Returns false when the very next cell in the current direction is not '.'. Across mode steps
	 * x, and down mode steps y.
	 */
	private boolean canAdvance() {
		boolean canAdvance = true;
		if (across) {
			int tmpX = findRightOpen(x + 1, y);
			if (tmpX == (x + 1)) {
				canAdvance = false;
			}
		} else {
			int tmpY = findDownOpen(x, y + 1);
			if (tmpY == (y + 1)) {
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
				moveRight(advanceOnEndOfClue, advanceToEmpty);
			} else {
				moveDown(advanceOnEndOfClue, advanceToEmpty);
			}
			canAdd = canAdvance();
		}

		return canAdd;
	}

	public void moveBack() {
		if (across) {
			moveLeft();
		} else {
			moveUp();
		}
	}

	public void moveUp() {
		int tmpY = findUpOpen(x, y - 1);
		if (tmpY != -1) {
			y = tmpY;
		}
	}

	public boolean isRevealed() {
		return grid.isFilledAt(x, y);
	}

	public boolean hasNext() {
		return canAdvance();
	}

	public void moveDown(boolean advanceOnEndOfClue, boolean advanceToEmpty) {
		int tmpY = findDownOpen(x, y + 1);
		if(tmpY != -1) {
			y = tmpY;
			// With jumpFilledCells on and neither flag set, a filled landing cell jumps to
			// grid.findNextEmpty(). A result of -1 keeps the landing y.
			if(!advanceOnEndOfClue && !advanceToEmpty && CrosswordActivity.jumpFilledCells && (grid.isFilledAt(x, y))) {
				int nextEmpty = grid.findNextEmpty();
				if(nextEmpty != -1){
					y = nextEmpty;
				}
			}
		}
	}

	public void moveLeft() {
		int tmpX = findLeftOpen(x - 1, y);
		if (tmpX != -1) {
			x = tmpX;
		}
	}

	public void moveRight(boolean advanceOnEndOfClue, boolean advanceToEmpty) {
		int tmpX = findRightOpen(x + 1, y);
		if (tmpX != -1) {
			x = tmpX;
			// The same findNextEmpty result is used here as an x.
			if(!advanceOnEndOfClue && !advanceToEmpty && CrosswordActivity.jumpFilledCells && (grid.isFilledAt(x, y))) {
				int nextEmpty = grid.findNextEmpty();
				if(nextEmpty != -1){
					x = nextEmpty;
				}
			}
		}
	}

	/**
	 * The cell is read before the bound test, so one read happens a step past the edge before -1
	 * is returned.
	 */
	public int findUpOpen(int nx, int ny) {
		if (grid.getAnswerChar(nx, ny) != '.') {
			return ny;
		}
		if (ny < 0) {
			return -1;
		}
		return findUpOpen(nx, ny - 1);
	}

	public int findDownOpen(int nx, int ny) {
		if (grid.getAnswerChar(nx, ny) != '.') {
			return ny;
		}
		// y is bounded by grid.height here, and x by grid.width in findRightOpen.
		if (ny >= grid.height) {
			return -1;
		}
		return findDownOpen(nx, ny + 1);
	}

	public int findRightOpen(int nx, int ny) {
		if (grid.getAnswerChar(nx, ny) != '.') {
			return nx;
		}
		if (nx >= grid.width) {
			return -1;
		}
		return findRightOpen(nx + 1, ny);
	}

	public int findLeftOpen(int nx, int ny) {
		if (grid.getAnswerChar(nx, ny) != '.') {
			return nx;
		}
		if (nx < 0) {
			return -1;
		}
		return findLeftOpen(nx - 1, ny);
	}

	public boolean isAcross() {
		// Index 0 holds the across word for the cell and index 1 the down word. -1 means none.
		return grid.cellWordIndices[x][y][0] != -1;
	}

	public boolean isDown() {
		return grid.cellWordIndices[x][y][1] != -1;
	}

	public boolean isLeftBlocked() {
		// Returns false at the left edge, which avoids a read at x -1.
		if (x - 1 < 0) {
			return false;
		}
		return grid.getAnswerChar(x - 1, y) == '.';
	}

	public boolean isAboveBlocked() {
		if (y - 1 < 0) {
			return false;
		}
		return grid.getAnswerChar(x, y - 1) == '.';
	}

	public void setDirection(boolean isAcross, int currentClueIndex) {
		across = isAcross;
		if (across) {
			x = grid.getAcrossStartX(currentClueIndex);
			y = grid.getAcrossStartY(currentClueIndex);
		} else {
			x = grid.getDownStartX(currentClueIndex);
			y = grid.getDownStartY(currentClueIndex);
		}

	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int xIn, int yIn) {
		x = xIn;
		y = yIn;
	}

}
