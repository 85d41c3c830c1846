/*
 * Exercises the crossword's share, feedback, newsletter, more-apps and rating prompts under
 * Robolectric, checking the intents each one starts and the flags it leaves in the "apprater"
 * preferences. Most tests drive a real activity, click a menu item or dialog button, then read the
 * newest AlertDialog or the next started activity. The rating tests seed "puzzleSolvedCount" and
 * then solve pack 1, puzzle 1 through solveAndConfirm. Each solve there adds one to that count,
 * and the rating prompt depends on the count reaching 3 and on the rated, fed-back and don't-show
 * flags.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

// Pack 1, puzzle 1:  C R A S H / O . F . O / A C T O R / S . E . S / T H R E E
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingAndPromptsTest extends AppTestBase {

    /**
     * Preferences file where the prompts keep their counters and flags; tests write it with
     * commit() so the value is stored before the activity reads it.
     */
    static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Newest dialog shown in this test, or null if none has been; the tests compare it by identity
     * to tell whether a new dialog appeared.
     */
    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Asserts that the app wrapped its intent in a chooser and unwraps the intent the user would
     * pick a target for.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Types the last letter of the puzzle and confirms the completion message. */
    static ActivityController<CrosswordActivity> solveAndConfirm() {
        ActivityController<CrosswordActivity> activity = openPuzzle(0, 0);
        // Matches the solution in the comment above except for the bottom-right cell, so typing E
        // at column 4, row 4 completes the grid and brings up the completion dialog.
        CrosswordActivity.puzzle.restoreGrid("CRASHO.F.OACTORS.E.STHRE.");
        CrosswordActivity.puzzle.cursor.setPosition(4, 4);
        type("E");
        CrosswordActivityTest.click(latest(), DialogInterface.BUTTON_NEGATIVE);
        return activity;
    }

    @Test
    public void shareOffersTheCurrentClueTheGameAndFeedback() {
        CrosswordActivity activity = openPuzzle(0, 0).get();
        // Fills the first letter of 1 across, so the shared clue's pattern shows it as [C----].
        type("C");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share dialog's items are, in order: the current clue, the standard share text, and
        // feedback by mail.
        shadowOf(latest()).clickOnItem(0);
        String clue = chosen(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Stuck on this clue:\nCollide noisily:\n[C----]\n(Wordcraft pack 1,puzzle 1,1 across) \n"
                + AppConfig.fullStoreText, clue);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        shadowOf(latest()).clickOnItem(1);
        assertEquals(activity.getString(R.string.share_text_std) + AppConfig.fullStoreText,
                chosen(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        shadowOf(latest()).clickOnItem(2);
        assertEquals("message/rfc822", chosen(shadowOf(activity).getNextStartedActivity()).getType());
    }

    @Test
    public void feedbackMailNamesTheDeviceAppLastPuzzleAndTokenTail() throws Exception {
        // Pack id 2 and puzzle id 0 are stored zero-based and show in the subject as puz(3/1); the
        // sync key and PIN set the token whose last four characters end the subject.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(BaseActivity.lastPackIdPrefKey, 2).putInt(BaseActivity.lastPuzzleIdPrefKey, 0)
                .putString("pref_syncKey", "key").putString("pref_syncPin", "1234").commit();
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
        shadowOf(packs).clickMenuItem(R.id.action_feedback);
        Intent mail = chosen(shadowOf(packs).getNextStartedActivity());
        String token = BackupManager.createSecureToken("key", "1234");
        assertEquals("Crossword feedback (" + Build.MODEL + " " + Build.DEVICE + " " + Build.MANUFACTURER
                + ") crossword 1.0 gm puz(3/1) " + token.substring(token.length() - 4), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("info@wordcraft.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void newsletterItemOpensTheNewsletterPage() {
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
        shadowOf(packs).clickMenuItem(R.id.action_newsletter);
        assertEquals(packs.getString(R.string.newsletter_url), shadowOf(packs).getNextStartedActivity().getDataString());
        assertTrue(rater().getBoolean("newsLetterShown", false));
    }

    @Test
    public void moreAppsShowsTheStoredPromo() throws Exception {
        // The promo text, and the image file written below, are put in place before the activity
        // is created so that its menu finds them.
        RuntimeEnvironment.getApplication().getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).edit()
                .putString("title", "Word Search").putString("desc", "Find the hidden words")
                .putString("target", "market://details?id=example.wordsearch").commit();
        Bitmap downloaded = Bitmap.createBitmap(64, 20, Bitmap.Config.ARGB_8888);
        downloaded.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication()
                .getDir(PackListActivity.imageDirName, Context.MODE_PRIVATE), PackListActivity.promoFileName))) {
            downloaded.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(packs);
        // Builds the menu by hand so its items and titles can be read before and after a visit.
        packs.onCreateOptionsMenu(menu);
        MenuItem more = menu.findItem(R.id.action_more);
        assertTrue(more.isVisible());
        assertEquals(packs.getString(R.string.actionbar_new), more.getTitle());

        packs.onOptionsItemSelected(more);
        AlertDialog promo = latest();
        assertEquals("Word Search", ((TextView) promo.findViewById(R.id.more_apps_title)).getText().toString());
        assertEquals("Find the hidden words", ((TextView) promo.findViewById(R.id.more_apps_desc)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) promo.findViewById(R.id.more_apps_promo_image)).getDrawable()).getBitmap();
        // The 64-pixel-wide red image is shown 320 wide, five times its size; if the 20-pixel
        // height scales the same way to 100, (160, 50) is the centre.
        assertEquals(320, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(160, 50));
        Button download = promo.findViewById(R.id.featured_app_button);
        assertEquals("Download Word Search", download.getText().toString());
        download.performClick();
        assertEquals("market://details?id=example.wordsearch", shadowOf(packs).getNextStartedActivity().getDataString());
        // Rebuilding the menu after the download click shows that the title switches from "new" to
        // "more" once the promo has been visited.
        packs.onCreateOptionsMenu(menu);
        assertEquals(packs.getString(R.string.actionbar_more), more.getTitle());
    }

    @Test
    public void theThirdSolvedPuzzleAsksForARating() {
        // A count of 2 means this solve is the third, which is when the rating prompt appears.
        rater().edit().putInt("puzzleSolvedCount", 2).commit();
        CrosswordActivity activity = solveAndConfirm().get();
        assertEquals(3, rater().getInt("puzzleSolvedCount", 0));
        assertEquals(activity.getString(R.string.enjoyingTheApp), message(latest()));
        // The positive answer to "enjoying" leads to the rate request; its positive answer opens
        // the store and sets ratingVisited.
        CrosswordActivityTest.click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.pleaseRate), message(latest()));
        CrosswordActivityTest.click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(AppConfig.fullMarketUri, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(rater().getBoolean("ratingVisited", false));
    }

    @Test
    public void notEnjoyingTheAppAsksForFeedback() {
        rater().edit().putInt("puzzleSolvedCount", 2).commit();
        // The prompt keeps its answers over a rotation.
        CrosswordActivity activity = solveAndConfirm().recreate().get();
        idle();
        assertTrue(latest().isShowing());
        CrosswordActivityTest.click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.provideFeedback), message(latest()));
        CrosswordActivityTest.click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("message/rfc822", chosen(shadowOf(activity).getNextStartedActivity()).getType());
        assertTrue(rater().getBoolean("fedBackToUs", false));
    }

    @Test
    public void noRatingPromptBeforeTheThirdPuzzleOrOnceRated() {
        // The first solve on fresh preferences gives a count of 1 and only the completion dialog.
        solveAndConfirm();
        AlertDialog completion = latest();
        assertEquals(1, rater().getInt("puzzleSolvedCount", 0));
        rater().edit().putInt("puzzleSolvedCount", 5).putBoolean("ratingVisited", true).commit();
        solveAndConfirm();
        assertEquals(6, rater().getInt("puzzleSolvedCount", 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.puzzle_complete_message), message(latest()));
        // A new completion dialog was shown and no rating prompt followed, since ratingVisited
        // blocks it even at six solves.
        assertFalse(latest() == completion);
        // dontshowagain alone also blocks the prompt, with ratingVisited cleared.
        rater().edit().putBoolean("ratingVisited", false).putBoolean("dontshowagain", true).commit();
        solveAndConfirm();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.puzzle_complete_message), message(latest()));
    }

    @Test
    public void newsletterPromptComesOnceAfterRatingOrFeedback() {
        rater().edit().putInt("puzzleSolvedCount", 3).commit();
        ActivityController<PackListActivity> packs = Robolectric.buildActivity(PackListActivity.class).setup();
        // Three solves without any rating or feedback given are not enough to bring up the
        // newsletter prompt.
        assertEquals(null, latest());

        rater().edit().putBoolean("fedBackToUs", true).commit();
        // The prompt is checked on resume, so pausing and resuming makes the activity look at the
        // new fedBackToUs flag.
        packs.pause().resume();
        AlertDialog prompt = latest();
        assertEquals("Would you like to receive our puzzle newsletter?", message(prompt));
        CrosswordActivityTest.click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(packs.get().getString(R.string.newsletter_url), shadowOf(packs.get()).getNextStartedActivity().getDataString());

        packs.pause().resume();
        // After the prompt has been answered once, a later resume shows no new dialog.
        assertSame(prompt, latest());
    }

    @Test
    public void theWelcomeMessageShowsOnTheFirstGridOnly() {
        ActivityController<CrosswordActivity> grid = openPuzzle(0, 0);
        // The welcome message appears when the grid view is drawn, not when the activity is
        // created.
        draw(CrosswordActivity.crosswordView);
        AlertDialog welcome = latest();
        assertEquals(grid.get().getString(R.string.first_ever_welcome_message), message(welcome));
        grid.pause().stop().destroy();

        openPuzzle(0, 1);
        draw(CrosswordActivity.crosswordView);
        // Another puzzle opened after the first grid is destroyed shows no welcome.
        assertSame(welcome, latest());
    }
}
