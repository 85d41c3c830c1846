/*
 * Drives the pack list's menu into the help, tutorial and settings screens under Robolectric and
 * checks what each shows, where its buttons and page links lead, and how preferences change the
 * puzzle grid, the clue list and the window flags. Each preference is written to the default
 * shared preferences and committed before the screen that should honor it is built. The tutorial
 * test rewrites the shared application info's package name in place, so it restores the name in a
 * finally block for the tests that follow.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpAndSettingsTest extends AppTestBase {

    /** Starts the screen that a menu item of the pack list opens. */
    static <T extends Activity> ActivityController<T> fromPackListMenu(int item, Class<T> screen) {
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
        shadowOf(packs).clickMenuItem(item);
        Intent started = shadowOf(packs).getNextStartedActivity();
        // Failing here names the wrong target screen; building from a mismatched intent would only
        // fail later and less clearly.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        idle();
        return controller;
    }

    @Test
    public void helpShowsItsPageAndButtons() {
        ActivityController<HelpActivity> help = fromPackListMenu(R.id.action_help, HelpActivity.class);
        WebView page = help.get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        // The default package name has no "lite" in it, so the buy button stays hidden on the help
        // screen.
        assertEquals(View.GONE, help.get().findViewById(R.id.buyGames).getVisibility());
        help.get().findViewById(R.id.moreGames).performClick();
        assertEquals(AppConfig.websiteUri, shadowOf(help.get()).getNextStartedActivity().getData());

    }

    @Test
    public void onlyThePuzzleListOffersClearPack() {
        HelpActivity help = fromPackListMenu(R.id.action_help, HelpActivity.class).get();
        // A fresh RoboMenu lets the test inflate each activity's options menu directly and look
        // items up by id without clicking through a toolbar.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(help);
        help.onCreateOptionsMenu(menu);
        assertEquals(null, menu.findItem(R.id.action_clear_pack));
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class,
                new Intent().putExtra("packId", 0)).setup().get();
        menu = new org.robolectric.fakes.RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // The same menu item that the help screen never inflates is present and visible on the
        // puzzle list for pack 0.
        assertTrue(menu.findItem(R.id.action_clear_pack).isVisible());
    }

    @Test
    public void linksInThePagesOpenFeedbackTheWebsiteOrTheBrowser() {
        HelpActivity help = fromPackListMenu(R.id.action_help, HelpActivity.class).get();
        WebView page = help.findViewById(R.id.webview);
        // The page's client is taken from the WebView shadow, so each URL below goes through the
        // same routing the help page uses.
        LinkWebViewClient links = (LinkWebViewClient) shadowOf(page).getWebViewClient();

        // The about page is consumed, which returns true, and is turned into a chooser whose
        // wrapped intent has the message/rfc822 type, as an email would.
        assertTrue(links.shouldOverrideUrlLoading(page, "http://www.publisher.example/about.html"));
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The products page is sent to the configured website URI rather than to its own address.
        links.shouldOverrideUrlLoading(page, "http://www.publisher.example/products.html");
        assertEquals(AppConfig.websiteUri, shadowOf(help).getNextStartedActivity().getData());
        // Any other address is passed on unchanged as the data of the started intent.
        links.shouldOverrideUrlLoading(page, "https://example.org/other.html");
        assertEquals("https://example.org/other.html", shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void tutorialShowsItsPageAndTheBuyButtonOnlyInLiteBuilds() {
        // A lite build: its package name holds "lite".
        android.content.pm.ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The lite check keys on the package name, so changing this field alone switches the build
        // flavor for the screens opened below.
        app.packageName = "com.fenvidex.crossword.lite";
        try {
            TutorialActivity tutorial = fromPackListMenu(R.id.action_tutorial, TutorialActivity.class).get();
            assertEquals("file:///android_asset/tutorial.html", shadowOf((WebView) tutorial.findViewById(R.id.webview)).getLastLoadedUrl());
            tutorial.findViewById(R.id.buyGames).performClick();
            assertEquals(AppConfig.fullMarketUri, shadowOf(tutorial).getNextStartedActivity().getData());
        } finally {
            // Restoring the name and rerunning initFlavor puts AppConfig back to the full build;
            // skipping this would leave later tests running as lite.
            app.packageName = "com.fenvidex.crossword";
            AppConfig.initFlavor(app);
        }
    }

    @Test
    public void settingsHoldEveryKeyAndTakeEffectOnTheGrid() {
        ActivityController<SettingsActivity> settingsScreen = fromPackListMenu(R.id.action_settings, SettingsActivity.class);
        SettingsActivity settings = settingsScreen.get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Each key is passed as the assertion message, so a failure names the preference the
        // settings screen lacks.
        for (String key : new String[] {"pref_keyboard", "pref_stationarydelete", "pref_stationaryspace", "pref_jumpToNextClue",
                "pref_jumpfilledcells", "pref_hints", "pref_dimmedlandscapeclues", "pref_hidekeyboard", "pref_forcesoftkeyboard",
                "pref_showstatusbar", "pref_hideportraitactionbar", "pref_hidelandscapeactionbar"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        ((CheckBoxPreference) fragment.findPreference("pref_hideportraitactionbar")).setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("pref_showstatusbar")).setChecked(true);
        // The pause and resume let the settings screen pick up the status-bar change; the next
        // assertion shows FLAG_FULLSCREEN cleared afterwards.
        settingsScreen.pause().resume();
        assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyboard choice is committed straight to storage so it is on disk before the grid
        // below reads it.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("pref_keyboard", "custom2").commit();

        CrosswordActivity grid = openPuzzle(0, 0).get();
        // With "custom2" chosen, the grid's static keyboard view is the one whose id is
        // gameAndKeys2.
        assertEquals(R.id.gameAndKeys2, CrosswordActivity.keyboardView.getId());
        assertEquals(View.VISIBLE, CrosswordActivity.keyboardView.getVisibility());
        // Robolectric's default portrait orientation makes the hide-portrait-action-bar setting
        // apply to the grid, and the status-bar setting keeps its window out of fullscreen.
        assertFalse(grid.getSupportActionBar().isShowing());
        assertEquals(0, grid.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void hideKeyboardHidesTheGridKeyboard() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_hidekeyboard", true).commit();
        openPuzzle(0, 0);
        // With the setting on, the grid's keyboard is built but not shown.
        assertEquals(View.GONE, CrosswordActivity.keyboardView.getVisibility());
    }

    @Test
    public void hintsMarkWrongLettersAsTheyAreTyped() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_hints", true).commit();
        openPuzzle(0, 0);
        // C matches the first answer letter and X does not, so the second cell of the top row
        // takes the error color while the first stays normal.
        type("CX");
        CrosswordView view = CrosswordActivity.crosswordView;
        assertEquals(CrosswordActivityTest.color(R.color.clueInputErrorCell),
                CrosswordActivityTest.pixelAtCell(view, draw(view), 1, 0));
    }

    @Test
    @Config(qualifiers = "keysexposed-qwerty")
    public void forceSoftKeyboardShowsTheOnScreenKeyboardBesideAHardwareOne() {
        // The qualifier gives the device an exposed hardware QWERTY keyboard, the case in which
        // the on-screen keyboard is normally left out.
        ActivityController<CrosswordActivity> grid = openPuzzle(0, 0);
        shadowOf(grid.get()).clickMenuItem(R.id.action_cluelist);
        Intent clues = shadowOf(grid.get()).getNextStartedActivity();
        Robolectric.buildActivity(ClueActivity.class, clues).setup();
        // ClueActivity.keyboard is static, so it always refers to the clue screen built most
        // recently.
        assertEquals(View.GONE, ClueActivity.keyboard.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_forcesoftkeyboard", true).commit();
        // The same clue-list intent is reused so that only the preference differs between the two
        // clue screens.
        Robolectric.buildActivity(ClueActivity.class, clues).setup();
        assertEquals(View.VISIBLE, ClueActivity.keyboard.getVisibility());
    }

    @Test
    public void eachGridAsksForTheSystemKeyboardAgain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_keyboard", "system").commit();
        ActivityController<CrosswordActivity> grid = openPuzzle(0, 0);
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                grid.get().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Hiding the soft input and destroying the grid tests that the next grid asks for the
        // keyboard again rather than inheriting the hidden state.
        keyboard.hideSoftInputFromWindow(null, 0);
        grid.pause().stop().destroy();
        openPuzzle(0, 1);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void statusBarFlagsFollowTheSetting() {
        PackListActivity packs = Robolectric.buildActivity(PackListActivity.class).setup().get();
        int flags = packs.getWindow().getAttributes().flags;
        // Without the status-bar setting the pack list starts in fullscreen.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The static field is set directly and applyStatusBarFlags is called by hand, so no
        // preference write or restart is needed to switch the flags.
        BaseActivity.showStatusBar = true;
        packs.applyStatusBarFlags();
        flags = packs.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing FLAG_FULLSCREEN alone is not what the test expects; FLAG_FORCE_NOT_FULLSCREEN
        // must also be set.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
    }
}
