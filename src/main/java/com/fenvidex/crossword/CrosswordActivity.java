/*
 * Runs the crossword grid screen. onCreate loads the puzzle named by the "packId" and "puzzleId"
 * intent extras and wires it to the grid view, the clue text or clue list, and the previous/next
 * buttons. Most screen state sits in static fields (puzzle, crosswordView, keyboardView, clueView
 * and the keyboard flags), so static helpers such as setClueText and hideSmallKeyboard can reach
 * the current screen. onResume reloads preferences and chooses between a SmallKeyboard layout and
 * the system soft keyboard, restarting the activity if the custom/system choice changed since
 * onCreate. onPause saves preferences and answers to the database.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class CrosswordActivity  extends BaseActivity implements AdapterView.OnItemClickListener, ClueSelectionListener {
		
	/**
	 * Holds the isCustomKeyboard() result from onCreate; onResume compares it with the current
	 * preference to detect a change of keyboard kind.
	 */
	public static boolean usesCustomKeyboard = true;
	/**
	 * Any keyboardType containing "custom" counts, such as "custom1" or "custom2";
	 * findSmallKeyboard then picks the layout by exact value.
	 */
	public boolean isCustomKeyboard()
	{																
		// true when one of the custom keyboards is selected
		if (keyboardType.contains("custom"))
		{								
		      return true;
		}			
		
		return false;
	}
	
    @Override
    public void onCreate(Bundle bundle) {	   
    	
        super.onCreate(bundle); 
        
    	// load preferences if not yet loaded
		if (!preferencesLoaded)
		{
			loadPreferences();
		}    	
        
        // Must follow loadPreferences so that keyboardType is current.
        usesCustomKeyboard = isCustomKeyboard();
        
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Android requires window features to be requested before setContentView, which runs
			// below.
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = getSupportActionBar();
			
			if (actionBar != null)
			{
				// Portrait and landscape each have their own hide preference; the same check is
				// repeated in onResume.
				if (hidePortraitActionBar)
				{
					actionBar.hide();
				}
				else
				{
					actionBar.show();
				}
		
				
				// current theme's action bar color
			    int actionBarColor = ContextCompat.getColor(this, R.color.actionBarBackground);
			    ColorDrawable actionBarDrawable = new ColorDrawable(actionBarColor);
			    actionBar.setBackgroundDrawable(actionBarDrawable);
		    
			}
			
		}
		else
		{
			
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				
				if (hideLandscapeActionBar)
				{
					actionBar.hide();
				}
				else
				{
					actionBar.show();
				}
				
			    
				// current theme's action bar color
			    int actionBarColor = ContextCompat.getColor(this, R.color.actionBarBackground);
			    ColorDrawable actionBarDrawable = new ColorDrawable(actionBarColor);
			    actionBar.setBackgroundDrawable(actionBarDrawable);
			}
			
		}
        
        setContentView(R.layout.gridscreen);
        
		clueView = (TextView)findViewById(R.id.clue);
		
		clueListView = (ListView) findViewById(R.id.cluelistview);
		if(clueListView != null)
		{
			clueView = new TextView(this.getApplicationContext());
		}
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry both extras. The ids are zero-based, which is why the
        // title adds one to each.
        int puzzleId = extras.getInt("puzzleId");
        int packId = extras.getInt("packId");
        
        crosswordView = (CrosswordView)findViewById(R.id.grid);
        puzzle = PuzzleLoader.getPuzzles(getApplicationContext(), packId).get(puzzleId);
        // initialize() runs before the compact clue adapter is attached to the list below.
        puzzle.initialize();
        if(clueListView != null)
        {
        	clueView = new TextView(this.getApplicationContext());
        	clueListView.setAdapter(puzzle.compactClueAdapter);
        	clueListView.setOnItemClickListener(this);
        	clueListView.setFocusable(false);
        	
        }

        crosswordView.setGridListener(this);        
        crosswordView.setPuzzleId(puzzleId);

        gameLayout = (LinearLayout) findViewById(R.id.layout);        
        
        // Sets the static hardware keyboard flags before the layout decides which keyboard to
        // show.
        detectHardwareKeyboard();            
      
        // A landscape screen starts with the small on-screen keyboard hidden.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	hideSmallKeyboard();
        }
        
        CrosswordLayout layout = (CrosswordLayout) findViewById(R.id.layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		layout.setCrosswordActivity(this);

        Resources r = getResources();
        
        String puzzle_title_short = (String)r.getText(R.string.puzzle_title_short); 
        String pack_title_short = (String)r.getText(R.string.pack_title_short); 
        // For example, packId 0 and puzzleId 4 give "<pack_title_short> 1: <puzzle_title_short>
        // 5".
        CharSequence titleCharSequence = pack_title_short + " " + (packId+1) + ": " + puzzle_title_short + " " + (puzzleId+1);
        setTitle(titleCharSequence);
        
		ImageButton prevClue = (ImageButton) findViewById(R.id.prev_clue);
		if (prevClue != null)
		{
			// This button moves to the previous clue, then redraws the grid.
			prevClue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					crosswordView.previousClue();
					crosswordView.postInvalidate();
				}
			});
		}

		ImageButton nextClue = (ImageButton) findViewById(R.id.next_clue);
		if (nextClue != null)
		{
			// This button moves to the next clue, then redraws the grid.
			nextClue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					crosswordView.nextClue();
					crosswordView.postInvalidate();
				}
			});
		}
		
	
    	// Tapping the clue text flips the cursor between across and down. updateSelection then
    	// recomputes the selected word before the redraw.
    	clueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				puzzle.cursor.across=!puzzle.cursor.across;
				crosswordView.updateSelection();
				crosswordView.postInvalidate();				
			}
		});

      
    }

    
    /**
     * Sets the static hardware keyboard flags from the system configuration. The hideKeyboard
     * preference marks the keyboard as both present and hidden. In the "bb" flavor a QWERTY
     * keyboard is never counted as present. The hidden flag is only updated when a keyboard is
     * present. The system configuration is returned in every case.
     */
    public static Configuration detectHardwareKeyboard()
    {    		
    	Configuration config = Resources.getSystem().getConfiguration();
			
		if (hideKeyboard == true)
		{			
			hardwareKeyboardPresent = true;
			hardwareKeyboardHidden = true;
			return config;
		}
		else
		{
			if (config.keyboard == Configuration.KEYBOARD_QWERTY)
				if (AppConfig.flavor.equals("bb")) {
					hardwareKeyboardPresent = false;
				}
				else
				{
					hardwareKeyboardPresent = true;
				}
			else
				hardwareKeyboardPresent = false;	
			
			if (hardwareKeyboardPresent)
				if(config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO)
					hardwareKeyboardHidden = true;
				else
					hardwareKeyboardHidden = false;
		}
		
		// Checked last, so forceSoftKeyboard overrides both branches above, including the
		// hideKeyboard case.
		if (forceSoftKeyboard) 
		{
			hardwareKeyboardPresent = false;
			hardwareKeyboardHidden = false;
		}
		
		return config;
    }
    
    public static TextView clueView;
    
    private static LinearLayout gameLayout;
	 
    private static final String TAG = CrosswordActivity.class.getSimpleName();
    
	public static ListView clueListView;
	
	public static boolean hardwareKeyboardPresent = false;
	public static boolean hardwareKeyboardHidden = false;
	/**
	 * Read by onResume to decide whether the small keyboard reappears in landscape; it is cleared
	 * there on a portrait resume.
	 */
	public static boolean keyboardWasVisibleOnPause = false;
	/**
	 * Guards showSoftKeyboard and hideSoftKeyboard so that neither repeats its system call.
	 */
	public boolean softKeyboardShown = false;
	
	protected static CrosswordView crosswordView;
	public static Puzzle puzzle;
	public static SmallKeyboard keyboardView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();	    
	    inflater.inflate(R.menu.main_activity_actions, menu);
	    
	    MenuItem item = menu.findItem(R.id.action_more);
	    // The extra item is shown only when PackListActivity allows it. Its title is the "new"
	    // label until the "more_new" preference is false; the preference defaults to true.
	    if (PackListActivity.showMoreMenu)
	    {
	    	item.setVisible(true);
	    	
	    	SharedPreferences sp_custom = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
	    	boolean more_new = sp_custom.getBoolean("more_new", true);
	    	
	    	String more = this.getResources().getString(R.string.actionbar_more);
	    	
	    	item.setTitle(more_new ? this.getResources().getString(R.string.actionbar_new) : more);
	    }
	    else
	    {
	    	item.setVisible(false);	    	
	    }
	    
	    return true;    
	}

	public void onClick(View view) {
		Intent intent = new Intent(this, ClueActivity.class);
        startActivity(intent);
	}
	
	// In landscape with the small keyboard showing, back does not leave the puzzle
	@Override
	public void onBackPressed() {
		// Uses the system configuration's orientation rather than this activity's resources.
		Configuration config = Resources.getSystem().getConfiguration();

		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// In landscape, while the small keyboard is showing, back resets the grid zoom
				// instead of finishing.
				if(keyboardView.getVisibility()!=View.GONE)
					crosswordView.resetZoom(null);
				else
					finish();
			}
		else
			finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// In the "bb" flavor, the item id is shifted up by one before it is compared with the menu
		// ids.
		if (AppConfig.flavor.equals("bb")) {
			id = id + 1;
		}
	    if (id == R.id.action_reveal)
	    {
	    	showRevealDialog();	    	
	        return true;
	    }
	    if (id == R.id.action_clear_puzzle)
	    {	    	
	    	showClearDialog(2);	    	
	        return true;
	    }
	    
	    if (id == R.id.action_check)
	    {
	    	// The message text and playState both come from the puzzle and are passed on to
	    	// showMessage.
	    	String string = puzzle.getStatusMessage(this.getApplicationContext(), R.string.puzzle_complete_message);
	    	showMessage(string, puzzle.playState);
	        return true;
	    }
	    
	    if (id == R.id.action_cluelist)
	    {
	    	Intent intent = new Intent();     	
	    	intent.setClass(this, ClueActivity.class);
	    	
	    	Bundle extras = getIntent().getExtras();
	        int puzzleId = extras.getInt("puzzleId");
	        int packId = extras.getInt("packId");          		        
	        intent.putExtra("packId", packId);              	    	
	        intent.putExtra("puzzleId", puzzleId);   	    	
			// Opens the clue list for the same pack and puzzle, using request code 1.
			startActivityForResult(intent, 1);
	    	
	        return true;
	    }
	    
        return super.onOptionsItemSelected(item);
        
	}
		
	private void showMessage(String string, int playState) 
	{									
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Any playState other than 4 also offers "Show Errors", which asks the grid to reveal
		// mistakes. State 4 gets only an OK button.
		if(playState != 4)
		{						
			builder.setMessage(string)
			.setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.cancel();					
				}
			})
			.setPositiveButton("Show Errors", new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
					crosswordView.revealMistakes();					
				}

			});							

		}
		else				
		{
			builder.setMessage(string)
			.setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int id) {
					dialog.cancel();					
				}
			});							

		}			
		AlertDialog alert = builder.create();			
		alert.show();

	}	
    
    @Override
	protected void onPause()
    {
        super.onPause();
        // Runs on every pause. A new database helper is opened for the save and closed right
        // after, then this puzzle's cached thumbnail bitmap is deleted.
        savePreferences();
        // save puzzle state
        PuzzleDatabase dbHelper =  new PuzzleDatabase(getApplicationContext());
   	 	dbHelper.saveAnswer(getApplicationContext(), puzzle);
   	 	dbHelper.close();   	 
   	 	ThumbnailLoader.deleteCachedBitmap(puzzle, this.getApplicationContext().getCacheDir());
    }
    
    private SmallKeyboard findSmallKeyboard() {
    	
    	// Hides the previously found keyboard first, so only the newly chosen layout can become
    	// visible.
    	if (keyboardView != null){
    		keyboardView.setVisibility(View.GONE);
    	}
    	// Any keyboardType other than "custom1" or "custom2" uses the gameAndKeys0 layout.
    	int id = R.id.gameAndKeys0;
      if (keyboardType.equals("custom1")) {
        id = R.id.gameAndKeys1;
      }
      if (keyboardType.equals("custom2")) {
        id = R.id.gameAndKeys2;
      }
      return (SmallKeyboard) findViewById(id);
    }

	@Override
	protected void onResume()
    {
		super.onResume();
		loadPreferences();
		
		// Selecting the current clue is skipped while the grid still reports initPending.
		if (CrosswordView.initPending == false) crosswordView.selectCurrentClue();
		
		applyStatusBarFlags();
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
						
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				if (hidePortraitActionBar)
				{
					actionBar.hide();
				}
				else
				{
					actionBar.show();	
				}			   
			}
		}
		else
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{			
				if (hideLandscapeActionBar)
				{
					actionBar.hide();
				}
				else
				{
					actionBar.show();
				}			
			}
		}
		
		keyboardView = findSmallKeyboard();
		if (keyboardView != null)
		{
			// Key presses from the small keyboard are routed to the grid view.
			keyboardView.keyHandler = crosswordView;
		}

        // True when the custom/system keyboard choice is unchanged since onCreate; otherwise the
        // else branch restarts the screen.
        if (isCustomKeyboard() == usesCustomKeyboard) {

			Log.d(TAG, "keyboardWasVisibleOnPause = " + keyboardWasVisibleOnPause);
            if (hideKeyboard)
            {
                keyboardView.setVisibility(View.GONE);
            }
			else {
				// Together with the inner test, this shows the small keyboard only when a custom
				// keyboard is selected. That happens in portrait always, and in landscape only if
				// it was visible at pause. With a system keyboard already shown, nothing changes.
				// With a system keyboard not yet shown, the small keyboard is hidden and the
				// system keyboard is shown, except in landscape when the keyboard was not visible
				// at pause.
				if (isCustomKeyboard() || softKeyboardShown) {
					if ((isCustomKeyboard() || !softKeyboardShown)) {
						if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
							keyboardView.setVisibility(View.VISIBLE);
						} else if (keyboardWasVisibleOnPause)
							keyboardView.setVisibility(View.VISIBLE);
					}
				} else {
					if (keyboardView != null) {
						keyboardView.setVisibility(View.GONE);
					}

					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !keyboardWasVisibleOnPause)
					{
						hideSoftKeyboard();
					}
					else
					{
						showSoftKeyboard();
					}

					crosswordView.requestLayout();
					if (gameLayout != null) {
						gameLayout.requestLayout();
					}
				}
			}
        }
        else
        {
            // keyboard type changed: restart the activity on the same puzzle
            Intent intent = new Intent(this, CrosswordActivity.class);
            // CLEAR_TOP removes this instance from the stack. The early return skips the redraw
            // below.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            Bundle extras = getIntent().getExtras();
            int puzzleId = extras.getInt("puzzleId");
            int packId = extras.getInt("packId");
            intent.putExtra("puzzleId", puzzleId);
            intent.putExtra("packId", packId);
            startActivity(intent);
            return;
        }
		
        crosswordView.postInvalidate();	
        puzzle.compactClueAdapter.notifyDataSetChanged();
		
		// Cleared only on a portrait resume, so a later landscape resume consults it only after a
		// landscape pause sets it.
		if(keyboardWasVisibleOnPause && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			keyboardWasVisibleOnPause = false;
		
    }
	
	@Override
	protected void onStop() {
		super.onStop();  
        savePreferences();
	}
   	
   	@Override
   	protected void onDestroy(){		   
   		
		// Hides the grid's zoom buttons before the activity is torn down.
		if(crosswordView != null  && crosswordView.zoomButtons != null && crosswordView.zoomButtons.isVisible())
			crosswordView.zoomButtons.setVisible(false);			
	   	
	   	super.onDestroy();
   	}
    
    /**
     * Pads the clue to three lines so the text view keeps a fixed height of three font lines
     * (bottom minus top metrics). For example, text that wraps to one line gets two "\n" appended.
     * Text of three or more lines gets no padding, because the loop bound 3 minus the line count
     * is then zero or less.
     */
    public static void setClueText(String text)
    {
    	Paint.FontMetrics metrics = clueView.getPaint().getFontMetrics();
    	int textHeight = (int) (metrics.bottom - metrics.top); 
            	
    	clueView.setText(text);
            	
    	String newlines = "";
    	if(clueView.getLineCount()!=3)
    	{
    		for(int i = 0; i<3-clueView.getLineCount(); i++)
    		{
    			newlines= newlines + "\n"; 
    		}
    	}
    	clueView.setText(text+newlines);            	
    	clueView.setHeight(3*textHeight);
    	clueView.invalidate();
    }

        
    /**
     * Acts only if the keyboard is not already gone. It re-lays out the keyboard, the grid and the
     * game layout so the grid can take the freed space.
     */
    public static void hideSmallKeyboard(){
		
    	if(keyboardView != null && keyboardView.getVisibility() != View.GONE)
		{	
	    	keyboardView.setVisibility(View.GONE);
	    	keyboardView.requestLayout();
	    	crosswordView.requestLayout();
	    	if (gameLayout != null)
	    		gameLayout.requestLayout();
		}
    }
    
    /**
     * Mirrors hideSmallKeyboard: it acts only when the keyboard is not already visible, and also
     * redraws the keyboard.
     */
    public static void showSmallKeyboard()
    {
    	if (keyboardView != null && keyboardView.getVisibility() != View.VISIBLE)
		{
			keyboardView.setVisibility(View.VISIBLE);
			keyboardView.postInvalidate();
			keyboardView.requestLayout();
			crosswordView.requestLayout();
			
			if (gameLayout != null)
			{
				gameLayout.requestLayout();
			}
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press goes to the grid view, and its return value decides whether the key was
		// handled.
		return crosswordView.onKeyDown(keyCode, event);
	}

	/**
	 * Clue number last picked from the list. Picking it again in the same direction adjusts the
	 * view for the keyboard instead of reselecting the clue.
	 */
	private String lastClueText = "";
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		TextView navView = (TextView) ((LinearLayout)view).findViewById(R.id.clueText);
		String clueString = navView.getText().toString();
		// List rows read like "12. clue text"; the number is the text before the first period, and
		// rows without a period are ignored.
		int index = clueString.indexOf(".");
		
		if (index != -1) {
			String num = navView.getText().subSequence(0, index).toString();
			boolean across = true;
			// With 10 across clues, positions 0 to 10 count as across and position 11 onward as
			// down.
			if (position > puzzle.acrossClues.length) {
				across = false;
			}
			ClueEntry currentClue = puzzle.getCurrentClue();	
			// This parses as (getDirectionIndex() == 0) == across, so it holds when the current
			// clue is in the tapped direction.
			if(num.equals(lastClueText) && currentClue.getDirectionIndex() == 0 == across) {
				
				if(keyboardView.getVisibility() == View.GONE || forceSoftKeyboard)
					crosswordView.adjustForKeyboard((MotionEvent) null);
			} else {
				lastClueText = num;
				crosswordView.selectClue(across, num);
				
				// -- add highlight to clicked item
				for (ClueEntry c : puzzle.clues) {
					if (c.number.equals(num)) {
						c.highlighted = true;
					} else {
						c.highlighted = false;
					}
				}
				
				crosswordView.centerOnSelection();
				puzzle.clueAdapter.notifyDataSetChanged();
				puzzle.compactClueAdapter.notifyDataSetChanged();
				clueListView.postInvalidate();
			}
			
		}		
	}

	/**
	 * Called by the grid when its selection changes. It does nothing without a visible clue list.
	 * It marks only the clue matching both direction and number, then scrolls the list to the
	 * index stored under a key such as "12ACROSS".
	 */
	@Override
	public void highlightClue(int clueNumber, String number, boolean across) {
		
		// -- highlight current clue - including the clue number
		if (clueListView != null && clueListView.getVisibility() != View.INVISIBLE) {
			
			for (ClueEntry c : puzzle.clues) {
				if (c.direction.equals("ACROSS") && across && c.number.equals(number)) {
					c.highlighted = true;
				} else if (c.direction.equals("DOWN") && !across && c.number.equals(number)) {
					c.highlighted = true;
				} else {
					c.highlighted = false;
				}
			}
			String key = across ? clueNumber + "ACROSS" : clueNumber + "DOWN";
			puzzle.clueAdapter.notifyDataSetChanged();
			puzzle.compactClueAdapter.notifyDataSetChanged();	
			
			clueListView.setSelection(puzzle.clueIndexByKey.get(key));		
			clueListView.postInvalidate();
		}
	}
			
	/**
	 * Does nothing unless this activity showed the system keyboard. Otherwise it hides the
	 * keyboard through the grid's window token.
	 */
	private void hideSoftKeyboard()
	{
		if(!softKeyboardShown)
		{
			return;
		}
	  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	  imm.hideSoftInputFromWindow(crosswordView.getWindowToken(), 0);
	  softKeyboardShown = false;
	}
		 
	public void showSoftKeyboard()
	{
		if(softKeyboardShown)
		{
			return;
		}
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // toggleSoftInput flips visibility, so the softKeyboardShown flag keeps a second call from
	    // hiding the keyboard again. ADJUST_RESIZE makes the window shrink to fit above it.
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    softKeyboardShown = true;
	}
	
	protected void goBack()
	{
		onBackPressed();
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	
}
