/*
 * Draws one clue's answer as a row of square cells and turns taps and key releases on it into
 * moves and edits of the shared puzzle. bind must be called before drawing, because onDraw and the
 * handlers all read the bound clue. The static lastSelectionKey is shared by all rows, and each
 * row compares it to its own number and direction when drawing, so only the row of the last
 * touched or bound selected clue is drawn as selected. onMeasure derives the cell size from the
 * screen and grid widths, and that size is then used for drawing and for mapping touches to cells.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ClueInput extends View implements View.OnKeyListener, View.OnTouchListener {
	public int startX;

	public int startY;
	private int textHeight = 0;

	private int numberHeight = 0;

	/**
	 * bind replaces this with an array of nulls as long as the answer, and null or empty entries
	 * draw no number.
	 */
	private String[] cellNumbers = { "2", "", "", "", "", "3", "", "" };
	
	private int defaultCount = 8;

	public boolean forceErrorCheck = false;

	private float textTop;

	private float textSize;

	private int cellWidth = 0;
	private int defaultTextSize = 15;
	private int cellPadding = 25;
	private ClueActivity activity = null;

	/**
	 * Shared by all rows; it is set by bind for the selected row and by a touch, and read in
	 * onDraw.
	 */
	private static String lastSelectionKey = "";

	private static EditableConnection puzzleRef;

	private Resources r = getResources();

	private ClueEntry clue = null;

	private Paint fillPaint = new Paint();
	private Paint numberPaint = new Paint();

	public ClueInput(Context context, AttributeSet attrs) {
		super(context, attrs);

		numberPaint.setTextSize(defaultTextSize);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setOnKeyListener(this);
		setOnTouchListener(this);
	}

	public void bind(ClueEntry clue, ClueActivity activity, boolean isSelected) {
		this.clue  = clue;
		this.setSelected(isSelected);
		if (isSelected) {
			// The key is number plus direction so that an across clue and a down clue with the
			// same number stay distinct.
			lastSelectionKey  = clue.number + clue.direction;
		}
		this.cellNumbers = new String[clue.answer.length()];
		this.activity = activity;
	}

	public String getText() {
		if (clue != null) {
			return new String(clue.getLetters());
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// if this row belongs to the selected clue, draw it specially:
		if ((clue.number + clue.direction).equals(lastSelectionKey)) {
			setSelected(true);
		} else {
			setSelected(false);
		}

		fillPaint.setAntiAlias(true);
		drawCells(canvas);
	}

	private void drawCells(Canvas canvas) {
		if (isSelected()) {
			fillPaint.setColor(r.getColor(R.color.clueInputSelectedRow));
		} else {
			fillPaint.setColor(r.getColor(R.color.gridBg));
		}
		fillPaint.setStyle(Paint.Style.FILL);
		// The background spans exactly the answer's cells, so it is drawn even for an empty answer
		// before the early return below.
		canvas.drawRect(0, 0, cellWidth * clue.answer.length(), getBottom(),
				fillPaint);

		fillPaint.setColor(r.getColor(R.color.clueInputText));
		fillPaint.setStyle(Paint.Style.STROKE);

		if (clue.answer.length() == 0) return;

		float charWidths[] = new float[clue.answer.length()];
		String cellLetters = getText();
		fillPaint.getTextWidths(cellLetters, charWidths);
		int x = 0;
		for (int i = 0; i < clue.answer.length(); i++) {
			// Draw the cell rect:
			fillPaint.setStrokeWidth(1);
			fillPaint.setStyle(Paint.Style.FILL);

			fillPaint.setColor(r.getColor(R.color.clueInputNormalCell));
			if (isSelected()) {
				fillPaint.setColor(r.getColor(R.color.clueInputSelectedRow));
			}
			if (isSelected() && i == clue.getCursorOffset()) {
				fillPaint.setColor(r.getColor(R.color.clueInputSelectedCell));
			}
			canvas.drawRect(x, 0, cellWidth + x, cellWidth, fillPaint);

			int padding1 = 0;
			int padding2 = 0;
			int padding3 = 0;
			int padding4 = 0;
			// Mark a cell holding an incorrect letter
			if (clue.getLetters()[i] != '.' && clue.getLetters()[i] != ' ') {
			    char answerLetter  = clue.answer.charAt(i);
				char letter = clue.getLetters()[i];
				if ((CrosswordActivity.hintsEnabled || forceErrorCheck)
						&& letter != '.'
						&& answerLetter != '.' && answerLetter != ' ') {
					if (letter != answerLetter) {
						fillPaint.setColor(r.getColor(R.color.clueInputErrorCell));
						if (isSelected() && i == clue.getCursorOffset()) {
							// On the cursor cell the error fill is inset by an eighth of a cell on
							// every side, so the cursor colour shows as a border around it. With a
							// cellWidth of 71 the inset is 8, so the fill runs from x+8 to x+63.
							padding1 = padding2 = cellWidth / 8;
							padding3 = padding4 = - cellWidth / 8;
						}
					}
				}
			}
			canvas.drawRect(x + padding1, 0 + padding2,
					x + padding3 + cellWidth,
					cellWidth + padding4, fillPaint);

			// Draw number in the corner of cell
			fillPaint.setColor(r.getColor(R.color.clueNumbers));
			String number = cellNumbers[i];
			if (number != null && number != "") {
				canvas.drawText(number, x + 2, numberHeight
						- numberPaint.getFontMetrics().bottom, numberPaint);
			}

			// Draw text in cell
			if (clue.getLetters()[i] != '.' && clue.getLetters()[i] != ' ') {
			    char answerLetter  = clue.answer.charAt(i);
				char letter = clue.getLetters()[i];
				if ((CrosswordActivity.hintsEnabled || forceErrorCheck)
						&& letter != '.'
						&& answerLetter != '.' && answerLetter != ' ') {
					if (letter != answerLetter) {
						fillPaint.setColor(r.getColor(R.color.clueInputErrorText));
					} else {
						fillPaint.setColor(r.getColor(R.color.clueInputText));
					}
				} else {
					fillPaint.setColor(r.getColor(R.color.clueInputText));
				}

				// The letter is centred across the cell by its measured width, and its baseline is
				// raised by the font's bottom metric plus cellPadding/3 (8).
				canvas.drawText("" + clue.getLetters()[i], x
						+ (cellWidth - charWidths[i]) / 2, cellWidth
						- fillPaint.getFontMetrics().bottom
						- cellPadding / 3, fillPaint);
			}
			// Draw the cell outline:
			fillPaint.setColor(r.getColor(R.color.gridEdges));
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setStrokeWidth(3.0f);
			canvas.drawRect(x, 0, cellWidth + x, cellWidth, fillPaint);
			x += cellWidth;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		Display d = ((WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();

		// Cell size follows from the screen width and the grid width:
		cellWidth = width / CrosswordActivity.crosswordView.puzzle.width - 1;
		textSize = cellWidth * 0.6F;
		fillPaint.setTextSize(textSize);

		// The width is easy, since we're always given the full screen width.
		Paint.FontMetrics metrics = fillPaint.getFontMetrics();
		textTop = metrics.top;
		textHeight = (int) (metrics.bottom - metrics.top);
		Paint.FontMetrics metrics2 = numberPaint.getFontMetrics();
		numberHeight = (int) (metrics2.bottom - metrics2.top);

		// Rows are exactly one cell tall, and the width is the whole display whatever the spec.
		setMeasuredDimension(width, cellWidth);
	}

	/**
	 * Moves along y for "DOWN" and along x otherwise, starting from startX/startY, which this
	 * class never assigns itself. The anchor is set to the same cell.
	 */
	public void selectCell(int index) {
		if (clue.direction.equals("DOWN")) {
			CrosswordActivity.puzzle.cursorX = startX;
			CrosswordActivity.puzzle.cursorY = startY + index;
		} else {
			CrosswordActivity.puzzle.cursorX = startX + index;
			CrosswordActivity.puzzle.cursorY = startY;
		}
		CrosswordActivity.puzzle.anchorX = CrosswordActivity.puzzle.cursorX;
		CrosswordActivity.puzzle.anchorY = CrosswordActivity.puzzle.cursorY;
		CrosswordActivity.puzzle.cursor.setPosition(CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the release of a touch selects, and returning false leaves the event for other
		// listeners.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setSelected(true);
			clue.highlighted = true;
			if (clue.direction.equals("ACROSS")) {
				CrosswordActivity.puzzle.cursor.across = true;
			} else {
				CrosswordActivity.puzzle.cursor.across = false;
			}
			// set selected clue.
			lastSelectionKey = clue.number + clue.direction;
			CrosswordActivity.puzzle.clueAdapter.selectedClue = clue;
			CrosswordActivity.puzzle.compactClueAdapter.selectedClue = clue;

			int[] pos = new int[2];
			this.getLocationOnScreen(pos);
			int xViewOffset = pos[0];
			// The cell is the distance of the tap from the view's left edge on screen, divided by
			// cellWidth: a tap at 300 with the view at 0 and cells of 71 gives cell 4.
			int index = (int) (event.getRawX() - xViewOffset) / cellWidth;
			// Taps to the right of the last cell select the first cell.
			if (index >= clue.answer.length()) {
				index = 0;
			}
			selectCell(index);

			// Both adapters are invalidated so that every row redraws and the previous selected
			// row loses its highlight.
			CrosswordActivity.puzzle.clueAdapter.notifyDataSetInvalidated();
			CrosswordActivity.puzzle.compactClueAdapter.notifyDataSetInvalidated();
			this.postInvalidate();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key release and never consumes the event. Delete always steps back, while
		// space steps forward unless stationarySpace is set.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (KeyEvent.KEYCODE_DEL == keyCode) {
				CrosswordActivity.puzzle.typeLetter(' ');
				CrosswordActivity.puzzle.moveBack();

				CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
				this.postInvalidate();
			} else if (KeyEvent.KEYCODE_SPACE == keyCode) {
				CrosswordActivity.puzzle.typeLetter(' ');
				if (!CrosswordActivity.stationarySpace)
					CrosswordActivity.puzzle.moveForward(true);
				CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
				this.postInvalidate();
			}
		}
		return false;
	}
}
