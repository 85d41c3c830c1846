/*
 * Loads a crossword from a binary stream and holds both the answer grid and the player's letters.
 * It also answers the grid, cursor and solving queries made during play. load reads the size, the
 * rot13-encoded answer grid, the clue triples (number, clue, answer) split into across and down
 * lists, and optional special-cell records. initialize must then run once: numberCells finds word
 * starts and fills the start arrays and per-cell word indices, and buildClues builds the
 * header-separated clue list the adapters show. Navigation moves cursorX/cursorY within the
 * current word, while setCell, restoreGrid, the reveal methods and the checks keep playState in
 * step with the grid.
 */
package com.fenvidex.crossword;

import android.content.Context;

import com.fenvidex.crossword.puzzle.PuzzleInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class Puzzle extends PuzzleBase {

	/**
	 * Shared by every Puzzle instance; getStatusMessage adds one each time it finds every word
	 * correct.
	 */
	public static int completedCount = 0;
	/**
	 * Word start coordinates, indexed by a clue's row in acrossClues or downClues; registerWord
	 * fills them during numberCells, and they read 0 before that.
	 */
	private int[] acrossStartX;
	private int[] acrossStartY;
	private int[] downStartX;
	private int[] downStartY;
	/**
	 * Positions of the two header entries in clues; getPreviousClue and getNextClue use them to
	 * skip headers and to wrap around.
	 */
	private int acrossHeaderIndex;
	private int downHeaderIndex;

	/**
	 * Indexed [x][y], column first. '.' marks an empty cell, and setCell may also store ' ', which
	 * every check here treats as empty too.
	 */
	public char[][] playerGrid;

	/**
	 * Holds the displayed number at each word-start cell and null everywhere else.
	 */
	public String[][] cellNumbers;

	/**
	 * Each row is {number, clue text, answer}, in the order the stream gives them.
	 */
	public String[][] acrossClues;
	public String[][] downClues;

	/**
	 * Decoded answers, one character per cell in row-major order with '.' for a block; the grid
	 * methods read width*height characters from it.
	 */
	public String answerGrid;
	/**
	 * [x][y][0] is the across word index and [x][y][1] the down word index, with -1 meaning no
	 * word; a cell with both at -1 is blocked.
	 */
	public int[][][] cellWordIndices;

	/**
	 * startX/startY mark the cell numbered 1 and are used by getCurrentClue to recover from a
	 * blocked cursor; anchorX/anchorY hold the selected cell that resolveDirection inspects.
	 */
	public int startX;
	public int anchorX;
	public int anchorY;
	public int startY = -1;
	public int width;
	public int height;

	public boolean startsAcross;

	/**
	 * The number of clue records, which is also the number of special-cell records that load tries
	 * to read.
	 */
	int clueCount;
	int puzzleType;

	/**
	 * Created by initCursor; the navigation methods dereference it, so initCursor has to run
	 * before they are used.
	 */
	GridCursor cursor;

	boolean initialized = false;

	public int packIndex = 0;
	ClueAdapter clueAdapter = null;
	ClueAdapter compactClueAdapter = null;
	public int sequenceId = 0;
	/**
	 * Keys are a clue's index concatenated with its direction string; across clue i maps to i and
	 * down clue i to acrossClues.length + i + 1, so with 10 across clues down clue 0 maps to 11.
	 */
	public HashMap<String,Integer> clueIndexByKey;
	public ArrayList<ClueEntry> clues;
	/**
	 * Keyed by cell number, with type-1 entries shifted by 1000 so they do not collide with other
	 * types that share the same number.
	 */
	public HashMap<Integer, PuzzleInfo> specialCells;

	/**
	 * Every answer joined together in stream order.
	 */
	public String allAnswers = "";

	/**
	 * Both adapters wrap the same clues list, so when buildClues fills it once both adapters see
	 * the entries; the compact one is set not to show input.
	 */
	public Puzzle(Context context) {

		type = 0;

		clueIndexByKey = new HashMap<>();
		clues = new ArrayList<>();
		specialCells = new HashMap<>();

		clueAdapter = new ClueAdapter(context, R.id.clue_and_input, clues);
		compactClueAdapter = new ClueAdapter(context, R.id.clue_and_input, clues);
		compactClueAdapter.suppressInput = true;
	}

	/**
	 * Safe to call repeatedly; the cursor is only built the first time.
	 */
	public void initCursor() {
		if (cursor == null) {
			cursor = new GridCursor(this);
		}
	}

	public void load(DataInputStream source, boolean unused) throws IOException {
		// localDesc gets the width, the answer grid and then number/clue/answer lines, with a
		// blank line between across and down; the height is not included.
		StringBuilder clueList = new StringBuilder();
		
		width = source.readInt();
		clueList.append(width + "\n");
		height = source.readInt();
		
		// Allocate the player grid
		playerGrid = new char[width][height];
		
		// Fill the player grid with dots (empty cells)
		for (int y=0; y < height; y++)
		{
			for (int x=0; x < width; x++)
			{
				// Every cell starts as '.', which restoreGrid relies on because it leaves empty
				// saved cells untouched.
				playerGrid[x][y] = '.';
			}
		}
	
		// The answer grid is stored rot13-encoded
		answerGrid = rot13(source.readUTF());
		clueList.append(answerGrid);
		clueList.append("\n");
		
		// Counts clue records only; the -2 direction marker below is an extra int that is not
		// counted.
		clueCount = source.readInt();
		
		puzzleType = source.readInt();
		
		Vector<String> tmpAcrossCluesAnswers = new Vector<String>();
		Vector<String> tmpDownCluesAnswers = new Vector<String>();

		int dir = 0;
		for (int clueNumber = 0; clueNumber < clueCount; clueNumber++) {
			String clue, answer;
			
			// Read the clue number
			int position = source.readInt();
			String number = "" + position;
			
			// A -2 in the number slot switches all later records to down, and the real number is
			// read straight after it.
			if (number.equals("" + -2)) {
				// We are switching across to down
				dir = 1;
				position = source.readInt();
				number = "" + position;
				
				// Add a separator to the clue list
				clueList.append('\n');
			}
		
			// Decrypt and record the current clue
			clue = rot13(source.readUTF());
			answer = rot13(source.readUTF());
					
			clueList.append(number + "\n");
			clueList.append(clue + "\n");
			clueList.append(answer + "\n");

			
			if (dir == 0) {
				tmpAcrossCluesAnswers.addElement(number);
				tmpAcrossCluesAnswers.addElement(clue);
				tmpAcrossCluesAnswers.addElement(answer);
			} else {
				tmpDownCluesAnswers.addElement(number);
				tmpDownCluesAnswers.addElement(clue);
				tmpDownCluesAnswers.addElement(answer);
			}
			
			allAnswers = allAnswers + answer;
		}
		
		// Set up the across clues and answer data
		acrossClues = new String[tmpAcrossCluesAnswers.size()/3][3];
		for (int a = 0; a < tmpAcrossCluesAnswers.size()/3; a++) {
			acrossClues[a][0] = tmpAcrossCluesAnswers.elementAt(3*a);
			acrossClues[a][1] = tmpAcrossCluesAnswers.elementAt(3*a + 1);
			acrossClues[a][2] = tmpAcrossCluesAnswers.elementAt(3*a + 2);
		}
	
		// Set up the down clues and answer data
		downClues = new String[tmpDownCluesAnswers.size()/3][3];
		for (int a = 0; a < tmpDownCluesAnswers.size()/3; a++) {
			downClues[a][0] = tmpDownCluesAnswers.elementAt(3*a);
			downClues[a][1] = tmpDownCluesAnswers.elementAt(3*a + 1);
			downClues[a][2] = tmpDownCluesAnswers.elementAt(3*a + 2);
		}
		
		acrossStartX = new int[acrossClues.length];
		acrossStartY = new int[acrossClues.length];
		downStartX = new int[downClues.length];
		downStartY = new int[downClues.length];
		// Every cell starts at -1 in both directions, so until numberCells runs isBlocked reports
		// every cell as blocked.
		cellWordIndices = new int[width][height][2];
		
		for (int y=0; y < height; y++) {
			for (int x=0; x < width; x++) {
				cellWordIndices[x][y][0] = -1;
				cellWordIndices[x][y][1] = -1;
			}
		}
		
		// Stash away the puzzle "details"
		localDesc = clueList.toString();

		// If we have special cells 
		try {
			// If the stream ends before this flag, or partway through the records, the IOException
			// is swallowed and any entries already read stay in specialCells.
			if (source.readBoolean()) {
				for(int clueit = 0; clueit < clueCount; clueit++) {
					int cellType = source.readInt();
					int cellNumber = source.readInt();
					String cellText = source.readUTF();
					PuzzleInfo puzzleInfo = new PuzzleInfo(cellType, cellNumber, cellText);
					if (cellType == 1) {
						// For example, type 1 with number 5 is stored under key 1005.
						specialCells.put(puzzleInfo.getNumber() + 1000, puzzleInfo);
					} else {							// All other cells
						specialCells.put(puzzleInfo.getNumber(), puzzleInfo);
					}
				}
			}
		} catch (IOException e) {
			// special cell data is optional
		}
	}

	/**
	 * numberCells must run before buildClues because buildClues copies the start coordinates
	 * registerWord records; the flag stops repeat calls from appending the clues a second time.
	 */
	public void initialize() {
		if (!initialized) {
			numberCells();
			buildClues();
			initialized = true;
		}
	}

	/**
	 * Rotates ASCII letters 13 places within their case, so 'a' becomes 'n' and 'N' becomes 'A',
	 * and leaves other characters unchanged; applying it twice returns the input.
	 */
	public String rot13(String r) {
		StringBuilder e = new StringBuilder();
		for(int i = 0; i < r.length(); i++) {
			int c = r.charAt(i);

			if (c >= 'a' && c <= 'm') {
				c += 13;
			}
			else if (c >= 'n' && c <= 'z') {
				c -= 13;
			}
			else if (c >= 'A' && c <= 'M') {
				c += 13;
			}
			else if (c >= 'A' && c <= 'Z') {
				c -= 13;
			}
			e.append((char)c);
		}
		return e.toString();
	}

	/**
	 * Uses the same start tests as numberCells, matches startCell against the clue number strings,
	 * records the start, then tags answer-length cells with the word index. For example, an across
	 * word at (2,0) with a 4-letter answer tags cells (2..5,0).
	 */
	private void registerWord(int x, int y, int startCell) {
		// Register an across or down word starting at (x,y)...
		// word index depends on starting cell number...  
		if (getAnswerChar(x - 1, y) == '.' && getAnswerChar(x + 1, y) != '.') {
			// Find the across clue with this number
			int acrossClueIndex = 0;
			for(int i = 0; i < acrossClues.length; i++) {
				if (acrossClues[i][0].equals("" + startCell)) {
					acrossClueIndex = i;
					acrossStartX[acrossClueIndex] = x;
					acrossStartY[acrossClueIndex] = y;
				}
			}

			for(int i = 0; i < acrossClues[acrossClueIndex][2].length(); i++) {
				cellWordIndices[x + i][y][0] = acrossClueIndex;
			}
		}
		if (getAnswerChar(x, y - 1) == '.' && getAnswerChar(x, y + 1) != '.') {
			// Find the down clue with this number
			int downClueIndex = 0;
			for(int i = 0; i < downClues.length; i++) {
				if (downClues[i][0].equals("" + startCell)) {
					downClueIndex = i;
					downStartX[downClueIndex] = x;
					downStartY[downClueIndex] = y;
				}
			}
			for(int i = 0; i < downClues[downClueIndex][2].length(); i++) {
				cellWordIndices[x][y + i][1] = downClueIndex;
			}
		}
	}
	
	// Find the start of each across and down word.
	// Fill in cellWordIndices so we know which across/down
	// word include this cell.
	void numberCells() {
		int cell = 0;
		cellNumbers = new String[width][height];
		
		for (int y=0; y<height; y++) {
			for (int x=0; x < width; x++) {
				if (getAnswerChar(x, y) == '.') {
					continue;
				}
				if (getAnswerChar(x - 1, y) == '.' && getAnswerChar(x + 1, y) != '.') {
					cellNumbers[x][y] = "" + (++cell);
					registerWord(x, y, cell);
					// The first numbered cell becomes the default cursor position, facing the
					// direction it starts.
					if (cell == 1) {
						startX = x;
						startY = y;
						startsAcross = true;
					}
				} else if (getAnswerChar(x, y - 1) == '.' && getAnswerChar(x, y + 1) != '.') {
					cellNumbers[x][y] = "" + (++cell);
					registerWord(x, y, cell);
					if (cell == 1) {
						startX = x;
						startY = y;
						startsAcross = false;
					}
				}
			}
		}
		
		
	}
	
	public String getCellNumber(int x, int y) {
		return cellNumbers[x][y];
	}

	/**
	 * Off-grid coordinates read as a block, so edge cells count as word starts. The index is x +
	 * y*width, so with width 15, cell (2,1) is character 17.
	 */
	public char getAnswerChar(int x, int y) {
		if (x < 0 || y < 0 || x > width - 1 || y > height - 1) {
			return '.';
		}
		return answerGrid.charAt(x + y * width);
	}
	

	public int getAcrossStartX(int wordIndex) {
		return acrossStartX[wordIndex];
	}
	
	public int getAcrossStartY(int wordIndex) {
		return acrossStartY[wordIndex];
	}

	public int getDownStartX(int wordIndex) {
		return downStartX[wordIndex];
	}
	
	public int getDownStartY(int wordIndex) {
		return downStartY[wordIndex];
	}
	
	/**
	 * An empty string sets playState 2 and leaves the grid alone. Otherwise it reads width*height
	 * characters, skips blocks and copies letters into playerGrid, ending at 3 if any letter was
	 * placed and at 4 if every letter cell matched. If neither holds, playState keeps its previous
	 * value.
	 */
	public void restoreGrid(String encodedGrid) {
		
		if (encodedGrid.equals("")) {
			playState = 2;
		} else {

			// Track whether any letters are filled in and whether all of them are correct,
			// to figure out if the puzzle has been started or solved.
			int letterCells = 0;
			int correct = 1;

			for (int y=0; y < height; y++) {
				for (int x=0; x < width; x++) {
					
					// Uses the same y*width + x layout as answerGrid and serializeGrid.
					char encodedCell = encodedGrid.charAt(y * width + x);

					char correctCell = answerGrid.charAt(y * width + x); 
					if (correctCell == '.') {
						continue;
					}
					// A saved '.' on a letter cell differs from the answer letter, so it clears
					// correct without being copied.
					if (encodedCell != '.') {
						// A space is an empty cell: it does not count as a letter, and the grid
						// cannot count as solved.
						if (encodedCell == ' ') {
							correct = 0;
							continue;
						}
						playerGrid[x][y] = encodedCell;
						if (encodedCell == correctCell) {
							letterCells ++;
						} else {
							letterCells ++;
							correct = 0;
						}
					} else {
						if (encodedCell != correctCell) {
							correct = 0;
						}
					}
				}
			}
	
			if (letterCells > 0) {
				playState = 3;
			}
			// Checked after the letter test so a fully correct grid ends at 4 and not 3.
			if (correct == 1) {
				playState = 4;
			}
		}
	}
	
	/**
	 * Character y*width + x holds playerGrid[x][y], which is the position restoreGrid reads back.
	 */
	public String serializeGrid() {
		
		// Spaces and letters are written unchanged, so restoreGrid can tell a cleared cell (' ')
		// from one never touched ('.').
		StringBuilder encodedString = new StringBuilder();
		
		for (int y=0; y < height; y++) {
			for (int x=0; x < width; x++) {
				char cell = playerGrid[x][y];
				if (cell != '.') {
					encodedString.append(cell);
				} else {
					encodedString.append('.');
				}
			}
		}
		
		return encodedString.toString();
	}

	/**
	 * Writes '0' for cells isBlocked reports, so it needs initialize first; before that every cell
	 * comes out as '0'.
	 */
	public String serializeGridMasked() {
		StringBuilder out = new StringBuilder();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				char cell = playerGrid[x][y];
				if (isBlocked(x, y)) {
					out.append('0');
				} else if (cell != '.') {
					out.append(cell);
				} else {
					out.append('.');
				}
			}
		}
		return out.toString();
	}

	/**
	 * Finds the answer letter from the word's start, so an across word starting at x=3 gives cell
	 * x=5 the answer's character 2. The cell must lie in a word in the chosen direction. isSolved
	 * may then raise playState to 4.
	 */
	public void revealCell(boolean across, int x, int y) {
		if (isBlocked(x, y)) return;
		char cellValue;
		if (across) {
			int idx = cellWordIndices[x][y][0];
			int startX = getAcrossStartX(idx);
			cellValue = acrossClues[idx][2].charAt(x - startX);
		} else {
			int idx = cellWordIndices[x][y][1];
			int startY = getDownStartY(idx);
			cellValue = downClues[idx][2].charAt(y - startY);
		}
		// setCell takes the row before the column.
		setCell(cellValue, y, x);
		playState = 3;
		isSolved();
	}

	/**
	 * Writes every letter of the word that contains (x,y) in the chosen direction, going through
	 * setCell so blocked cells are left alone.
	 */
	public void revealWord(boolean across, int x, int y) {
		if (isBlocked(x, y)) return;
		if (across) {
			int idx = cellWordIndices[x][y][0];
			int startX = getAcrossStartX(idx);
			String answer = acrossClues[idx][2];
			for (int i = 0; i < answer.length(); i++) {
				setCell(answer.charAt(i), y, startX + i);
			}
		} else {
			int idx = cellWordIndices[x][y][1];
			int startY = getDownStartY(idx);
			String answer = downClues[idx][2];
			for (int i = 0; i < answer.length(); i++) {
				setCell(answer.charAt(i), startY + i, x);
			}
		}
		playState = 3;
		isSolved();
	}

	/**
	 * Writes playerGrid directly, skipping setCell's checks, and sets the solved state without
	 * calling isSolved.
	 */
	public void revealAll() {
		for (int i = 0; i < acrossClues.length; i++) {
			int startX = getAcrossStartX(i);
			int startY = getAcrossStartY(i);
			String answer = acrossClues[i][2];
			for (int n = 0; n < answer.length(); n++) {
				playerGrid[startX + n][startY] = answer.charAt(n);
			}
		}
		for (int i = 0; i < downClues.length; i++) {
			int startX = getDownStartX(i);
			int startY = getDownStartY(i);
			String answer = downClues[i][2];
			for (int n = 0; n < answer.length(); n++) {
				playerGrid[startX][startY + n] = answer.charAt(n);
			}
		}
		playState = 4;
	}

	/**
	 * Resets every cell, blocks included, to '.' and goes back to the unstarted state.
	 */
	public void clearGrid() {
		for (int x = 0; x < playerGrid.length; x++) {
			for (int y = 0; y < playerGrid[x].length; y++) {
				playerGrid[x][y] = '.';
			}
		}
		playState = 2;
	}

	/**
	 * Writing a letter sets playState 3. Clearing drops a solved grid (4) back to 3, and a started
	 * grid (3) back to 2 only if a full scan finds no filled letter cell; for example, erasing the
	 * last letter on the board returns it to 2.
	 */
	public void setCell(char value, int r, int c) {
		if (isBlocked(c, r)) return;
		playerGrid[c][r] = value;
		if (value != '.' && value != ' ') {
			playState = 3;
		} else if (value == ' ' || value == '.') {
			if (playState == 4) {
				playState = 3;
			} else if (playState == 3) {
				boolean blank = true;
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						char cell = playerGrid[col][row];
						char correctCell = answerGrid.charAt(width * row + col);
						if (cell != '.' && cell != ' ' && correctCell != '.') {
							blank = false;
						}
					}
				}
				if (blank) playState = 2;
			}
		}
	}

	/**
	 * The first pass fails fast on any '.' letter cell, while cells holding ' ' pass it but fail
	 * the word comparison. playState is only ever raised to 4 here, never lowered.
	 */
	public boolean isSolved() {
		for (int y=0; y < height; y++) {
			for (int x=0; x < width; x++)
			{
				char cellValue = playerGrid[x][y];
				char correctCell = answerGrid.charAt(y * width + x); 

				if (cellValue == '.' && correctCell != '.') {
					return false;
				}
			}
		}
		
		for (int wordIndex = 0; wordIndex < acrossClues.length; wordIndex++)
		{
			// Word length
			String answer = acrossClues[wordIndex][2];

			// Starting cell
			int sx = getAcrossStartX(wordIndex);
			int sy = getAcrossStartY(wordIndex);
			
			StringBuilder proposedAnswer = new StringBuilder();
			
			for (int i = 0; i < answer.length(); i++)
			{				
				proposedAnswer.append(playerGrid[sx + i][sy]);
			}
			
			if (!proposedAnswer.toString().equals(answer)) {
				return false;				
			}
		}
		
		for (int wordIndex = 0; wordIndex < downClues.length; wordIndex++)
		{
			// Word length
			String answer = downClues[wordIndex][2];

			// Starting cell
			int sx = getDownStartX(wordIndex);
			int sy = getDownStartY(wordIndex);
			
			StringBuilder proposedAnswer = new StringBuilder();
			
			for (int i = 0; i < answer.length(); i++)
			{
				proposedAnswer.append(playerGrid[sx][sy + i]);
			}
			
			if (!proposedAnswer.toString().equals(answer)) {
				return false;				
			}
		}
		
		playState = 4;
		return true;
	}

	/**
	 * Counts filled cells that differ from the answer. The "x-y" set counts a wrong cell shared by
	 * an across and a down word only once, so one wrong crossing letter gives 1, not 2.
	 */
	public int countWrongCells() {
		Set<String> wrongCells = new HashSet<String>();
		for (int wordIndex = 0; wordIndex < acrossClues.length; wordIndex++) {
			int x = getAcrossStartX(wordIndex);
			int y = getAcrossStartY(wordIndex);
			String answer = acrossClues[wordIndex][2];
			for (int i = 0; i < answer.length(); i++) {
				if (playerGrid[x + i][y] != '.' && playerGrid[x + i][y] != ' '
						&& answer.charAt(i) != playerGrid[x + i][y])
					wrongCells.add((x + i) + "-" + y);
			}
		}
		for (int wordIndex = 0; wordIndex < downClues.length; wordIndex++) {
			int x = getDownStartX(wordIndex);
			int y = getDownStartY(wordIndex);
			String answer = downClues[wordIndex][2];
			for (int i = 0; i < answer.length(); i++) {
				if (playerGrid[x][y + i] != '.' && playerGrid[x][y + i] != ' '
						&& answer.charAt(i) != playerGrid[x][y + i])
					wrongCells.add(x + "-" + (y + i));
			}
		}
		return wrongCells.size();
	}

	/**
	 * Counts the words whose letters equal the answer exactly. When every word does, it marks the
	 * grid solved, bumps completedCount and returns the completion string. Otherwise it hands the
	 * totals and the wrong-cell count to the five-argument getStatusMessage.
	 */
	public String getStatusMessage(Context context, int completedMessageID){
		// Number of words with at least one wrong letter
		int across_all_wrong = 0;
		int total = acrossClues.length + downClues.length;
		int completed = 0;
		
		// Across errors...
		for (int wordIndex = 0; wordIndex < acrossClues.length; wordIndex++) {
			// Word length
			String answer = acrossClues[wordIndex][2];

			// Starting cell
			int sx = getAcrossStartX(wordIndex);
			int sy = getAcrossStartY(wordIndex);
			
			StringBuilder proposedAnswer = new StringBuilder();
			
			for (int i = 0; i < answer.length(); i++) {				
				proposedAnswer.append(playerGrid[sx + i][sy]);
				if (playerGrid[sx + i][sy] != '.' && playerGrid[sx + i][sy] != ' '
						&& playerGrid[sx + i][sy] != answer.charAt(i)) {
					across_all_wrong++;
					// Stops at the first wrong letter so each word is counted once; the shortened
					// proposedAnswer then cannot match and so cannot count as completed.
					break;
				}
			}
			if (proposedAnswer.toString().equals(answer)) {
				completed++;
			}
		}
		
		// Down errors...
		for (int wordIndex = 0; wordIndex < downClues.length; wordIndex++) {
			// Word length
			String answer = downClues[wordIndex][2];

			// Starting cell
			int sx = getDownStartX(wordIndex);
			int sy = getDownStartY(wordIndex);
			
			StringBuilder proposedAnswer = new StringBuilder();
			
			for (int i = 0; i < answer.length(); i++) {				
				proposedAnswer.append(playerGrid[sx][sy + i]);

				if (playerGrid[sx][sy + i] != '.' && playerGrid[sx][sy + i] != ' '
						&& playerGrid[sx][sy + i] != answer.charAt(i)) {
					across_all_wrong++;
					break;
				}
			}
			if (proposedAnswer.toString().equals(answer)) {
				completed++;
			}
		}
		if (completed == total) {
			playState = 4;
			Puzzle.completedCount ++;
			return context.getString(completedMessageID);
		}
		
		return getStatusMessage(context, total, completed, across_all_wrong, countWrongCells());
	}

	/**
	 * Returns -1 when the cell has no word in that direction.
	 */
	public int getWordIndex(boolean across, int x, int y) {
		if (across) {
			return cellWordIndices[x][y][0];
		} else {
			return cellWordIndices[x][y][1];
		}
	}
	
	/**
	 * Builds clues as: across header, across clues, down header, down clues. Each entry keeps its
	 * index within its own direction and its start cell. Entries are appended without clearing the
	 * list first.
	 */
	private void buildClues() {
		ClueEntry acrossHeader = new ClueEntry("ACROSS", "", "Across", "");
		ClueEntry downHeader = new ClueEntry("Down", "", "Down", "");
		
		clues.add(acrossHeader);
		acrossHeaderIndex = clues.indexOf(acrossHeader);

		for(int i = 0; i < acrossClues.length; i++) {
			ClueEntry curClue;
			curClue = new ClueEntry("ACROSS", acrossClues[i][0], acrossClues[i][1], acrossClues[i][2]);			
			
			curClue.index = i;
			clueIndexByKey.put(curClue.index + curClue.direction, i);
			
			int acrossX = getAcrossStartX(i);
			int acrossY = getAcrossStartY(i);
			
			curClue.startX = acrossX;
			curClue.startY = acrossY;
			curClue.index = i;

			clues.add(curClue);
		}
		
		clues.add(downHeader);
		downHeaderIndex = clues.indexOf(downHeader);

		for(int i = 0; i < downClues.length; i++) {
			ClueEntry curClue;
			curClue = new ClueEntry("DOWN", downClues[i][0], downClues[i][1], downClues[i][2]);

			curClue.index = i;
			clueIndexByKey.put(curClue.index + curClue.direction, acrossClues.length + i + 1);

			int downX = getDownStartX(i);
			int downY = getDownStartY(i);

			curClue.startX = downX;
			curClue.startY = downY;

			curClue.index = i;

			clues.add(curClue);
		}
	}

	/**
	 * Walks left while cells carry the same across index and returns the first one; for a word on
	 * x=2..5, starting at x=4 stops at x=1 and returns 2.
	 */
	public int findAcrossStart(int x, int y, int wordIdx) {
		while (x >= 0 && cellWordIndices[x][y][0] == wordIdx) x--;
		return x + 1;
	}

	/**
	 * Same walk as findAcrossStart, going upward through the down index.
	 */
	public int findDownStart(int x, int y, int wordIdx) {
		while (y >= 0 && cellWordIndices[x][y][1] == wordIdx) y--;
		return y + 1;
	}

	/**
	 * Only changes direction when the anchor cell lies in exactly one word; at a crossing or a
	 * block the current direction is kept.
	 */
	public boolean resolveDirection() {
		boolean hasAcross = cellWordIndices[anchorX][anchorY][0] != -1;
		boolean hasDown = cellWordIndices[anchorX][anchorY][1] != -1;
		if (hasAcross && !hasDown) {
			cursor.across = true;
		} else if (!hasAcross && hasDown) {
			cursor.across = false;
		}
		return cursor.across;
	}

	/**
	 * For example, with the cursor at x=4 in an across word starting at x=2, the result is 2.
	 */
	public int getOffsetInWord() {
		int wordIdx = getWordIndex(cursor.across, cursorX, cursorY);
		if (cursor.across) {
			return cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
		} else {
			return cursorY - findDownStart(cursorX, cursorY, wordIdx);
		}
	}

	public boolean isCrossing() {
		boolean hasAcross = cellWordIndices[cursorX][cursorY][0] != -1;
		boolean hasDown = cellWordIndices[cursorX][cursorY][1] != -1;
		return hasAcross && hasDown;
	}

	/**
	 * Returns false if the cursor cell has no word in that direction or if any cell of the word
	 * holds '.' or ' '.
	 */
	public boolean isWordFilled(boolean across) {
		if (across) {
			int wordIdx = cellWordIndices[cursorX][cursorY][0];
			if (wordIdx == -1) return false;
			int sx = getAcrossStartX(wordIdx);
			String ans = acrossClues[wordIdx][2];
			for (int i = 0; i < ans.length(); i++) {
				char c = playerGrid[sx + i][cursorY];
				if (c == ' ' || c == '.') return false;
			}
		} else {
			int wordIdx = cellWordIndices[cursorX][cursorY][1];
			if (wordIdx == -1) return false;
			int sy = getDownStartY(wordIdx);
			String ans = downClues[wordIdx][2];
			for (int i = 0; i < ans.length(); i++) {
				char c = playerGrid[cursorX][sy + i];
				if (c == ' ' || c == '.') return false;
			}
		}
		return true;
	}

	/**
	 * Steps one cell along the word unless the cursor is on its last letter, where it stays put.
	 * When the jump setting is on and the new cell is filled, it moves on to findNextEmpty's cell.
	 * A -1 from findNextEmpty leaves the step as it was.
	 */
	public void moveForward(boolean skipFilled) {
		if (cursorX != -1 && cursorY != -1) {
			if (cursor.across) {
				int wordIdx = cellWordIndices[cursorX][cursorY][0];
				int offset = cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
				if (offset + 1 < acrossClues[wordIdx][2].length()) {
					cursorX++;
					if (!skipFilled && CrosswordActivity.jumpFilledCells && isFilledAt(cursorX, cursorY)) {
						int next = findNextEmpty();
						if (next != -1) cursorX = next;
					}
				}
			} else {
				int wordIdx = cellWordIndices[cursorX][cursorY][1];
				int offset = cursorY - findDownStart(cursorX, cursorY, wordIdx);
				if (offset + 1 < downClues[wordIdx][2].length()) {
					cursorY++;
					if (!skipFilled && CrosswordActivity.jumpFilledCells && isFilledAt(cursorX, cursorY)) {
						int next = findNextEmpty();
						if (next != -1) cursorY = next;
					}
				}
			}
		}
	}

	/**
	 * Like moveForward, but returns straight after the step when wordBoundary is set or the word
	 * is now complete, so a full word is never jumped across.
	 */
	public void moveForwardSkipFilled(boolean skipFilled, boolean wordBoundary) {
		if (cursorX != -1 && cursorY != -1) {
			if (cursor.across) {
				int wordIdx = cellWordIndices[cursorX][cursorY][0];
				int offset = cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
				if (offset + 1 < acrossClues[wordIdx][2].length()) {
					cursorX++;
					if (wordBoundary || isWordFilled(cursor.across)) return;
					if (!skipFilled && CrosswordActivity.jumpFilledCells && isFilledAt(cursorX, cursorY)) {
						int next = findNextEmpty();
						if (next != -1) cursorX = next;
					}
				}
			} else {
				int wordIdx = cellWordIndices[cursorX][cursorY][1];
				int offset = cursorY - findDownStart(cursorX, cursorY, wordIdx);
				if (offset + 1 < downClues[wordIdx][2].length()) {
					cursorY++;
					if (wordBoundary || isWordFilled(cursor.across)) return;
					if (!skipFilled && CrosswordActivity.jumpFilledCells && isFilledAt(cursorX, cursorY)) {
						int next = findNextEmpty();
						if (next != -1) cursorY = next;
					}
				}
			}
		}
	}

	/**
	 * Moves one cell back, stopping at the word's first letter.
	 */
	public void moveBack() {
		if (cursorX != -1 && cursorY != -1) {
			if (cursor.across) {
				int wordIdx = cellWordIndices[cursorX][cursorY][0];
				int offset = cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
				if (offset > 0) cursorX--;
			} else {
				int wordIdx = cellWordIndices[cursorX][cursorY][1];
				int offset = cursorY - findDownStart(cursorX, cursorY, wordIdx);
				if (offset > 0) cursorY--;
			}
		}
	}

	/**
	 * Without the jump setting it just goes to the previous clue's start. With it, it walks back
	 * through clues, skipping full words, and puts the cursor on the first empty cell of the first
	 * word that is not full. If it comes back around to the starting clue, it lands on the clue
	 * before that one instead. selectClue runs before each test because isWordFilled and
	 * getPreviousClue read the cursor fields.
	 */
	public void moveToPreviousClue() {
		ClueEntry start = getCurrentClue();
		ClueEntry clue = getPreviousClue();
		if (!CrosswordActivity.jumpFilledCells) {
			selectClue(clue);
			jumpToClue(clue);
		} else {
			while (clue != start) {
				selectClue(clue);
				if (isWordFilled(clue.getDirectionIndex() == 0)) {
					clue = getPreviousClue();
					continue;
				}
				selectClue(clue);
				// The word was just found not full, so scanning from its start always finds an
				// empty cell here.
				int emptyIdx = findFirstEmptyInWord();
				if (clue.getDirectionIndex() == 0) {
					cursorX = emptyIdx;
					anchorX = cursorX;
				} else {
					cursorY = emptyIdx;
					anchorY = cursorY;
				}
				cursor.setPosition(cursorX, cursorY);
				return;
			}
			selectClue(clue);
			ClueEntry wrap = getPreviousClue();
			selectClue(wrap);
			jumpToClue(wrap);
		}
	}

	/**
	 * Mirrors moveToPreviousClue, walking forward with getNextClue.
	 */
	public void moveToNextClue() {
		ClueEntry start = getCurrentClue();
		ClueEntry clue = getNextClue();
		if (!CrosswordActivity.jumpFilledCells) {
			selectClue(clue);
			jumpToClue(clue);
		} else {
			while (clue != start) {
				selectClue(clue);
				if (isWordFilled(clue.getDirectionIndex() == 0)) {
					clue = getNextClue();
					continue;
				}
				selectClue(clue);
				int emptyIdx = findFirstEmptyInWord();
				if (clue.getDirectionIndex() == 0) {
					cursorX = emptyIdx;
					anchorX = cursorX;
				} else {
					cursorY = emptyIdx;
					anchorY = cursorY;
				}
				cursor.setPosition(cursorX, cursorY);
				return;
			}
			selectClue(clue);
			ClueEntry wrap = getNextClue();
			selectClue(wrap);
			jumpToClue(wrap);
		}
	}

	/**
	 * For 3 across and 2 down clues (header at 0, across at 1-3, header at 4, down at 5-6), moving
	 * back from 1 wraps to 6, and from 5 it gives 3.
	 */
	public ClueEntry getPreviousClue() {
		ClueEntry current = getCurrentClue();
		int idx = clues.indexOf(current) - 1;
		if (idx == acrossHeaderIndex) {
			return clues.get(clues.size() - 1);
		} else if (idx == downHeaderIndex) {
			return clues.get(downHeaderIndex - 1);
		}
		return clues.get(idx);
	}

	/**
	 * Using the same layout, moving forward from 6 wraps to 1, and from 3 it skips the header at 4
	 * to reach 5.
	 */
	public ClueEntry getNextClue() {
		ClueEntry current = getCurrentClue();
		int idx = clues.indexOf(current);
		if (idx == clues.size() - 1) {
			return clues.get(acrossHeaderIndex + 1);
		}
		int next = idx + 1;
		if (next == downHeaderIndex) {
			return clues.get(downHeaderIndex + 1);
		}
		return clues.get(next);
	}

	/**
	 * Updates only the fields and the direction; the cursor object itself moves only through
	 * cursor.setPosition or jumpToClue.
	 */
	private void selectClue(ClueEntry clue) {
		cursorX = clue.startX;
		cursorY = clue.startY;
		anchorX = cursorX;
		anchorY = cursorY;
		cursor.across = clue.getDirectionIndex() == 0;
	}

	/**
	 * Stores the upper-case form at the cursor; setCell ignores blocked cells.
	 */
	public void typeLetter(char c) {
		String upper = ("" + c).toUpperCase();
		setCell(upper.charAt(0), cursorY, cursorX);
	}

	/**
	 * A blocked or off-grid cursor is first reset to the cell numbered 1. It then reads the number
	 * at the word's start and searches clues for that direction and number, returning null if
	 * nothing matches.
	 */
	public ClueEntry getCurrentClue() {
		if (isBlocked(cursorX, cursorY)) {
			cursorX = startX;
			cursorY = startY;
			cursor.across = startsAcross;
		}
		if (cursor.across) {
			int wordIdx = cellWordIndices[cursorX][cursorY][0];
			int startX = findAcrossStart(cursorX, cursorY, wordIdx);
			String number = getCellNumber(startX, cursorY);
			for (ClueEntry clue : clues) {
				if (clue.getDirectionIndex() == 0 && clue.number.equals(number)) {
					return clue;
				}
			}
		} else {
			int wordIdx = cellWordIndices[cursorX][cursorY][1];
			int startY = findDownStart(cursorX, cursorY, wordIdx);
			String number = getCellNumber(cursorX, startY);
			for (ClueEntry clue : clues) {
				if (clue.getDirectionIndex() == 1 && clue.number.equals(number)) {
					return clue;
				}
			}
		}
		return null;
	}
	/**
	 * Coordinates outside the grid, negative ones included, raise the caught exception and count
	 * as blocked.
	 */
	public boolean isBlocked(int col, int row) {
		try {
			return cellWordIndices[col][row][0] == -1 && cellWordIndices[col][row][1] == -1;
		} catch (ArrayIndexOutOfBoundsException e) {
			return true;
		}
	}

	/**
	 * Shows '.' as a space; coordinates outside the grid also give a space.
	 */
	public String getDisplayLetter(int col, int row) {
		try {
			return playerGrid[col][row] == '.' ? " " : "" + playerGrid[col][row];
		} catch (ArrayIndexOutOfBoundsException e) {
			return " ";
		}
	}

	/**
	 * A cell counts as filled only if it holds neither '.' nor ' '; coordinates outside the grid
	 * give false.
	 */
	public boolean isFilledAt(int col, int row) {
		try {
			return playerGrid[col][row] != '.' && playerGrid[col][row] != ' ';
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	public boolean isCurrentCellFilled() {
		try {
			return playerGrid[cursorX][cursorY] != '.' && playerGrid[cursorX][cursorY] != ' ';
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	/**
	 * Returns a column (across) or row (down), not an offset. It looks at the cells after the
	 * cursor for the first empty one, otherwise returning the word's last cell, e.g. start 2 and
	 * length 5 give 6. If the cursor cell has no word, the exception leaves start and length at 0,
	 * giving -1.
	 */
	public int findNextEmpty() {
		int wordIdx = 0;
		int length = 0;
		int start = 0;
		try {
			if (cursor.across) {
				int col = cursorX;
				wordIdx = cellWordIndices[cursorX][cursorY][0];
				int offset = cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
				length = acrossClues[wordIdx][2].length();
				start = findAcrossStart(cursorX, cursorY, wordIdx);
				while (++offset < length) {
					col++;
					if (playerGrid[col][cursorY] == '.' || playerGrid[col][cursorY] == ' ') {
						return col;
					}
				}
			} else {
				int row = cursorY;
				wordIdx = cellWordIndices[cursorX][cursorY][1];
				int offset = cursorY - findDownStart(cursorX, cursorY, wordIdx);
				length = downClues[wordIdx][2].length();
				start = findDownStart(cursorX, cursorY, wordIdx);
				while (++offset < length) {
					row++;
					if (playerGrid[cursorX][row] == '.' || playerGrid[cursorX][row] == ' ') {
						return row;
					}
				}
			}
			// No empty cell after the cursor: go to the last cell of the word
			return start + (length - 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			return start + (length - 1);
		}
	}

	/**
	 * Scans from the cursor cell itself to the end of the word and returns the first empty column
	 * or row, or -1 if there is none or the cursor has no word in that direction.
	 */
	public int findFirstEmptyInWord() {
		try {
			if (cursor.across) {
				int col = cursorX;
				int wordIdx = cellWordIndices[cursorX][cursorY][0];
				int offset = cursorX - findAcrossStart(cursorX, cursorY, wordIdx);
				int length = acrossClues[wordIdx][2].length();
				while (offset < length) {
					if (playerGrid[col][cursorY] == '.' || playerGrid[col][cursorY] == ' ') {
						return col;
					}
					col++;
					offset++;
				}
			} else {
				int row = cursorY;
				int wordIdx = cellWordIndices[cursorX][cursorY][1];
				int offset = cursorY - findDownStart(cursorX, cursorY, wordIdx);
				int length = downClues[wordIdx][2].length();
				while (offset < length) {
					if (playerGrid[cursorX][row] == '.' || playerGrid[cursorX][row] == ' ') {
						return row;
					}
					row++;
					offset++;
				}
			}
			return -1;
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		}
	}

	/**
	 * Copies the cursor object's position into both the anchor and cursor fields, the reverse of
	 * jumpToClue.
	 */
	public void syncFromCursor() {
		anchorX = cursor.getX();
		anchorY = cursor.getY();
		cursorX = cursor.getX();
		cursorY = cursor.getY();
	}

	public void jumpToClue(ClueEntry clue) {
		cursorX = clue.startX;
		cursorY = clue.startY;
		anchorX = clue.startX;
		anchorY = clue.startY;
		cursor.setPosition(cursorX, cursorY);
	}

	/**
	 * Gives the same string as serializeGrid, since both write each cell unchanged in row-major
	 * order.
	 */
	public String serializeGridRows() {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				sb.append(playerGrid[col][row]);
			}
		}
		return sb.toString();
	}

	/**
	 * Simply delegates to restoreGrid, so the same state rules apply.
	 */
	public void loadGrid(String grid) {
		restoreGrid(grid);
	}
}
