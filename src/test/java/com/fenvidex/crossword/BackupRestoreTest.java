/*
 * Drives backup and restore end to end against a local BackupServer, through the pack list's menu
 * dialogs. Each test starts the server, points the app at it with a system property and opens the
 * pack list; the After hook stops the server and clears the property. Results are read from the
 * latest toast or dialog and from the pack rows' counts, with waitFor covering the network round
 * trips.
 */
package com.fenvidex.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.BackupServer;

public class BackupRestoreTest extends AppTestBase {

    BackupServer server;
    ActivityController<PackListActivity> packs;

    @Before
    public void startServer() throws Exception {
        server = new BackupServer(0);
        // The app takes its server address from this property, which is how later tests point it
        // at a silent port or a closed one.
        System.setProperty("crossword.backupServer", server.url());
        ShadowToast.reset();
        packs = Robolectric.buildActivity(PackListActivity.class).setup();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("crossword.backupServer");
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text view of the app's custom toast layout; null means no toast has shown
        // since the last reset.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Fills the sync key and PIN of the backup or restore dialog that a menu item opens, and confirms it. */
    void syncFromMenu(int item, String key, String pin) {
        ShadowToast.reset();
        shadowOf(packs.get()).clickMenuItem(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.syncKey)).setText(key);
        ((EditText) dialog.findViewById(R.id.syncPin)).setText(pin);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click starts the sync; idle runs what it posted, but network results still
        // need waitFor.
        idle();
    }

    String packRow(int position) {
        // Rows read "Pack N" followed by not started/started/completed; pack 1 has 10 puzzles, so
        // one started and one done give 8/1/1.
        return PackListActivityTest.row(packs.get().findViewById(R.id.packlist), position);
    }

    @Test
    public void backupClearAllAndRestoreBringTheProgressBack() throws Exception {
        shadowOf(packs.get().getPackageManager()).getInternalMutablePackageInfo(packs.get().getPackageName()).versionName = "1.0.2";
        // Puzzle 1 of pack 1 is started, puzzle 2 is a full grid and so completed, and puzzle 3 of
        // pack 15 is started: three in all.
        play(0, 0, "CRASH....................");
        play(0, 1, "SHAKEH.L.VABOVEL.N.NLIGHT");
        play(14, 2, "C........................");
        // pause then resume reruns onResume, whose refreshPacks recounts the rows from the saved
        // answers.
        packs.pause().resume();
        assertEquals("Pack 1 8/1/1", packRow(0));

        syncFromMenu(R.id.action_backup, "crossword", "1234");
        waitFor(() -> toast() != null);
        assertEquals("Backup complete: 3 puzzles saved", toast());
        // Fetches the stored backup straight from the server with the token the app derives from
        // the same key and PIN.
        JSONObject saved = new JSONObject(new String(new java.net.URL(server.url() + "/backup/api/1.0/restore?token="
                + BackupManager.createSecureToken("crossword", "1234")).openStream().readAllBytes(), "UTF-8"));
        JSONObject pack1 = saved.getJSONArray("packs").getJSONObject(0);
        // completed lists puzzle numbers counted from 1, each followed by a comma, so "2," is the
        // second puzzle; started entries carry the saved grid.
        assertEquals("2,", pack1.getString("completed"));
        assertEquals("CRASH....................", pack1.getJSONArray("started").getJSONObject(0).getString("grid"));

        shadowOf(packs.get()).clickMenuItem(R.id.action_clear_all);
        CrosswordActivityTest.click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> packRow(0).equals("Pack 1 10/0/0"));

        syncFromMenu(R.id.action_restore, "crossword", "1234");
        // Restore first downloads and then asks for confirmation; waiting for the description view
        // waits for that download.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmOverwriteDesc) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The backup side counts the 1 completed and 2 started puzzles played above; this device
        // has none after the wipe.
        assertTrue(((TextView) confirm.findViewById(R.id.confirmOverwriteDesc)).getText().toString()
                .contains("from Google Android: 1 completed, 2 in play.\nThis device: 0 completed, 0 in play."));
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Restore complete".equals(toast()));
        assertEquals("Pack 1 8/1/1", packRow(0));
        assertEquals("Pack 15 2/1/0", packRow(14));
    }

    @Test
    public void restoreAfterACancelledBackupStillAnswers() throws Exception {
        syncFromMenu(R.id.action_backup, "crossword", "1234");
        waitFor(() -> toast() != null);
        // A bound socket that nothing reads accepts the connection but never replies, so this
        // backup hangs until it is cancelled; the block closes the socket afterwards.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            System.setProperty("crossword.backupServer", "http://127.0.0.1:" + silent.getLocalPort());
            syncFromMenu(R.id.action_backup, "crossword", "1234");
            // 60 ms of looper time lets the waiting dialog show before its negative button cancels
            // the backup.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        System.setProperty("crossword.backupServer", server.url());
        syncFromMenu(R.id.action_restore, "crossword", "1234");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmOverwriteDesc) != null);
    }

    @Test
    public void theTokenIsTheSha256OfKeyAndPin() throws Exception {
        // A fixed lowercase hex digest pins both the hash and how key and PIN are joined before
        // hashing.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                BackupManager.createSecureToken("ab", "c"));
    }

    @Test
    public void restoreDataSavesStartedAndCompletedPuzzles() throws Exception {
        JSONObject backup = new JSONObject("{\"packs\": [{\"id\": 1, \"completed\": \"2,\", "
                + "\"started\": [{\"id\": 1, \"grid\": \"P........................\"}]}]}");
        // 2 counts the restored puzzles, one started and one completed: pack id 1 maps to
        // PuzzleLoader pack 1, while puzzle ids 1 and 2 land at list indexes 0 and 1.
        assertEquals(2, BackupManager.applyRestoreData(packs.get(), backup));
        PuzzleLoader.puzzlesById.clear();
        java.util.ArrayList<Puzzle> pack2 = PuzzleLoader.getPuzzles(RuntimeEnvironment.getApplication(), 1);
        assertEquals("P........................", pack2.get(0).serializeGridRows());
        // playState 3 marks a started puzzle and 4 a completed one; CrosswordActivityTest sees 2
        // after a clear.
        assertEquals(3, pack2.get(0).playState);
        assertEquals(4, pack2.get(1).playState);
        assertEquals(-2, BackupManager.applyRestoreData(packs.get(), new JSONObject("{}")));
    }

    @Test
    public void anUnknownKeyAnUnreachableServerAndAMissingKeyAreReported() {
        syncFromMenu(R.id.action_restore, "nobody", "0000");
        waitFor(() -> toast() != null);
        assertEquals("Restore failed: No backup for this sync key and PIN", toast());

        // Nothing normally listens on port 1 of the loopback address, so the connection fails and
        // both backup and restore report the server as unreachable.
        System.setProperty("crossword.backupServer", "http://127.0.0.1:1");
        syncFromMenu(R.id.action_backup, "crossword", "1234");
        waitFor(() -> toast() != null);
        assertEquals("Backup failed: Can't reach the server", toast());
        syncFromMenu(R.id.action_restore, "crossword", "1234");
        waitFor(() -> toast() != null);
        assertEquals("Restore failed: Can't reach the server", toast());

        // An empty key and PIN stop before any request: the alert shows at once, so no waitFor is
        // needed.
        syncFromMenu(R.id.action_backup, "", "");
        assertEquals(packs.get().getString(R.string.no_sync_key_message),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
