/*
 * Holds the fields shared by every puzzle and turns cell counts into the progress text shown to
 * the player.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;

abstract public class PuzzleBase {
	public int id;
	public String name;
	public int type;
	public String category;
	public String desc;
	public int cursorX;
	public int cursorY;
	public long createdTime;
	public long keepTime;

	protected String localName = "";
	protected String localDesc = "";
	protected String localCategory = "";

	public String startText = "";
	public String endText = "";
	public int plays = 0;
	public int score = 0;
	public int hintCount = 0;
	public int bestScore = -1;
	public int bestTime  = -1;

	/**
	 * Other code treats 3 as started and 4 as completed.
	 */
	public int playState = 0;
	
	@Override
	public String toString() {
		String result;

		result =" id = "+id;
		result+=" name = "+name;
		result+=" type = "+type;
		result+=" category = "+category;
		result+=" desc = "+desc;
		result+=" playState = "+playState;
		result+=" createdTime = "+createdTime;
		result+=" keepTime = "+keepTime;
		result+=" startText = "+startText;
		result+=" endText = "+endText;
		result+=" plays = "+plays;
		return result;
	}

	/**
	 * Builds a progress phrase from the complete and total cell counts, then, unless the puzzle is
	 * completed, a line about wrong entries. Checks run in order, so with 10 cells and 9 complete
	 * the one-left text wins over the over-half one.
	 */
	public String getStatusMessage(Context context, int cellCount, int completeCount, int wrongCount, int wrongLetters) {
		String s = "";

		Resources res = context.getResources();

		if (completeCount == 0) {
			s += res.getString(R.string.none_complete);
		} else if (completeCount == cellCount-1) {
			s += res.getString(R.string.one_left);
		} else if (completeCount == 1) {
			s += res.getString(R.string.one_complete);
		} else if (cellCount / completeCount < 2) {
			// Integer division: with 10 cells, 6 complete gives 10 / 6 = 1, over half; 5 complete
			// gives 2, so exactly half uses the under-half text.
			s += res.getString(R.string.over_half_complete1)+" "+completeCount+" "+res.getString(R.string.over_half_complete2)+" "+(cellCount -completeCount)+" "+res.getString(R.string.over_half_complete3);
		} else {
			s += res.getString(R.string.you_have)+" "+completeCount+" "+res.getString(R.string.under_half_complete2)+" "+(cellCount -completeCount)+" "+res.getString(R.string.under_half_complete3);
		}
		s += " ";

		// Play state 4 is a completed puzzle
		if (playState != 4) {
			if (completeCount > 0 && wrongCount == 0) {
				s += "\n"+res.getString(R.string.none_wrong);
			} else if (wrongCount== 1) {
				s += "\n"+res.getString(R.string.one_wrong);
			} else	if (completeCount != 0) {
				s += "\n"+wrongCount+" "+res.getString(R.string.are_wrong);
				if (wrongLetters == 1) {
					s += " "+res.getString(R.string.one_letter_is_wrong);
				} else {
					s += " "+wrongLetters+" "+res.getString(R.string.letters_are_wrong);
				}
			}
		}

		return s;
	}

}
