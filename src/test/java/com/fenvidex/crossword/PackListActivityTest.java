/*
 * Checks that the launcher's pack list has one row per pack and that each row's not-started,
 * started and completed counts combine the bundled pack data with progress saved before the
 * activity starts.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PackListActivityTest extends AppTestBase {

    /**
     * Renders one adapter row and joins its four text views as "name
     * notStarted/started/completed", so a whole row can be compared as one string.
     */
    static String row(ListView list, int position) {
        android.view.View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(R.id.pack_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.not_started_count)).getText() + "/"
                + ((TextView) v.findViewById(R.id.started_count)).getText() + "/"
                + ((TextView) v.findViewById(R.id.completed_count)).getText();
    }

    @Test
    public void launcherListsEveryPackWithCountsFromDataAndSavedProgress() {
        // A started grid saved for the first puzzle of pack 2 before the app starts.
        play(1, 0, "S........................");
        // Dropping the loaded puzzles means the pack list must rebuild its counts from the pack
        // data and the saved grid, not from objects play has already touched.
        PuzzleLoader.puzzlesById.clear();

        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.packlist);

        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Pack 1 10/0/0", row(list, 0));
        // Pack 2 holds three puzzles, and the saved grid with one letter turns one of them into a
        // started puzzle: 2/1/0.
        assertEquals("Pack 2 2/1/0", row(list, 1));
        assertEquals("Pack 15 3/0/0", row(list, 14));
    }
}
