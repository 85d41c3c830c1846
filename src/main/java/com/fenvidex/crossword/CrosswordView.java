package com.fenvidex.crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ZoomButtonsController;

/*


The view that is used to render the crossword.
- All rendering happens in the onDraw method
- Zooming and scrolling are simulated by adjusting offsetX and offsetY then redrawing

 */

public class CrosswordView extends View implements View.OnClickListener, View.OnLongClickListener, ZoomButtonsController.OnZoomListener, KeyHandler {
	private static final String tag = "CrosswordView";

	Puzzle puzzle;

	// view size
	protected int viewWidth;
	protected int viewHeight;


	// screen origin
	int screenTop;
	int screenLeft;

	// grid panel origin
	private int gridLeft;
	private int gridTop;

	// scale (amount of zoom)
	float minZoom = 1.0f;
	float maxZoom = 3.0f;

	// current cell size (increases with zoom)
	int cellSize;

	// remember gesture state
	ZoomState zoomState = new ZoomState(null, 0, 0, 0.0f, 0, 0, 0, false, minZoom);



	// scroll offset
	int offsetX = 0;
	int offsetY = 0;

	// remember start of scroll or zoom
	private float savedOffsetX;
	private float savedOffsetY;
	float touchOffsetX;
	float touchOffsetY;

	// touch position within the grid when the bubble text was taken
	float savedTouchOffsetX;
	float savedTouchOffsetY;

	// center point of pinch midpoint
	PointF midpoint = new PointF();

	// limit offset
	int minOffsetX;
	int minOffsetY;

	// determine if cell was tapped
	private float downX;
	private float downY;
	int lastCellX = -99;
	int lastCellY = -99;

	// know if we were dragged
	private boolean wasDragged = false;
	boolean dragging = false;

	// did user touch grid or something else (clues)
	boolean touchingGrid = false;

	// text for mouseover bubble
	String cellText = "";
	Drawable bubble;

	// the zoom screen controls
	ZoomButtonsController zoomButtons;
	long lastMoveTime = 0;


	public static Resources resources;

	private float clueTextSize;
	private float inputTextSize;

	int zoom = 0;


	public static boolean initPending = true;



	public CrosswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		// resources is static and replaced by each new view.
		resources = getResources();

		bubble = resources.getDrawable(R.drawable.button);

