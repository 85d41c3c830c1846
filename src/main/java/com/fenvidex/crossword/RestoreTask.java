/*
 * Restores a backup on a background thread while a progress dialog is shown. onPreExecute opens
 * the dialog. doInBackground clears every pack's answers, reloads the puzzles and applies the JSON
 * data. onPostExecute closes the dialog, shows the result and refreshes the pack list. The
 * activity is held through a weak reference, so each step first checks that it still exists.
 */
package com.fenvidex.crossword;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RestoreTask extends AsyncTask<JSONObject, Void, Integer> {

    private WeakReference<BaseActivity> activityRef;
    private ProgressDialog progressDialog;

    RestoreTask(BaseActivity context) {
        this.activityRef = new WeakReference<BaseActivity>(context);
    }

    @Override
    protected Integer doInBackground(JSONObject... params) {
        return restoreAll(params);
    }

    @Override
    protected void onPostExecute(Integer count) {
        onRestored(count);
    }

    @Override
    protected void onPreExecute() {
        BaseActivity context = activityRef.get();
        if (context == null) {
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Restoring");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    /**
     * Runs off the UI thread. It clears answers in every pack table before applying the backup,
     * and only params[0] is used. It returns -1 if the activity is gone.
     */
    protected Integer restoreAll(JSONObject... params) {
        BaseActivity context = activityRef.get();
        if (context != null) {
            PuzzleDatabase database = new PuzzleDatabase(context.getApplicationContext());

            for(int i = 0; i < AppConfig.packCount; i ++){
                database.clearAnswers(i);
            }


            // Runs after every pack's answers are cleared and before the backup data is applied.
            PuzzleLoader.reloadAll(context);
            return BackupManager.applyRestoreData(context, params[0]);
        }

        return -1;
    }

    protected void onRestored(Integer count) {
        BaseActivity context = activityRef.get();
        if (context == null) {
            return;
        }
        if (context.isFinishing()) {
            return;
        }
        // A failure to dismiss the dialog is swallowed, so the toast and the refresh still run.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        // After the toast, the activity is cast to PackListActivity to refresh its packs, so the
        // task must be started from one; any other BaseActivity throws ClassCastException.
        BackupManager.showResultToast(context, count.intValue(), null);
        ((PackListActivity) context).refreshPacks();
    }
}
