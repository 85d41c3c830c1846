/*
 * Exercises the puzzle list of one pack and the pack list's counts as puzzles are played,
 * revealed, locked or cleared. Rows are rendered through the list adapter, and thumbnails are
 * awaited because the image view gets its drawable only after the row is built. Thumbnails are
 * cached as PNG files named by the hash of a puzzle's answers, which must differ for every puzzle
 * and are rewritten after play. Lite-flavor tests switch AppConfig with initFlavor and switch it
 * back in a finally block.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleListActivityTest extends AppTestBase {

    /**
     * Builds the puzzle list for a pack id passed the same way the app passes it, under the
     * "packId" extra.
     */
    static ActivityController<PuzzleListActivity> puzzleList(int packId) {
        ActivityController<PuzzleListActivity> list = Robolectric.buildActivity(PuzzleListActivity.class,
                new Intent().putExtra("packId", packId)).setup();
        idle();
        return list;
    }

    static View row(PuzzleListActivity activity, int position) {
        ListView list = activity.getPuzzleListView();
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Polls until the row's grid image has a drawable, since it may still be empty when the row is
     * returned.
     */
    static Bitmap thumbnail(View row) {
        ImageView grid = row.findViewById(R.id.grid);
        waitFor(() -> grid.getDrawable() != null);
        return ((BitmapDrawable) grid.getDrawable()).getBitmap();
    }

    /**
     * Reports the resource id the status image was created from, so tests can compare icons by
     * resource.
     */
    static int statusIcon(View row) {
        ImageView status = row.findViewById(R.id.status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /**
     * Copies the application info before renaming it, so the application's own info keeps the
     * full-build package name.
     */
    static ApplicationInfo lite() {
        ApplicationInfo info = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
        info.packageName = "com.fenvidex.crossword.lite";
        return info;
    }

    @Test
    public void packCountsFollowPlay() {
        ActivityController<PackListActivity> packs = Robolectric.buildActivity(PackListActivity.class).setup();
        ActivityController<CrosswordActivity> grid = openPuzzle(0, 0);
        type("CRASH");
        // Finishing each grid lets its progress be saved before the next one opens.
        grid.pause().stop().destroy();
        grid = openPuzzle(0, 1);
        CrosswordActivity.puzzle.revealAll();
        grid.pause().stop().destroy();

        packs.pause().resume();
        // After the pause and resume refresh the counts, one typed answer makes one puzzle started
        // and one reveal makes one completed: 8/1/1 of ten.
        assertEquals("Pack 1 8/1/1", PackListActivityTest.row(packs.get().findViewById(R.id.packlist), 0));
    }

    @Test
    public void puzzleListShowsNamesStatusIconsAndCachedThumbnails() {
        // Revealing the loaded puzzle object before the list opens makes the second row show the
        // completed icon.
        Puzzle solved = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 0).get(1);
        solved.revealAll();
        PuzzleListActivity activity = puzzleList(0).get();
        assertEquals(10, activity.getPuzzleListView().getAdapter().getCount());

        View first = row(activity, 0);
        assertEquals("Puzzle 1", ((android.widget.TextView) first.findViewById(R.id.puzzleName)).getText());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notstarted),
                first.findViewById(R.id.status).getContentDescription());
        Bitmap blank = thumbnail(first);
        // An unplayed grid draws white and black at the two points sampled here; later thumbnails
        // are compared with this bitmap.
        assertEquals(0xffffffff, blank.getPixel(30, 30));
        assertEquals(0xff000000, blank.getPixel(90, 90));
        Puzzle puzzle = PuzzleLoader.getPuzzles(activity, 0).get(0);
        // Rendering the first row also writes its thumbnail to the cache directory as the answers'
        // hash with ".png".
        assertTrue(new File(activity.getCacheDir(), puzzle.allAnswers.hashCode() + ".png").exists());

        View second = row(activity, 1);
        assertEquals(R.drawable.completed_icon, statusIcon(second));
        assertFalse(thumbnail(second).sameAs(blank));

        // Thumbnails are cached under the hash of the answers, so no two puzzles may share them.
        java.util.Set<Integer> cacheKeys = new java.util.HashSet<>();
        int puzzles = 0;
        // Every puzzle in every pack adds its hash; equal sizes of the count and the set mean no
        // two puzzles would share a cached thumbnail.
        for (int packId = 0; packId < AppConfig.packCount; packId++) {
            PuzzleLoader.getPuzzleNames(activity, packId);
            for (Puzzle each : PuzzleLoader.getPuzzles(activity, packId)) {
                cacheKeys.add(each.allAnswers.hashCode());
                puzzles++;
            }
        }
        assertEquals(puzzles, cacheKeys.size());
        // An unplayed puzzle in another pack renders the same blank image, so the thumbnail
        // depends on the grid's letters rather than its answers alone.
        assertTrue(thumbnail(row(puzzleList(4).get(), 1)).sameAs(blank));
    }

    @Test
    public void aThumbnailIsRenderedAgainAfterPlayChangesIt() {
        PuzzleListActivity activity = puzzleList(0).get();
        Puzzle puzzle = PuzzleLoader.getPuzzles(activity, 0).get(0);
        File cached = new File(activity.getCacheDir(), puzzle.allAnswers.hashCode() + ".png");
        Bitmap before = thumbnail(row(activity, 0));
        long written = cached.length();

        // Clicking the first row starts the grid screen; it is built from that intent so the
        // opened puzzle is the one the list chose.
        activity.getPuzzleListView().performItemClick(null, 0, 0);
        ActivityController<CrosswordActivity> grid = Robolectric.buildActivity(CrosswordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        type("CRASH");
        grid.pause();
        // Pausing the grid after a change removes the stale cached thumbnail, forcing the list to
        // render a new one.
        assertFalse(cached.exists());

        Bitmap after = thumbnail(row(activity, 0));
        assertFalse(after.sameAs(before));
        // A different file length shows the thumbnail was written again after being rendered from
        // the new letters.
        assertNotEquals(written, cached.length());
        // Opening the puzzle also stored its id, 0 here, under the last-puzzle preference.
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt(BaseActivity.lastPuzzleIdPrefKey, -1));
    }

    @Test
    public void statsCountTheWholePackOrOnlyItsFreePuzzles() {
        Puzzle started = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 0).get(0);
        // One letter on the first puzzle makes it started without completing it.
        started.restoreGrid("C........................");
        // Passing true counts all ten puzzles: 9 not started, 1 started, none completed and 0 in
        // the fourth slot.
        assertArrayEquals(new Integer[] {9, 1, 0, 0}, PuzzleLoader.getPuzzleStats(RuntimeEnvironment.getApplication(), true, 0));
        // Passing false gives 7/1/0 with 2 in the fourth slot, out of the same ten puzzles.
        assertArrayEquals(new Integer[] {7, 1, 0, 2}, PuzzleLoader.getPuzzleStats(RuntimeEnvironment.getApplication(), false, 0));
    }

    @Test
    public void liteBuildsLockPuzzlesPastTheFreeCount() {
        ApplicationInfo full = RuntimeEnvironment.getApplication().getApplicationInfo();
        // In the full build a pack opens even with a null second argument.
        assertTrue(PuzzleListActivity.canOpenPack(full, null));
        AppConfig.initFlavor(lite());
        try {
            // Once the lite flavor is set, only Boolean.TRUE as the second argument lets a pack
            // open; null and FALSE both refuse.
            assertFalse(PuzzleListActivity.canOpenPack(full, null));
            assertFalse(PuzzleListActivity.canOpenPack(full, Boolean.FALSE));
            assertTrue(PuzzleListActivity.canOpenPack(full, Boolean.TRUE));

            PuzzleListActivity activity = puzzleList(1).get();
            // In the lite build pack index 1 offers two free puzzles, so row index 2 is the first
            // locked one.
            assertEquals(2, activity.puzzleAdapter.freeCount);
            assertEquals(R.drawable.locked_icon, statusIcon(row(activity, 2)));
            activity.getPuzzleListView().performItemClick(null, 2, 2);
            // Clicking a locked row starts no activity; it shows a dialog whose positive button
            // leads to the full version's market URI.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
            CrosswordActivityTest.click(locked, DialogInterface.BUTTON_POSITIVE);
            assertEquals(AppConfig.fullMarketUri, shadowOf(activity).getNextStartedActivity().getData());
        } finally {
            // Restoring the full flavor keeps later tests from running as lite.
            AppConfig.initFlavor(full);
        }
    }

    @Test
    public void clearPackConfirmsThenClearsItsAnswers() {
        // A one-letter grid saved for the first puzzle of pack index 2 gives the clear something
        // to undo.
        play(2, 0, "C........................");
        PuzzleListActivity activity = puzzleList(2).get();

        shadowOf(activity).clickMenuItem(R.id.action_clear_pack);
        CrosswordActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming starts a progress dialog and a toast; waitFor then polls until that dialog is
        // dismissed, which marks the clear as done.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(activity.getString(R.string.toast_clear_pack), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After clearing, all three puzzles of the pack count as not started again.
        assertEquals(Integer.valueOf(3), PuzzleLoader.getPuzzleStats(activity, true, 2)[0]);
        assertFalse(R.drawable.completed_icon == statusIcon(row(activity, 0)));
        assertEquals(activity.getString(R.string.notstarted), row(activity, 0).findViewById(R.id.status).getContentDescription());
    }

    @Test
    public void clearAllConfirmsThenClearsEveryPack() {
        ActivityController<PackListActivity> packs = Robolectric.buildActivity(PackListActivity.class).setup();
        for (int packId : new int[] {0, 14}) {
            Puzzle solved = PuzzleLoader.getPuzzles(packs.get(), packId).get(0);
            solved.revealAll();
            // Saving through PuzzleDatabase stores the solved grids so the refreshed counts can
            // see them.
            new PuzzleDatabase(packs.get()).saveAnswer(packs.get(), solved);
        }
        packs.pause().resume();
        ListView list = packs.get().findViewById(R.id.packlist);
        // Pack 15's first puzzle is now completed: 2/0/1.
        assertEquals("Pack 15 2/0/1", PackListActivityTest.row(list, 14));

        shadowOf(packs.get()).clickMenuItem(R.id.action_clear_all);
        CrosswordActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(packs.get().getString(R.string.toast_clear_all), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The same list view is read again after the clear, so its adapter must have been
        // refreshed with the cleared counts.
        assertEquals("Pack 1 10/0/0", PackListActivityTest.row(list, 0));
        assertEquals("Pack 15 3/0/0", PackListActivityTest.row(list, 14));
    }
}
