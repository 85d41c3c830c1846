/*
 * Defines the content URI for reaching puzzle records through a content provider.
 */
package com.fenvidex.crossword.puzzle;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PuzzleContract {
    /**
     * BaseColumns supplies the standard _ID and _COUNT column names.
     */
    public static final class PuzzleColumns implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.fenvidex.crossword.data.PuzzleProvider/puzzle");
    }
}
