/*
 * Adapts a list of ClueEntry rows into clue_and_input views. Heading rows, which have an empty
 * answer, show bold text on the title colour; clue rows show "number. text" with a ClueInput
 * editor below when input is enabled. On each draw the row that matches selectedClue is marked
 * highlighted and its ClueInput is bound to activity, so selectedClue must be set before input is
 * turned on. When input is suppressed and showCompleted is set, clues whose letters are all filled
 * get the completed text colour.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ClueAdapter extends ArrayAdapter<ClueEntry> {

	public static boolean showCompleted = false;
	
    public ClueActivity activity = null;
    public ClueEntry selectedClue = null;
    public boolean suppressInput = false;
    public boolean showErrors = false;

    private ArrayList<ClueEntry> clues;

    public ClueAdapter(Context context, int textViewResourceId, ArrayList<ClueEntry> clues) {
        super(context, textViewResourceId, clues);
        this.clues = clues;
        // Input starts off, so early draws neither read selectedClue nor show any ClueInput until
        // a caller clears suppressInput.
        suppressInput = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused as is; the steps below reset its input visibility, colours and
        // typeface on every call.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.clue_and_input, null);
        }

        ClueEntry o = clues.get(position);
        if (o != null) {
            ClueInput ci = (ClueInput)v.findViewById(R.id.input);
            
            ci.forceErrorCheck = showErrors;
            // Headings have no answer, so they never get an editor, even when input is on.
            if( !suppressInput && !o.answer.equals("") ) {
            	if( selectedClue.number.equals(o.number)
            			&& selectedClue.direction.equals(o.direction) ) {
            		// highlighted is set as a side effect of drawing, matching on number and direction,
            		// and getCursorOffset depends on it.
            		o.highlighted = true;
            		ci.bind(o, activity, true);
            	} else {
            		o.highlighted = false;
            		ci.bind(o, activity, false);
            	}
            	ci.startX = o.startX;
            	ci.startY = o.startY;
            	ci.setVisibility(View.VISIBLE);
            	ci.invalidate();
            } else {
                ci.setVisibility(View.GONE);
            }
            
            TextView tt = (TextView) v.findViewById(R.id.clueText);
            if( o.answer.equals("") ) {
                tt.setText(o.text);
                tt.setTypeface(Typeface.DEFAULT_BOLD);
                tt.setBackgroundColor(CrosswordView.resources.getColor(R.color.clueListTitle));
            } else {
                tt.setText(o.number+". "+o.text);
                tt.setBackgroundColor(0);
                tt.setTypeface(Typeface.DEFAULT);
                tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }

            v.setBackgroundColor(CrosswordView.resources.getColor(R.color.customBackground));
            tt.setTextColor(CrosswordView.resources.getColor(R.color.clueListLandscapeUnhighlighted));
            if( o.highlighted ) {
                tt.setTextColor(CrosswordView.resources.getColor(R.color.clueListLandscapeHighlighted));
                v.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.clueListLandscapeHighlightedBg));
            } else if( showCompleted && suppressInput ) {
                String letters = new String(o.getLetters());
                if( letters.indexOf('.')==-1 && letters.indexOf(' ')==-1 ) {
                    tt.setTextColor(CrosswordView.resources.getColor(R.color.clueListLandscapeCompleted));
                }
            }
        }
        return v;
    }
}