		// create zoom buttons
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(this);
		}

	}

	public void setPuzzleId(int puzzleId) {
		loadPuzzle();
	}

	private void loadPuzzle() {
		puzzle = CrosswordActivity.puzzle;


		buildClueViews();

		// position the cursor on the first character of the chosen clue
		puzzle.initCursor();

		// enable long press menu
		setLongClickable(true);
		setOnLongClickListener(this);

		// if no selected cell, select first
		if (puzzle.cursorX == -1 || puzzle.cursorY == -1) {
			puzzle.cursorX = puzzle.startX;
			puzzle.cursorY = puzzle.startY;
		}
		updateSelection();
	}

	public void buildClueViews() {
		acrossClues = new ClueEntry[puzzle.acrossClues.length];
		downClues = new ClueEntry[puzzle.downClues.length];

		for (int i=0; i<puzzle.acrossClues.length; i++) {
			// Clue rows hold the number at index 0 and the clue text at index 1.
			ClueEntry clue = new ClueEntry("ACROSS", puzzle.acrossClues[i][0], puzzle.acrossClues[i][1], "");
			acrossClues[i] = clue;
		}
		for (int i=0; i<puzzle.downClues.length; i++) {
			ClueEntry clue = new ClueEntry("DOWN", puzzle.downClues[i][0], puzzle.downClues[i][1], "");
			downClues[i] = clue;
		}

	}

	protected int computeCellSize() {
		// Integer division happens before the float conversion, e.g. 720 / 13 gives 55, not 55.38.
		// The smaller size is used so the square grid fits; at scale 2 a 48 px cell becomes 96.
		float cellWidth1 = viewWidth / puzzle.width;
		float cellHeight1 = viewHeight / puzzle.height;
		int newCellSize = 0;
		if (cellWidth1 < cellHeight1) {
			newCellSize = (int) (cellWidth1 * zoomState.scale);
		} else {
			newCellSize = (int) (cellHeight1 * zoomState.scale);
		}


		return newCellSize;
	}


	protected void setFontSizes(int cellSize) {

		int cellWidth = cellSize;
		// e.g. a 48 px cell gives 14.4 px clue numbers and 38.4 px letters.
		clueTextSize = cellWidth * 0.3f;
		inputTextSize = cellWidth * 0.8f;
	}



	// clue views created on startup
	ClueEntry acrossClues[];
	ClueEntry downClues[];



	int gridPixelSize;

	@Override
	protected void onDraw(Canvas canvas) {

		// initPending is static, so this runs on the first draw after it is set, not once per
		// instance.
		if (initPending) {
			initPending = false;
			updateSelection();
		}


		gridPixelSize = puzzle.width * cellSize;




		// The grid is treated as square: both axes use gridPixelSize from puzzle.width. It is
		// centred only at minimum zoom outside landscape, e.g. a 720 px grid in a 720x1000 view
		// gets gridTop 140.
		if (zoomState.scale == minZoom && Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			gridLeft = ((viewWidth - gridPixelSize) / 2);
			gridTop = ((viewHeight - gridPixelSize) / 2);
		} else {
			gridLeft = 0;
			gridTop = 0;
		}



		Paint paint = new Paint();
		paint.setAntiAlias(false);

		// background for grid
		paint.setColor(resources.getColor(R.color.gridBg));
		canvas.drawRect(gridLeft, gridTop, gridLeft + gridPixelSize, gridTop + gridPixelSize, paint);


		// draw selected row/column and cell
		if (!puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
			drawSelectedClue(canvas, paint);
			drawSelectedCell(canvas, paint);

		}


		// draw grid cell edges
		paint.setColor(resources.getColor(R.color.gridEdges));
		// width + 1 lines so both outer borders are drawn.
		for (int x=0; x<puzzle.width+1; x++) {
			int startX = gridLeft + offsetX + (cellSize * x);
			int startY = gridTop + offsetY + 0;
			int endX = gridLeft + offsetX + (cellSize * x);
			int endY = gridTop + offsetY + (cellSize * puzzle.height);
			canvas.drawLine(startX, startY, endX, endY, paint);
		}
		for (int y=0; y<puzzle.height+1; y++) {
			int startX = gridLeft + offsetX + 0;
			int startY = gridTop + offsetY + (cellSize * y);
			int endX = gridLeft + offsetX + (cellSize * puzzle.width);
			int endY = gridTop + offsetY + (cellSize * y);
			canvas.drawLine(startX, startY, endX, endY, paint);
		}

		// draw unused cell grey overlay
		paint.setColor(resources.getColor(R.color.gridUnusedCells));
		for (int x=0; x<puzzle.width; x++) {
			for (int y=0; y<puzzle.height; y++) {
				char c = puzzle.answerGrid.charAt((y * puzzle.width) + x);
				int left = gridLeft + offsetX + (cellSize * x);
				int top = gridTop + offsetY + (cellSize * y);
				int right = left + cellSize;
				int bottom = top + cellSize;

				if (c == '.') {
					canvas.drawRect(left, top, right, bottom, paint);
				}
			}
		}



		// draw clue numbers
		paint.setAntiAlias(true);
		paint.setColor(resources.getColor(R.color.clueNumbers));
		paint.setTextSize(clueTextSize);
		// Font top is negative above the baseline, so the negated sum pushes the number's baseline
		// down into the cell's top-left corner.
		float offset = -(paint.getFontMetrics().top + paint.getFontMetrics().bottom);
		int intOffset = (int) offset;

		for (int y=0; y<puzzle.height; y++) {
			for (int x=0; x<puzzle.width; x++) {
				char targetChar = puzzle.answerGrid.charAt((y * puzzle.width) + x);
				char currentChar = puzzle.playerGrid[x][y];

				// draw grid cell background to indicate pass/fail
				if ((CrosswordActivity.hintsEnabled || revealMode) && targetChar != '.' && currentChar != '.' && currentChar != ' ' && targetChar != currentChar) {

					// Inset by 1 px so the fill does not cover the cell edges.
					int left = gridLeft + offsetX + (cellSize * x) + 1;
					int top = gridTop + offsetY + (cellSize * y) + 1;
					int right = left + cellSize - 1;
					int bottom = top + cellSize - 1;

					// if this is the cell being edited, draw a smaller rect so the cursor is clearly visible
					if (x == puzzle.cursorX && y == puzzle.cursorY) {
						// On the cursor cell the error fill shrinks by cellSize/8 per side (6 px
						// at 48 px), leaving the selected-cell colour as a ring.
						left = left + (cellSize / 8);
						top = top + (cellSize / 8);
						right = right - (cellSize / 8);
						bottom = bottom - (cellSize / 8);
						paint.setColor(resources.getColor(R.color.clueInputErrorCell));
						canvas.drawRect(left, top, right, bottom, paint);
					} else {
						paint.setColor(resources.getColor(R.color.clueInputErrorCell));
						canvas.drawRect(left, top, right, bottom, paint);
					}

				}
				paint.setColor(resources.getColor(R.color.clueNumbers));
				String clueNumber = puzzle.getCellNumber(x, y);
				if (clueNumber != null) {
					canvas.drawText(clueNumber, gridLeft + offsetX + ((x * cellSize) + 2), gridTop + offsetY + (y * cellSize) + 3 + intOffset, paint);
				}
			}
		}

		// draw clue characters
		paint.setColor(resources.getColor(R.color.clueInputText));
		paint.setTextSize(inputTextSize);

		// Not negated here, so textHeight is negative and (cellSize - textHeight) / 2 puts the
		// baseline below the middle; e.g. top + bottom = -27 in a 48 px cell places it 37 px down.
		offset = paint.getFontMetrics().top + paint.getFontMetrics().bottom;
		intOffset = (int) offset;
		for (int y=0; y<puzzle.height; y++) {
			for (int x=0; x<puzzle.width; x++) {
				char c = puzzle.playerGrid[x][y];
				if (c != '.') {
					float[] charWidth = new float[1];
					String inputChar = c + "";
					paint.getTextWidths(inputChar, charWidth);

					// get character metrics
					int textWidth = (int) charWidth[0];
					int textHeight = intOffset;


					char targetChar = puzzle.answerGrid.charAt((y * puzzle.width) + x);
					char currentChar = puzzle.playerGrid[x][y];

					if ((CrosswordActivity.hintsEnabled || revealMode) && targetChar != '.' && currentChar != '.' && currentChar != ' ' && targetChar != currentChar) {
						paint.setColor(resources.getColor(R.color.clueInputErrorText));
						canvas.drawText(inputChar, gridLeft + offsetX + (cellSize * x) + ((cellSize - textWidth) / 2), gridTop + offsetY + (y * cellSize) + ((cellSize - textHeight) / 2) ,  paint);

						// Restored so the following cells are not drawn in the error colour.
						paint.setColor(resources.getColor(R.color.clueInputText));

					} else {
						canvas.drawText(inputChar, gridLeft + offsetX + (cellSize * x) + ((cellSize - textWidth) / 2), gridTop + offsetY + (y * cellSize) + ((cellSize - textHeight) / 2) ,  paint);
					}





				}
			}
		}



		// draw grid outline
		paint.setColor(resources.getColor(R.color.gridSurround));
		paint.setStyle(Style.STROKE);
		canvas.drawRect(offsetX + gridLeft, offsetY + gridTop, offsetX + gridLeft + gridPixelSize, offsetY + gridTop + gridPixelSize, paint);

		// Back to FILL, which later rectangles and the bubble text rely on.
		paint.setStyle(Style.FILL);



		// The bubble appears only while a finger is on the grid at minimum zoom without pinching;
		// a cell text of "0" suppresses it.
		if (touchingGrid && !cellText.equals("0")) {
			if (zoomState.scale == minZoom && !zoomState.pinching) {
				drawClueBubble(canvas, paint, intOffset);
			}
		}

		// Shown once, and only after preferences are loaded so the stored flag is known.
		if (!CrosswordActivity.welcomePopupShown && CrosswordActivity.preferencesLoaded) {
			if (AppConfig.flavor.equals("bb")) {
				showMessage(getContext().getString(R.string.first_ever_welcome_message_bb));
			} else {
				showMessage(getContext().getString(R.string.first_ever_welcome_message));
			}
			CrosswordActivity.welcomePopupShown = true;
		}

	}

	private int measureText(Paint paint, String s) {
		// Each width is truncated before summing, so the result can fall a few pixels below the
		// float total.
		float[] charWidth1 = new float[s.length()];
		paint.getTextWidths(s, charWidth1);
		int stringWidth = 0;
		for (int j=0; j<charWidth1.length; j++) {
			stringWidth = stringWidth + (int) (charWidth1[j]);
		}
		return stringWidth;
	}

	private void drawClueBubble(Canvas canvas, Paint paint, int intOffset) {
		// The bubble is two cells wide, centred on the touch, and two cells tall, ending three
		// cells above it: with cellSize 48, touch y 600 and status bar 50 it spans y 310 to 406.
		int left = (int) (zoomState.startTouchX - (cellSize * 2) / 2);
		int top = (int) (zoomState.startTouchY - 2.5 * (cellSize * 2) - statusBarHeight);
		int right = (int) (zoomState.startTouchX + (cellSize * 2) / 2);
		int bottom = (int) (zoomState.startTouchY - (cellSize * 2) * 1.5 - statusBarHeight);

		// if bubble is off screen, move it below current cell
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (top < 0) {
				top = (int) (zoomState.startTouchY + (cellSize * 2));
				bottom = (int) (zoomState.startTouchY + (cellSize * 4));
			}

			left = left - CrosswordActivity.clueView.getWidth();
			right = right - CrosswordActivity.clueView.getWidth();

		} else {
			if (top < CrosswordActivity.clueView.getHeight()) {
				top = (int) (zoomState.startTouchY + (cellSize * 2));
				bottom = (int) (zoomState.startTouchY + (cellSize * 4));
			}

			// This also changes touchOffsetY, which zoomBy uses when not pinching.
			touchOffsetY = zoomState.startTouchY - offsetY - gridTop - CrosswordActivity.clueView.getHeight();
			top = top - CrosswordActivity.clueView.getHeight();
			bottom = bottom - CrosswordActivity.clueView.getHeight();
		}

		bubble.setBounds(left, top, right, bottom);
		bubble.draw(canvas);


		// draw clue number in bubble
		String clueNumber = puzzle.getCellNumber(puzzle.cursorX, puzzle.cursorY);
		if (clueNumber != null) {


			// measure number text
			int stringWidth = measureText(paint, clueNumber);

			// get number metrics
			float offset = paint.getFontMetrics().top + paint.getFontMetrics().bottom;
			int textHeight = (int) offset;

			paint.setColor(resources.getColor(R.color.clueNumbers));
			paint.setTextSize(clueTextSize * 2);

			canvas.drawText(clueNumber, left + (stringWidth / 6), top - (textHeight * 7) / 6, paint);
		}


		// draw answer text in bubble

		// how big will the character be?
		paint.setTextSize(inputTextSize * 2);

		// measure characters one by one
		int stringWidth = measureText(paint, cellText);

		// get character metrics
		int textHeight = intOffset * 2;


		paint.setColor(resources.getColor(R.color.strike));
		paint.setStyle(Style.FILL);



		paint.setColor(resources.getColor(R.color.black));
		canvas.drawText(cellText, left + ((cellSize * 2) - stringWidth) / 2, top + ((cellSize * 2) - textHeight) / 2, paint);
	}


	// draw current clue
	private boolean drawSelectedClue(Canvas canvas, Paint paint) {

		int cellX = puzzle.cursorX;
		int cellY = puzzle.cursorY;
		boolean cellSelected = true;


		// if current cell is blocked, select nearest clue instead
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
			cellSelected = false;
			cellX = puzzle.anchorX;
			cellY = puzzle.anchorY;

		}


		// which clue text should we search for?
		boolean across = puzzle.resolveDirection();
		int clueIndex = puzzle.getWordIndex(across, cellX, cellY);

		// set color for selected row style of clue positioning
		paint.setColor(resources.getColor(R.color.clueInputSelectedRow));

		// draw down or across
		if (across) {
			String clues = puzzle.acrossClues[clueIndex][2];

			if (clues != null) {
				int wordLength = clues.length();
				// Walks left while cells share this across word, then steps back once to its first
				// cell; the cellX >= 0 test stops at the grid edge. The highlight length comes
				// from the answer string at index 2.
				while (cellX >=0 && puzzle.cellWordIndices[cellX][cellY][0] == clueIndex) {
					cellX--;
				}
				cellX++;
				int left = gridLeft + offsetX + 1 + (cellX * cellSize);
				int top = gridTop + offsetY + 1 + (cellY * cellSize);
				int right = left + (wordLength * cellSize) - 1;
				int bottom = top + (cellSize) - 1;
				canvas.drawRect(left, top, right, bottom, paint);

			}
		} else {
			String clues = puzzle.downClues[clueIndex][2];

			if (clues != null) {
				int wordLength = clues.length();
				while (cellY >=0 && puzzle.cellWordIndices[cellX][cellY][1] == clueIndex) {
					cellY--;
				}
				cellY++;
				// Drawing the down highlight also updates the cursor's hint and answer text.
				puzzle.cursor.hint = puzzle.downClues[clueIndex][0];
				puzzle.cursor.answerText = puzzle.downClues[clueIndex][1];

				int left = gridLeft + offsetX + 1 + (cellX * cellSize);
				int top = gridTop + offsetY + 1 + (cellY * cellSize);
				int right = left + (cellSize) - 1;
				int bottom = top + (wordLength * cellSize) - 1;
				canvas.drawRect(left, top, right, bottom, paint);

			}
		}
		return cellSelected;
	}

	// draw current cell
	private void drawSelectedCell(Canvas canvas, Paint paint) {

		paint.setColor(resources.getColor(R.color.clueInputSelectedCell));
		int left = gridLeft + offsetX + (puzzle.anchorX * cellSize) + 1;
		int top = gridTop + offsetY + (puzzle.anchorY * cellSize) + 1;
		int right = left + cellSize - 1;
		int bottom = top + cellSize - 1;
		canvas.drawRect(left, top, right, bottom, paint);
	}

	// move back to previous clue and select it
	public void previousClue() {
		puzzle.moveToPreviousClue();
		CrosswordActivity.setClueText(puzzle.getCurrentClue().text);
		keepSelectionVisible();
		// postInvalidate can be called from any thread.
		this.postInvalidate();
	}


	// move to next clue and select it
	public void nextClue() {
		puzzle.moveToNextClue();
		CrosswordActivity.setClueText(puzzle.getCurrentClue().text);
		keepSelectionVisible();
		this.postInvalidate();


	}


	// notify clue list of clue selection
	private ClueSelectionListener gridListener = null;
	public void setGridListener(ClueSelectionListener listener) {
		gridListener = listener;
	}

	// called when cursorX/cursorY has been set manually
	public boolean updateSelection() {
		try {

			// as we are normally viewing a clue, it should be selected

			boolean cellSelected = true;

			// if current cell is blocked, select nearest clue instead
			if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) {
				cellSelected = false;
			} else {
				// when first loading, this'll be the first edit position - so tracks our anchor normally
				puzzle.anchorX = puzzle.cursorX;
				puzzle.anchorY = puzzle.cursorY;
			}

			// which clue text should we search for?
			int clueIndex = -1;
			String selectedClueNumber = null;
			if (puzzle.resolveDirection()) {

				// use same across clue index for whole word
				clueIndex = puzzle.cellWordIndices[puzzle.cursorX][puzzle.cursorY][0];
				selectedClueNumber = puzzle.acrossClues[clueIndex][0];

				// display selected clue text
				CrosswordActivity.setClueText(puzzle.acrossClues[clueIndex][1]);


			} else {

				// use same down clue index for whole word
				clueIndex = puzzle.cellWordIndices[puzzle.cursorX][puzzle.cursorY][1];
				selectedClueNumber = puzzle.downClues[clueIndex][0];

				// display selected clue text
				CrosswordActivity.setClueText(puzzle.downClues[clueIndex][1]);
			}


			// select clue in clue list
			if (gridListener != null) {
				gridListener.highlightClue(clueIndex, selectedClueNumber, puzzle.cursor.across);
			}



			return cellSelected;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}

	}

	public void selectCurrentClue() {
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) return;


		if (puzzle.cursor.across) {
			int wordIndex = puzzle.cellWordIndices[puzzle.cursorX][puzzle.cursorY][0];
			CrosswordActivity.setClueText(puzzle.acrossClues[wordIndex][1]);
		} else {
			int wordIndex = puzzle.cellWordIndices[puzzle.cursorX][puzzle.cursorY][1];
			CrosswordActivity.setClueText(puzzle.downClues[wordIndex][1]);
		}

		CrosswordActivity.puzzle.anchorX = CrosswordActivity.puzzle.cursorX;
		CrosswordActivity.puzzle.anchorY = CrosswordActivity.puzzle.cursorY;
		CrosswordActivity.puzzle.cursor.setPosition(CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {


		// if reveal mode is still underway, clear it
		clearRevealMode();


		// ACTION_MASK strips the pointer index so POINTER_DOWN/UP are recognised for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			dragging = false;
			downX = event.getRawX();
			downY = event.getRawY();


			selectCellAt(event);

			saveTouchState();
			this.postInvalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
			// re-display zoom controls when dragging stops
			if (zoomButtons != null) {
				zoomButtons.setVisible(true);
			}

			// set grid cell
			touchingGrid = false;

			// clear zooming state
			zoomState.settling = false;

			// re-display keyboard in landscape mode if it is hidden
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (CrosswordActivity.keyboardView.getVisibility() == View.GONE || BaseActivity.forceSoftKeyboard)) {
				adjustForKeyboard(event);
			}




			// tap on selection toggles direction
			if (puzzle.isCrossing()) {

				// lastCellX/Y start at -99, so the first tap never toggles; a second tap on the
				// same cell without dragging flips between across and down.
				if (!wasDragged && (lastCellX == puzzle.cursorX && lastCellY == puzzle.cursorY)) {
					puzzle.cursor.across = !puzzle.cursor.across;
				}
				updateSelection();
			}


			lastCellX = puzzle.cursorX;
			lastCellY = puzzle.cursorY;

			dragging = false;
			wasDragged = false;
			this.postInvalidate();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// initiate pinch zoom
			if (event.getPointerCount() >= 2) {
				zoomState.pinching = true;
				zoomState.pinchDistance = pointerSpacing(event);
				computeMidpoint(midpoint, event);


				pivotOffsetX = midpoint.x - offsetX;
				pivotOffsetY = midpoint.y - offsetY;

			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// we have been in zoom mode
			zoomState.settling = true;

			// stop pinch gesture
			zoomState.pinching = false;

			break;

		case MotionEvent.ACTION_MOVE:
			if (zoomState.settling) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastMoveTime > 100) {
				if (zoomState.pinching) {

					// pivotPoint is where the pinch origin was translated to the offset (so we can rescale around it)
					computeMidpoint(midpoint, event);
					pivotOffsetX = midpoint.x - offsetX - gridLeft;
					pivotOffsetY = midpoint.y - offsetY - gridTop;

					float newDist = pointerSpacing(event);
					float scale = newDist / zoomState.pinchDistance;

					// A 1% dead band ignores jitter; pinchDistance is updated each event, so scale
					// is relative to the previous event, e.g. 200 px to 220 px gives 1.1.
					if ( (scale > 1.01f || scale < 0.99f)) {
						// A step that would reach maxZoom is skipped rather than clamped.
						if ((zoomState.scale * scale) < maxZoom) {
							zoomBy(null, scale);
							this.postInvalidate();
						}
					}
					zoomState.pinchDistance = newDist;


				} else {

					float dx = Math.abs(downX - event.getRawX());
					float dy = Math.abs(downY - event.getRawY());
					// Moving more than one cell in either axis counts as a drag, which blocks the
					// tap toggle on ACTION_UP.
					if (dx > cellSize || dy > cellSize) {
						wasDragged = true;
					}


					// dragging with one finger
					if (zoomState.scale == minZoom) {
						// if not zooming, drag selects a cell
						selectCellAt(event);
						saveTouchState();
						this.postInvalidate();
						break;
					}


					float x = event.getRawX();
					float y = event.getRawY();

					dragging = true;
					zoomState.dragDx = (x - zoomState.startTouchX);
					zoomState.dragDy = (y - zoomState.startTouchY);


					// Scroll follows the finger from where it went down, added to the offset saved
					// in selectCellAt.
					offsetX = (int) (savedOffsetX + zoomState.dragDx);
					offsetY = (int) (savedOffsetY + zoomState.dragDy);

					clampOffset();

					this.postInvalidate();
				}
			}

			break;
		}

		return true;
	}


	// set the cursor, etc based on MotionEvent
	private void selectCellAt(MotionEvent event) {


		gridPixelSize = puzzle.width * cellSize;

		// position of this view within its parent
		int absoluteLeft = this.getLeft();
		int absoluteTop = this.getTop();

		// work out the origin of our grid panel
		if (zoomState.scale == minZoom && Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// Unlike onDraw, this stores the grid origin in screen coordinates
			// (screenLeft/screenTop added) so it can be compared with raw touch positions; onDraw
			// overwrites both with view-local values on the next frame.
			gridLeft = ((viewWidth - gridPixelSize) / 2) + screenLeft;
			gridTop = ((viewHeight - gridPixelSize) / 2) + screenTop;
		} else {
			gridLeft = 0 + screenLeft;
			gridTop = 0 + screenTop;
		}

		// remember where touch started
		zoomState.startTouchX = event.getRawX();
		zoomState.startTouchY = event.getRawY();
		savedOffsetX = offsetX;
		savedOffsetY = offsetY;


		// touch coordinates are moved into offset before scaling
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			touchOffsetX = zoomState.startTouchX - offsetX - gridLeft - CrosswordActivity.clueView.getWidth();
			touchOffsetY = zoomState.startTouchY - offsetY - gridTop;

		} else {
			touchOffsetX = zoomState.startTouchX - offsetX - gridLeft ;
			touchOffsetY = zoomState.startTouchY - offsetY - gridTop;
		}

		// ignore touches outside the grid
		float eventX = event.getRawX();
		float eventY = event.getRawY();

		if (eventX < offsetX + gridLeft + absoluteLeft || eventX > (offsetX + gridLeft + absoluteLeft + gridPixelSize)) {
			// x outside grid - clear existing selection style
			touchingGrid = false;
			this.postInvalidate();
			return;
		}
		if (eventY < offsetY + gridTop + absoluteTop-screenTop || eventY > (offsetY + gridTop + absoluteTop + gridPixelSize)) {
			// y outside grid - clear existing selection style
			touchingGrid = false;
			this.postInvalidate();
			return;
		}

		// touch was inside grid
		touchingGrid = true;


		// Truncation picks the cell, e.g. 130 / 48 gives column 2; results past the last column or
		// row are held to it.
		int cellX = (int) (touchOffsetX / cellSize) < puzzle.width ? (int) (touchOffsetX / cellSize) : puzzle.width -1;
		int cellY = (int) (touchOffsetY / cellSize) < puzzle.height ? (int) (touchOffsetY / cellSize) : puzzle.height - 1;

		// (int) truncates toward zero, so only offsets a full cell or more before the grid reach
		// this.
		if (cellX < 0) {
			cellX = 0;
		}
		if (cellY < 0) {
			cellY = 0;
		}

		// expand touch area for clue selection
		if (puzzle.isBlocked(cellX, cellY)) {
			// try to select adjacent cell, based on which quadrant of current cell we are in
			cellX = snapCellX(cellX, touchOffsetX);
			cellY = snapCellY(cellY, touchOffsetY);

		}

		// save state when cell selection has changed
		if (!puzzle.isBlocked(cellX, cellY)) {
			puzzle.cursorX = cellX;
			puzzle.cursorY = cellY;
			puzzle.anchorX = cellX;
			puzzle.anchorY = cellY;
			puzzle.cursor.setPosition(puzzle.cursorX, puzzle.cursorY);
		}

		// The cursor and anchor always take the touched cell, even a blocked one; onDraw skips the
		// highlight and onKeyEntry ignores input while the cursor is on a blocked cell.
		puzzle.cursorX = cellX;
		puzzle.cursorY = cellY;
		puzzle.anchorX = cellX;
		puzzle.anchorY = cellY;
		puzzle.cursor.setPosition(puzzle.cursorX, puzzle.cursorY);



		if (!puzzle.isBlocked(cellX, cellY)) {
			// change current clue - but don't move any existing crossing flag
			updateSelection();
		}

	}

	private void saveTouchState() {
		cellText = puzzle.getDisplayLetter(puzzle.cursorX, puzzle.cursorY);
		cellText = cellText.trim();
		savedTouchOffsetX = touchOffsetX;
		savedTouchOffsetY = touchOffsetY;
	}

	// if selected cell is blocked, taps near a cell boundary move the selection to an adjacent cell
	private int snapCellX(int cellX, float touchOffsetX) {
		// With cellSize 48, a remainder below 16 snaps back one cell and above 32 snaps forward;
		// the middle third keeps the cell. Neighbours outside the grid are never chosen.
		float modX = (touchOffsetX % cellSize);
		if (modX < (cellSize / 3) && cellX > 0) {
			return cellX-1;
		}
		if (modX > ((cellSize * 2) / 3) && cellX < puzzle.width -1) {
			return cellX+1;
		}
		return cellX;
	}
	private int snapCellY(int cellY, float touchOffsetY) {
		float modY = (touchOffsetY % cellSize);
		if (modY < (cellSize / 3) && cellY > 0) {
			return cellY-1;
		}
		if (modY > ((cellSize * 2) / 3) && cellY < puzzle.height - 1) {
			return cellY+1;
		}
		return cellY;
	}

	// offset of pinch midpoint
	float pivotOffsetX;
	float pivotOffsetY;

	// zoom by a factor, maintaining a center across the zoom event
	private void zoomBy(MotionEvent ev, float scale) {

		// what is the selected cell now at? changing scale will affect touchy and touchx
		zoomState.scale = zoomState.scale * scale;



		// if (touch) zoom around center of screen
		if (ev != null) {
			pivotOffsetX = ev.getX() - offsetX;
			pivotOffsetY = ev.getY() - offsetY;
		}


		// constrain cell size
		if (zoomState.scale > maxZoom) {
			zoomState.scale = maxZoom;
		}
		// A factor of 0 (resetZoom, revealMistakes) always lands here and forces the minimum zoom.
		if (zoomState.scale < minZoom) {
			zoomState.scale = minZoom;
		}


		cellSize = computeCellSize();

		setFontSizes(cellSize);


		if (zoomState.pinching) {

			// Keeps the grid point under the pinch midpoint in place as the cells grow.
			offsetX = (int) (midpoint.x - (pivotOffsetX * scale));
			offsetY = (int) (midpoint.y - (pivotOffsetY * scale));


		} else {
			offsetX = (int) (touchOffsetX - (pivotOffsetX * scale));
			offsetY = (int) (touchOffsetY - (pivotOffsetY * scale));


		}

		// contrain scrolling within limits of grid
		minOffsetX = viewWidth - (puzzle.width * cellSize);
		minOffsetY = viewHeight - (puzzle.height * cellSize);



		clampOffset();
	}


	// zoom by a factor, then center on the selected cell
	private void zoomAndCenter(MotionEvent ev, float scale) {



		// what is the selected cell now at? changing scale will affect touchy and touchx
		zoomState.scale = zoomState.scale * scale;

		// if (touch) zoom around center of screen
		if (ev != null) {
			pivotOffsetX = ev.getX() - offsetX;
			pivotOffsetY = ev.getY() - offsetY;
		}


		// constrain cell size
		if (zoomState.scale > maxZoom) {
			zoomState.scale = maxZoom;
		}
		if (zoomState.scale < minZoom) {
			zoomState.scale = minZoom;
		}


		cellSize = computeCellSize();

		setFontSizes(cellSize);


		// use touchy and touchx instead of savedx and savedy so we still work chained

		offsetX = (int) (touchOffsetX - (pivotOffsetX * zoomState.scale));
		offsetY = (int) (touchOffsetY - (pivotOffsetY * zoomState.scale));

		// contrain scrolling within limits of grid
		minOffsetX = viewWidth - (puzzle.width * cellSize);
		minOffsetY = viewHeight - (puzzle.height * cellSize);


		// centerOnCell sets the final offsets, placing the anchor cell in the middle of the view.
		centerOnCell();
	}

	int statusBarHeight;



	static Rect gridBounds;

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld,
			int yOld) {
		CrosswordActivity.detectHardwareKeyboard();

		int[] location = new int[2];
		getLocationOnScreen(location);
		screenTop = location[1];
		screenLeft = location[0];


		if (BaseActivity.showStatusBar) {
			Rect rect = new Rect();
			Window window = ((Activity) getContext()).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			// The visible frame's top is the height taken by the status bar; drawClueBubble
			// subtracts it from raw screen y values.
			statusBarHeight = rect.top ;
		} else {
			statusBarHeight = 0;
		}


		// The new size is stored before the pending relayout so zoomAndCenter computes cellSize
		// from it.
		this.viewWidth = xNew;
		this.viewHeight = yNew;

		if (pendingRelayout) {
			zoomAndCenter(null, keyboardScale);
			pendingRelayout = false;
		}




		// set boundaries
		gridBounds = new Rect(0,0, xNew, yNew);

		zoomState.bounds = new Rect(zoomState.boundsLeft, zoomState.boundsTop, viewWidth, viewHeight);

		cellSize = computeCellSize();

		setFontSizes(cellSize);




		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}


	private float keyboardScale = 1.0f;

	protected int adjustForKeyboard(MotionEvent event) {

		int smallKeyboardHeight = 0;

		// Forcing the soft keyboard makes the code below treat the device as having no hardware
		// keyboard.
		if (BaseActivity.forceSoftKeyboard) {
			CrosswordActivity.hardwareKeyboardPresent = false;
			CrosswordActivity.hardwareKeyboardHidden = false;
		}

		// when the keyboard pops up, we need to resize
		if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// in landscape the clue view is displayed next to the keyboard
			if (CrosswordActivity.hardwareKeyboardPresent) {
				// but we can only resize the pane if the hardware keyboard is hidden (ie lifted up)
				if (CrosswordActivity.hardwareKeyboardHidden) {
					// With a lifted hardware keyboard the layout is left as is and the reported
					// height is 0.
					return 0;
				}
				// load the small keyboard so we can get its height
				CrosswordActivity.showSmallKeyboard();
				smallKeyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();

				float newHeight = getHeight() - smallKeyboardHeight;


				// Scale that makes the grid fill the height left above the small keyboard, e.g.
				// 800 / (800 - 300) = 1.6; zoomAndCenter applies it on the next onSizeChanged.
				keyboardScale = (float) getHeight() / newHeight;
				pendingRelayout = true;

			} else {
				// load the small keyboard so we can get its height
				CrosswordActivity.showSmallKeyboard();
				smallKeyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();

				float newHeight = getHeight() - smallKeyboardHeight;
				keyboardScale = (float) getHeight() / newHeight;
				pendingRelayout = true;
			}

		} else {
			// in portrait the clue view is in the pane above the keyboard

			// load the small keyboard so we can get its height
			CrosswordActivity.showSmallKeyboard();
			// Portrait only shows the keyboard and reports its height; the zoom is left alone.
			smallKeyboardHeight = CrosswordActivity.keyboardView.getKeyboard().getHeight();
		}


		// report whether the keyboard was visible
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && CrosswordActivity.keyboardView.getVisibility() == View.VISIBLE) {
			CrosswordActivity.keyboardWasVisibleOnPause = true;
		} else {
			CrosswordActivity.keyboardWasVisibleOnPause = false;
		}

		return smallKeyboardHeight;
	}

	private boolean pendingRelayout;

	// remove zoom and scroll effects, but retain entered characters
	protected int resetZoom(MotionEvent event) {

		// The small keyboard is hidden before the zoom is reset.
		CrosswordActivity.hideSmallKeyboard();

		// reset zoom to minimum
		keyboardScale = 0.0f;
		// A factor of 0 is clamped to minZoom in zoomBy, removing all zoom.
		zoomBy(event, keyboardScale);

		CrosswordActivity.keyboardWasVisibleOnPause = false;


		return 0;
	}



	private float pointerSpacing(MotionEvent event) {
		// Fewer than two pointers gives 0.
		if (event.getPointerCount() < 2) {
			return 0.0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);

	}
	private void computeMidpoint(PointF ptf, MotionEvent event) {
		// Fewer than two pointers leaves ptf unchanged.
		if (event.getPointerCount() < 2) {
			return;
		}
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		ptf.set(x / 2.0f, y / 2.0f);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {

	}

	@Override
	public void onZoom(boolean zoomIn) {
		if (zoomIn) {
			// 1.5 and 0.66666666 roughly undo each other; with no event, zoomBy reuses the last
			// pivot.
			zoomBy(null, 1.5f);
		} else {
			zoomBy(null, 0.66666666f);
		}
		this.postInvalidate();
	}


	@Override
	public void onKeyEntry(char c, int keyCode) {

		// can't enter text in a blocked cell
		if (puzzle.isBlocked(puzzle.cursorX, puzzle.cursorY)) return;

		// Delete and space both write '.', the blank marker.
		if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {


			// blanks are delete chars
			puzzle.cursor.enterLetter('.');

			// delete moves left
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (!CrosswordActivity.stationarySpace) {
					puzzle.cursor.advance(true, false);
				}
			} else {
				if (((puzzle.cursor.across && !puzzle.cursor.isLeftBlocked()) || (!puzzle.cursor.across && !puzzle.cursor.isAboveBlocked())) && !CrosswordActivity.stationaryDelete) {
					puzzle.cursor.moveBack();
				}
			}


			puzzle.syncFromCursor();
			keepSelectionVisible();

			postInvalidate();
			return;
		} else {
			boolean isLast = false;

			boolean wasRevealed = puzzle.cursor.isRevealed();
			// Taken before the letter is entered, to compare with the state after advancing.
			boolean wasLast = puzzle.cursor.hasNext();

			// Letters are stored upper case.
			if (Character.isLetter(c)) {
				c = Character.toUpperCase(c);
			}
			puzzle.cursor.enterLetter(c);
			isLast = puzzle.cursor.hasNext();
			boolean movedToNext = puzzle.cursor.advance(false, wasRevealed);
			boolean isRevealed = puzzle.cursor.isRevealed();


			// Jumps only with jumpToNextClue on; with jumpFilledCells a filled word also jumps,
			// otherwise only when isLast holds.
			if (CrosswordActivity.jumpToNextClue ) {
				if (wasRevealed && wasLast) {
					// trying to type into a solved word at word end
					if (CrosswordActivity.jumpFilledCells && isRevealed) {
						puzzle.moveToNextClue();
						CrosswordActivity.setClueText(puzzle.getCurrentClue().text);
					} else if (movedToNext && isRevealed) {
						puzzle.moveToNextClue();
						CrosswordActivity.setClueText(puzzle.getCurrentClue().text);
					}
				} else if (!wasRevealed && ((movedToNext && isRevealed) || (CrosswordActivity.jumpFilledCells && puzzle.isWordFilled(puzzle.cursor.across))) ) {
					if (CrosswordActivity.jumpFilledCells || isLast) {
						puzzle.moveToNextClue();

						CrosswordActivity.setClueText(puzzle.getCurrentClue().text);
					}
				}
			}

			clearRevealMode();

			puzzle.syncFromCursor();

			if (movedToNext) {
				updateSelection();
			}
			keepSelectionVisible();


			// Checked after every letter, so the completion dialog appears on the letter that
			// solves the puzzle.
			if (puzzle.isSolved()) {
				showCompleteMessage();
			}


			postInvalidate();
		}
	}



	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setMessage(message)
		.setCancelable(true)
		.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}



	private boolean shouldShowNag(SharedPreferences prefs) {
		// 15 days is 1,296,000,000 ms, which still fits an int (2 days is 172,800,000), so the int
		// product does not overflow. The default sits 100 ms before the cutoff, so with no stored
		// lastNagTime the nag is allowed.
		long ago = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 15) - 100;
		long lastNagTime = prefs.getLong("lastNagTime", ago);
		if (lastNagTime <= (System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 15))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean wasUsedRecently(SharedPreferences prefs) {
		long now = System.currentTimeMillis();
		// With no stored lastUsed the default is now, which counts as recently used.
		long lastUsed = prefs.getLong("lastUsed", now);
		if (lastUsed > (System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2))) {
			return true;
		} else {
			return false;
		}
	}

	private void showRatingDialog(String message) {

		final Context context = this.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setMessage(message)
		.setCancelable(true)
		.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// increment completed game count
				SharedPreferences ratingPrefs = context.getSharedPreferences("apprater", 0);
				Integer solvedCount = ratingPrefs.getInt("puzzleSolvedCount", 0);
				SharedPreferences.Editor editor = ratingPrefs.edit();


				// proceed unless the user chose not to be asked again
				if (!ratingPrefs.getBoolean("dontshowagain", false)) {

					// need to occasionally prompt the user to rate the game
					solvedCount = solvedCount + 1;
					editor.putInt("puzzleSolvedCount", solvedCount);
					editor.commit();
					dialog.cancel();

					// Inside this listener getContext() and the preference helpers resolve to the
					// enclosing view.
					if (CrosswordView.isConnected(getContext())) {
						boolean shouldNag = shouldShowNag(ratingPrefs);
						boolean usedRecently = wasUsedRecently(ratingPrefs);

						boolean fedBack = ratingPrefs.getBoolean("fedBackToUs", false);
						boolean ratingVisited = ratingPrefs.getBoolean("ratingVisited", false);


						// check if app should prompt for a rating
						// check playcount and do nothing if it is a new user, showed a rating before, or recently used
						if ((solvedCount > 2) && !ratingVisited && !fedBack && shouldNag && usedRecently) {
							// lastNagTime is written before prompting, so the 15-day interval
							// restarts however the prompt ends.
							editor.putLong("lastNagTime", System.currentTimeMillis());
							editor.commit();
							RatingPrompts.promptEnjoyment(getContext(), editor, (CrosswordActivity) getContext());
						}
					}

				}


			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static boolean isConnected(Context context) {

		return true;

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;




		if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE) {

			char blank = '.';
			puzzle.cursor.enterLetter(blank);



			// blanks are delete chars

			// delete moves left
			if (keyCode == KeyEvent.KEYCODE_SPACE) {
				if (!CrosswordActivity.stationarySpace) {
					puzzle.cursor.advance(true, false);
				}
			} else {
				// Delete moves back under the same cursor conditions as onKeyEntry, unless
				// stationaryDelete is set.
				if (!CrosswordActivity.stationaryDelete && ((puzzle.cursor.across && !puzzle.cursor.isLeftBlocked()) || (!puzzle.cursor.across && !puzzle.cursor.isAboveBlocked()))) {
					puzzle.cursor.moveBack();
				}
			}



			puzzle.syncFromCursor();
			keepSelectionVisible();


			postInvalidate();
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press is handled, so holding Back does not repeat it.
			if (event.getRepeatCount() == 0) {

				CrosswordActivity activity = (CrosswordActivity) getContext();
				activity.onBackPressed();
				return true;
			}
		}

		// Keys with a letter label on the virtual keymap are typed through onKeyEntry.
		char c = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getDisplayLabel(keyCode);
		if (Character.isLetter(c)) {
			onKeyEntry(c, keyCode);
			return true;
		}

		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_DPAD_LEFT:
			// On a crossing cell, an arrow across the current direction first switches direction
			// instead of moving.
			if (puzzle.isCrossing() && !puzzle.cursor.across) {
				puzzle.cursor.across = !puzzle.cursor.across;
				handled = true;
			} else {
				puzzle.cursor.moveLeft();
				handled = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (puzzle.isCrossing() && !puzzle.cursor.across) {
				puzzle.cursor.across = !puzzle.cursor.across;
				handled = true;
			} else {
				puzzle.cursor.moveRight(false, true);
				handled = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (puzzle.isCrossing() && puzzle.cursor.across) {
				puzzle.cursor.across = !puzzle.cursor.across;
				handled = true;
			} else {
				puzzle.cursor.moveUp();
				handled = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (puzzle.isCrossing() && puzzle.cursor.across) {
				puzzle.cursor.across = !puzzle.cursor.across;
				handled = true;
			} else {
				puzzle.cursor.moveDown(false, true);
				handled = true;
			}
			break;
		}

		if (handled) {
			puzzle.syncFromCursor();

			keepSelectionVisible();


			if (gridListener != null) {
				updateSelection();
			}

			postInvalidate();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}


	}

	private boolean revealMode = false;

	// zoom out fully and highlight wrong letters
	public void revealMistakes() {
		// 0 is clamped to minZoom; reveal mode lasts until the next touch or typed letter.
		zoomBy(null, 0.0f);
		revealMode = true;
		postInvalidate();
	}

	public void clearRevealMode() {
		if (revealMode) {
			revealMode = false;
			postInvalidate();
		}
	}

	public GridCursor getCursor() {
		return puzzle.cursor;
	}


	public void selectClue(boolean across, String clueNumber) {

		// set keyboard state when incoming hint is selected
		if (across) {
			for (int a=0; a<puzzle.acrossClues.length; a++) {
				// If no clue matches, the direction is left unchanged but the puzzle still syncs.
				if (puzzle.acrossClues[a][0].equals(clueNumber)) {

					puzzle.cursor.setDirection(true, a);

					break;
				}
			}
		} else {
			for (int a=0; a<puzzle.downClues.length; a++) {
				if (puzzle.downClues[a][0].equals(clueNumber)) {
					puzzle.cursor.setDirection(false, a);

					break;
				}
			}
		}
		puzzle.syncFromCursor();

		postInvalidate();
	}


	public void centerOnSelection() {
		// Puts the anchor cell at the top-left, subject to clamping.
		offsetX = -(puzzle.anchorX * cellSize);
		offsetY = -(puzzle.anchorY * cellSize);
		clampOffset();
	}


	// puts selected cell in centre of grid
	private void centerOnCell() {
		// e.g. anchorX 10, cellSize 96, viewWidth 720 gives -960 + 312 = -648 before clamping.
		offsetX = -(puzzle.anchorX * cellSize) + ((viewWidth - cellSize) / 2);
		offsetY = -(puzzle.anchorY * cellSize) + ((viewHeight - cellSize) / 2);
		clampOffset();
	}

	private void keepSelectionVisible() {
		// if selected cell is outside grid, scroll the grid till it is visible but as little as possible
		// horizontal
		if (offsetX + (puzzle.anchorX * cellSize) < 0) {
			offsetX = -(puzzle.anchorX * cellSize) + (cellSize / 2);
		}
		if (offsetX + (puzzle.anchorX * cellSize) > viewWidth - cellSize) {
			offsetX = -(puzzle.anchorX * cellSize) + (viewWidth - cellSize) - (cellSize / 2);
		}

		// vertical
		if (offsetY + (puzzle.anchorY * cellSize) < 0) {
			offsetY = -(puzzle.anchorY * cellSize) + (cellSize / 2);
		}
		if (offsetY + (puzzle.anchorY * cellSize) > viewHeight - cellSize) {
			offsetY = -(puzzle.anchorY * cellSize) + (viewHeight - cellSize) - (cellSize / 2);
		}
		clampOffset();
	}

	private void clampOffset() {
		// Offsets always end in [minOffsetX, 0] and [minOffsetY, 0]. The upper bound is applied
		// last, so when the grid is smaller than the view (minOffset positive, e.g. 1000 - 720 =
		// 280) the offset settles at 0.
		if (offsetX < minOffsetX) {
			offsetX = minOffsetX;
		}
		if (offsetX > 0) {
			offsetX = 0;
		}
		if (offsetY < minOffsetY) {
			offsetY = minOffsetY;
		}
		if (offsetY > 0) {
			offsetY = 0;
		}
	}


	private void showCompleteMessage() {
		showRatingDialog(this.getContext().getString(R.string.puzzle_complete_message));
	}





}
