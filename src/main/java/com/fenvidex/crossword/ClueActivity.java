/*
 * Shows the puzzle's clues as a scrolling list that the player can type answers into, with an
 * on-screen keyboard or a hardware one. Everything works on the shared static puzzle and grid view
 * held by CrosswordActivity, so this screen must open only after that puzzle is loaded. onCreate
 * binds the clue adapter to this activity and scrolls to the grid's current clue. onResume picks
 * and wires the keyboard view. Key presses from either keyboard reach onKeyEntry, which edits the
 * puzzle and refreshes the list. onPause saves the answers to the database.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ClueActivity extends BaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemClickListener,
	AdapterView.OnItemSelectedListener, KeyHandler {

	/**
	 * Static so that the static hideSmallKeyboard and showKeyboard can reach it without an
	 * instance; it is reassigned on every onResume by findKeyboard, and either method treats null
	 * as no keyboard.
	 */
	public static SmallKeyboard keyboard;

	private static final String TAG = "ClueActivity";

	/**
	 * Static for the same reason as keyboard; the keyboard methods check it for null because they
	 * can run before onCreate has assigned it.
	 */
	private static ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.clues);

		// Every later step dereferences the shared puzzle, so without one the screen closes at
		// once.
		if (CrosswordActivity.puzzle == null) {
			finish();
			return;
		}
		((ClueLayout)findViewById(R.id.root_layout)).setClueActivity(this);

		// The adapter's rows call back into this activity, and clearing suppressInput lets those
		// rows accept typing on this screen.
		CrosswordActivity.puzzle.clueAdapter.activity = this;
		CrosswordActivity.puzzle.clueAdapter.suppressInput = false;

		list = (ListView) findViewById(R.id.cluelist);
		list.setOnItemClickListener(this);
		list.setSelected(true);
		list.setAdapter(CrosswordActivity.puzzle.clueAdapter);

		selectCurrentClue();

		// The small keyboard stays hidden only when a hardware keyboard is both present and
		// hidden; in every other case it is shown.
		if (CrosswordActivity.hardwareKeyboardPresent && CrosswordActivity.hardwareKeyboardHidden) {
			hideSmallKeyboard();
		} else {
			showKeyboard();
		}

		CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
		list.postInvalidate();
		
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);

		int backgroundColor = ContextCompat.getColor(this, R.color.actionBarBackground);
		
		Drawable drawable = new ColorDrawable(backgroundColor);
		actionBar.setBackgroundDrawable(drawable);

		// Pack and puzzle ids arrive zero-based and are shown one-based: packId 0 and puzzleId 4
		// give "<pack> 1: <puzzle> 5".
		Bundle extras = getIntent().getExtras();
		int puzzleId = extras.getInt("puzzleId");
		int packId = extras.getInt("packId");
		Resources resources = getResources();
		String puzzleTitle = (String) resources.getText(R.string.puzzle_title_short);
		String packTitle = (String) resources.getText(R.string.pack_title_short);
		String title = packTitle + " " + (packId + 1) + ": " + puzzleTitle + " " + (puzzleId + 1);
		setTitle(title);
	}

	// Turns on error highlighting in the clue list.
	public void showErrors() {
		CrosswordActivity.puzzle.clueAdapter.showErrors = true;
		CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
		list.postInvalidate();
	}

	// Turns off error highlighting in the clue list if it is on.
	public void hideErrors() {
		if (CrosswordActivity.puzzle.clueAdapter.showErrors) {
			CrosswordActivity.puzzle.clueAdapter.showErrors = false;
			CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
			list.postInvalidate();
		}
	}

	/**
	 * Marks the grid's current clue as highlighted and selected, then scrolls the list to it using
	 * the cursor's direction and cell.
	 */
	private void selectCurrentClue() {
		ClueEntry clue = CrosswordActivity.puzzle.getCurrentClue();

		clue.highlighted = true;

		int wordIndex = CrosswordActivity.puzzle.getWordIndex(CrosswordActivity.crosswordView.puzzle.cursor.across,
				CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
		String name = wordIndex + 1 + clue.direction;

		// Down clues are listed after all across clues.
		if (!CrosswordActivity.crosswordView.puzzle.cursor.across) {
			// The list position is the word index within its direction, shifted by the across
			// count for down clues: with 12 across clues, down word 3 lands at position 15.
			wordIndex = wordIndex + CrosswordActivity.crosswordView.puzzle.acrossClues.length;
		}

		setCurrentClue(clue);
		list.setSelection(wordIndex);
		list.postInvalidate();
	}

	/**
	 * keyboardWasVisibleOnPause is cleared on every path, including when there is nothing to hide.
	 */
	public static void hideSmallKeyboard() {
		if (keyboard == null || keyboard.getVisibility() == View.GONE) {
			CrosswordActivity.keyboardWasVisibleOnPause = false;
			return;
		}
		keyboard.setVisibility(View.GONE);
		keyboard.requestLayout();
		if (list != null) list.requestLayout();
		CrosswordActivity.keyboardWasVisibleOnPause = false;
	}

	public static void showKeyboard() {
		// Clearing both hardware flags makes the early return below never trigger, so the small
		// keyboard is always shown.
		if (forceSoftKeyboard) {
			CrosswordActivity.hardwareKeyboardPresent = false;
			CrosswordActivity.hardwareKeyboardHidden = false;
		}

		if (CrosswordActivity.hardwareKeyboardPresent && CrosswordActivity.hardwareKeyboardHidden) return;

		if (keyboard != null && keyboard.getVisibility() != View.VISIBLE) {
			keyboard.setVisibility(View.VISIBLE);
			keyboard.requestLayout();
			if (list != null) list.requestLayout();
		}
		CrosswordActivity.keyboardWasVisibleOnPause = false;
	}

	/**
	 * Both the full and the compact adapters get the same selection so that each list marks the
	 * same row, and both are told to redraw.
	 */
	public void setCurrentClue(ClueEntry clue) {
		CrosswordActivity.puzzle.clueAdapter.selectedClue = clue;
		CrosswordActivity.puzzle.compactClueAdapter.selectedClue = clue;

		CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
		CrosswordActivity.puzzle.compactClueAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Opens the database only to save the current answers and then closes it. It also drops
		// the puzzle's cached thumbnail bitmap from the app cache directory.
		PuzzleDatabase p = new PuzzleDatabase(getApplicationContext());
		p.saveAnswer(getApplicationContext(), CrosswordActivity.puzzle);
		p.close();
		ThumbnailLoader.deleteCachedBitmap(CrosswordActivity.puzzle, getApplicationContext().getCacheDir());
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadPreferences();

		// Moves the grid view's selection back to the current clue, but only after the grid has
		// finished initialising.
		if (!CrosswordView.initPending) CrosswordActivity.crosswordView.selectCurrentClue();

		applyStatusBarFlags();

		// Which keyboard view is used depends on preferences loaded just above, so it is looked up
		// again each time and wired to send its keys to onKeyEntry.
		keyboard = findKeyboard();
		if (keyboard != null) {
			keyboard.keyHandler = this;
		}

		// Hiding here sets the view to GONE directly, so keyboardWasVisibleOnPause is left
		// unchanged, unlike in hideSmallKeyboard and showKeyboard.
		if (hideKeyboard) {
			if (keyboard != null) keyboard.setVisibility(View.GONE);
		} else {
			showKeyboard();
		}
	}

	/*
	 * Implementation of the KeyHandler interface; hardware key
	 * presses are passed here as well.
	 */
	@Override
	public void onKeyEntry(char c, int key) {
		// Any key clears error highlighting first, so errors shown through Show Errors last only
		// until the next key.
		hideErrors();

		// Delete and space both blank the current cell. Space then steps forward unless
		// stationarySpace is set, and delete steps back unless stationaryDelete is set.
		if (key == KeyEvent.KEYCODE_DEL || key == KeyEvent.KEYCODE_SPACE) {
			CrosswordActivity.puzzle.typeLetter(' ');
			if (key == KeyEvent.KEYCODE_SPACE) {
				if (!CrosswordActivity.stationarySpace) CrosswordActivity.puzzle.moveForward(true);
			} else {
				if (!CrosswordActivity.stationaryDelete) CrosswordActivity.puzzle.moveBack();
			}
			CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
		} else if (key == KeyEvent.KEYCODE_BACK) {
			// Back makes no change to the letters; it only re-syncs the grid view's selection with
			// the current clue.
			CrosswordActivity.crosswordView.selectCurrentClue();
		} else {
			// The filled state is read before typing because typeLetter changes it, and
			// moveForwardSkipFilled needs the state from before the letter was typed.
			boolean wasFilled = CrosswordActivity.puzzle.isCurrentCellFilled();
			CrosswordActivity.puzzle.typeLetter(c);
			CrosswordActivity.puzzle.moveForwardSkipFilled(false, wasFilled);
			CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
			// Only a letter can complete the puzzle, so the solved check runs in this branch
			// alone.
			if (CrosswordActivity.puzzle.isSolved()) {
				showMessage(getApplicationContext().getString(R.string.puzzle_complete_message_cluelist));
			}
		}
	}

	// Shows a message dialog with an OK button.
	private void showMessage(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
			.setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key codes are turned into the labels printed on a virtual keyboard, so the letter
		// entered does not depend on the physical layout.
		char label = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getDisplayLabel(keyCode);
		// Keys with no letter, other than delete and space, keep their default handling, so Back
		// closes the screen.
		if (!Character.isLetter(label) && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_SPACE) {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes letter, delete and space keys so that the default handling never
		// sees them.
		onKeyEntry(label, keyCode);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose answer is empty are ignored. Any other row moves the puzzle cursor to the
		// clue's first cell, and the direction is across only when it is exactly "ACROSS".
		ClueEntry clue = (ClueEntry) ((ListView) parent).getSelectedItem();

		if (!clue.answer.equals("")) {
			clue.highlighted = true;

			CrosswordActivity.puzzle.cursorX = clue.startX;
			CrosswordActivity.puzzle.cursorY = clue.startY;
			if (clue.direction.equals("ACROSS")) {
				CrosswordActivity.puzzle.cursor.across = true;
			} else {
				CrosswordActivity.puzzle.cursor.across = false;
			}
			setCurrentClue(clue);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clue_activity_actions, menu);

		MenuItem moreItem = menu.findItem(R.id.action_more);

		// The More item shows only when the pack list allows it. Its title reads as new until the
		// "more_new" preference is set to false, which is also its default when the preference is
		// missing.
		if (PackListActivity.showMoreMenu) {
			moreItem.setVisible(true);
			SharedPreferences myCustomSharedPreference = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
			boolean moreNew = myCustomSharedPreference.getBoolean("more_new", true);
			String more = getResources().getString(R.string.actionbar_more);
			moreItem.setTitle(moreNew ? getResources().getString(R.string.actionbar_new) : more);
		} else {
			moreItem.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Offset by 1 for BB flavour;
		int o = AppConfig.flavor.equals("bb") ? 1 : 0;
		int itemID = item.getItemId() + o;

		if (itemID == R.id.action_reveal) {
			showRevealDialog();
			return true;
		} else if (itemID == R.id.action_clear_puzzle) {
			showClearDialog(2);
			return true;
		} else if (itemID == R.id.action_check) {
			String message = CrosswordActivity.puzzle.getStatusMessage(
					getApplicationContext(),
					R.string.puzzle_complete_message_cluelist);
			showMessageWithErrors(message, CrosswordActivity.puzzle.playState);
			return true;
		}
		else if (itemID == R.id.action_grid) {
			// Finishing returns to the grid screen underneath.
			finish();
			return true;
		}

		// Ids that match no action here, such as the home/up button, fall through to the base
		// class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/*
	 * Show the message i.e. puzzle progress or completion status with an OK
	 * button, plus a button to show errors unless the play state is 4 (solved).
	 */
	private void showMessageWithErrors(String text, int playState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (playState == 4) {
			builder.setMessage(text)
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		} else {
			builder.setMessage(text)
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("Show Errors",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Sets the adapter's showErrors flag, which stays on until the
								// next key entry calls hideErrors.
								showErrors();
							}
						});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The previously held keyboard is hidden first, because a different layout may be chosen.
	 * "custom1" and "custom2" pick their own keyboard views, and any other type falls back to
	 * gameAndKeys0.
	 */
	private SmallKeyboard findKeyboard() {
		if (keyboard != null)
			keyboard.setVisibility(View.GONE);
		int keyboardId = R.id.gameAndKeys0;
		if (CrosswordActivity.keyboardType.equals("custom1")) keyboardId = R.id.gameAndKeys1;
		if (CrosswordActivity.keyboardType.equals("custom2")) keyboardId = R.id.gameAndKeys2;
		return (SmallKeyboard) findViewById(keyboardId);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, so ClueLayout's pre-IME Back handling closes this screen.
		finish();
	}
}
