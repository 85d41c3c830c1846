/*
 * Backs up and restores puzzle progress through a backup server over Volley, keyed by a SHA-256
 * hex token built from the sync key and PIN. Backup builds a JSON snapshot of every loaded pack,
 * POSTs it, and reports the local started plus completed count in a toast. In that snapshot,
 * completed puzzles are a comma list of sequence ids and started puzzles carry serialized grids.
 * Restore GETs a snapshot, shows a dialog comparing its counts with local progress, and on OK
 * passes the JSON to RestoreTask; applyRestoreData writes such a snapshot into the puzzle
 * database. All state lives in static fields shared between calls, so one operation at a time is
 * assumed, with mode, cancelled and finished steering the delayed progress dialog and the response
 * handlers.
 */
package com.fenvidex.crossword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up and restores puzzle progress on the server.
 */
class BackupManager {
	private static final String LOG_TAG = "BackupManager";

	/**
	 * One dialog shared by backup and restore; each showProgressDialog call replaces it, and
	 * dismissProgressDialog closes it, which showResultToast always calls.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Filled from the installed package by loadPackageInfo; these defaults remain if the lookup
	 * fails.
	 */
	static private String packageName = "";
	static private String versionCode = "0";
	/**
	 * Outcome code read by showResultToast: 1 backup success, 2 restore success, -1 backup
	 * failure, and any other value is shown as a restore failure.
	 */
	static private int resultCode;
	/**
	 * 0 selects the backup caption and the -1 failure code for the progress dialog; any other
	 * value selects the restore caption and -2.
	 */
	static private int mode;
	/**
	 * Set by the dialog's Cancel button; the success listeners check it so a response arriving
	 * after Cancel is dropped.
	 */
	static private boolean cancelled;
	/**
	 * Set when the operation is reported, so a dialog whose 50 ms delay ends after that is never
	 * shown.
	 */
	static private boolean finished;

	/**
	 * The backup server; the system property crossword.backupServer points it elsewhere.
	 */
	static String serverUrl() {
		// The property is read on every call, so changing it affects the next request.
		return System.getProperty("crossword.backupServer", "http://203.0.113.10:8443");
	}

	/**
	 * Indexed by a 4-bit value, 0 to 15.
	 */
	protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Writes each byte as two lower-case hex characters, high nibble first, so the result is twice
	 * the input length.
	 */
	private static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking turns the signed byte into 0..255; e.g. byte -89 becomes 167, 167 >>> 4 = 10
			// gives 'a' and 167 & 0x0F = 7 gives '7'.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Hashes the plain concatenation of both strings into 32 bytes, so the token is always 64 hex
	 * characters; with no separator, ("ab","c") and ("a","bc") give the same token.
	 */
	public static String createSecureToken(String txt1, String txt2) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		String txtAll = txt1+txt2;

		byte[] utf8Bytes = txtAll.getBytes("UTF-8");
		digest.update(utf8Bytes,0,utf8Bytes.length);

		byte[] result = digest.digest();
		return toHex(result);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, normally the UI thread. The dialog appears only if the operation has not finished
	 * within 50 ms, so a fast result never flashes it. Cancel marks the operation cancelled and
	 * reports it with -1 or -2 according to mode.
	 */
	private static void showProgressDialog(final BaseActivity activity) {
		cancelled = false;
		finished = false;

		Handler handler = new Handler();
		progressDialog = new ProgressDialog(activity);

		handler.postDelayed(new Runnable() {

			public void run() {
				if( ! finished ) {
					if( mode == 0 ) {
						progressDialog.setMessage("Backing up...");
					} else {
						progressDialog.setMessage("Restoring...");
					}
					progressDialog.setCancelable(false);

					progressDialog.setButton(android.app.Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancelled = true;

							if( mode == 0) {
								showResultToast(activity, -1, "Cancelled" );
							} else {
								showResultToast(activity, -2, "Cancelled" );
							}
						}
					});

					progressDialog.show();
				}
			}
		}, 50 );
	}

	/**
	 * Marks the operation finished even when no dialog exists, which also stops a delayed show
	 * still pending.
	 */
	private static void dismissProgressDialog() {
		if( progressDialog != null ) {
			progressDialog.dismiss();
		}
		finished = true;
	}

	/**
	 * Backup data to server.
	 */
	static void backup(final BaseActivity activity, String syncKey, String pin) {
		mode = 0; // Used to display back progress dialog with correct caption.

		showProgressDialog(activity);

		loadPackageInfo(activity);

		String token;
		try {
			// Every early return below goes through showResultToast, which also closes the
			// progress dialog.
			token = BackupManager.createSecureToken(syncKey, pin);
		} catch (NoSuchAlgorithmException e) {
			showResultToast(activity, -1, "Unable to create secure token, sorry");
			return;
		} catch (UnsupportedEncodingException e) {
			showResultToast(activity, -1, "Unable to create secure token, sorry");
			return;
		}

		RequestQueue queue = Volley.newRequestQueue(activity);
		VolleyLog.DEBUG = true;

		// The token is the last path segment, so the server identifies the backup by it alone.
		String url = serverUrl() + "/backup/api/1.0/backup/"+token;
		JSONObject jsonObject = buildBackupJson(activity);
		// buildBackupJson reports failure only through the shared resultCode, which it sets to 1
		// on success.
		if (resultCode == -1) {
			showResultToast(activity, resultCode, "Unable to read your progress, sorry");
			return;
		}

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// After Cancel the user has already seen a result, so a late response must
						// not show a second one.
						if (cancelled) {
							return;
						}
						dismissProgressDialog();

						// Backup uploaded, report the started and completed count

						int startedCount = countStarted(activity);
						int completedCount = countCompleted(activity);

						// The sum fills the backup_success_with_msg format; e.g. 3 started and 5
						// completed puzzles show 8.
						resultCode = 1;
						showResultToast(activity, resultCode, ""+ (startedCount + completedCount) );
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(LOG_TAG, "XXX Error 1: " + error.getMessage());
						Log.e(LOG_TAG, "XXX Error 2: " + error.getCause());
						Log.e(LOG_TAG, "XXX Error 3: " + error.getClass());

						// If JSON invalid, report a specific message.

						if (error.networkResponse == null || error.networkResponse.statusCode != 200) {
							// An error with no response, or with a status other than 200, is shown
							// as the server-unreachable message.
							showResultToast(activity, -1, activity.getResources().getString(R.string.cant_reach_server));
							return;
						}

						dismissProgressDialog();

						resultCode = -1;

						// With parseNetworkError below, the message is the response body text when
						// one came back; otherwise the error class's simple name is shown.
						String errorMsg = error.getMessage();
						if (errorMsg == null) {
							errorMsg = error.getClass().getSimpleName();
						}

						showResultToast(activity, resultCode, errorMsg);
					}
				}
		) {
			@Override
			protected VolleyError parseNetworkError(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					return new VolleyError(new String(error.networkResponse.data));
				} else {
					return error;
				}
			}
		};

		queue.add(jsonObjectRequest);
	}

	/**
	 * Unlike backup, no progress dialog is opened here; only the cancelled flag is reset before
	 * the request.
	 */
	static void restore(final BaseActivity activity, String syncKey, String pin, String channelId) {
		cancelled = false;
		loadPackageInfo(activity);

		String token;
		try {
			token = BackupManager.createSecureToken(syncKey, pin);
		} catch (NoSuchAlgorithmException e) {
			showResultToast(activity, -2, "Unable to create secure token, sorry");
			return;
		} catch (UnsupportedEncodingException e) {
			showResultToast(activity, -2, "Unable to create secure token, sorry");
			return;
		}

		// versionCode carries the version name string that loadPackageInfo stored.
		String url = serverUrl() + "/backup/api/1.0/restore"
				+ "?token=" + token
				+ "&package=" + packageName
				+ "&versionCode=" + versionCode
				+ "&channelId=" + channelId;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (cancelled) {
							return;
						}

						// Show the preview alert before restoring.

						try {
							JSONObject jsonObject = new JSONObject(response);
							// A non-empty status field means the server sent a problem report
							// instead of a snapshot, and its text becomes the restore failure
							// message; optString gives an empty result when the field is absent.
							String s = jsonObject.optString("status");
							if (!s.equals("")) {
								showResultToast(activity, -2, s);
								return;
							}

							// Only a response without a status reaches the confirmation dialog;
							// nothing is written before the user confirms.
							confirmRestore(activity, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							resultCode = -2;
							showResultToast(activity, resultCode, e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(LOG_TAG, "XXX Error 4: " + error.getMessage());
						Log.e(LOG_TAG, "XXX Error 5: " + error.getCause());
						Log.e(LOG_TAG, "XXX Error 6: " + error.getClass());

						// If JSON invalid, report a specific message.

						if (error.networkResponse == null || error.networkResponse.statusCode != 200) {
							showResultToast(activity, -2, activity.getResources().getString(R.string.cant_reach_server));
							return;
						}

						dismissProgressDialog();

						resultCode = -2;

						String errorMsg = error.getMessage();
						if (errorMsg == null) {
							errorMsg = error.getClass().getSimpleName();
						}

						showResultToast(activity, resultCode, errorMsg);
					}
				}
		);

		// Queued through AddRequestTask rather than a fresh Volley queue as backup does.
		new AddRequestTask().addRequest(activity, stringRequest);
	}

	/**
	 * Stores the package name and version name in the static fields, then returns the package name
	 * with its last dot-separated segment removed, e.g. "a.b.c" gives "a.b".
	 */
	private static String loadPackageInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = info.packageName;
			versionCode = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String defaultServer = packageName.substring(0, packageName.lastIndexOf("."));
		return defaultServer;
	}

	/**
	 * Builds the upload body: date in epoch milliseconds, package name, version name, channel id
	 * and one entry per loaded pack. Any exception leaves a partly filled object and sets
	 * resultCode to -1, which backup checks before sending.
	 */
	private static JSONObject buildBackupJson(final Context context) {
		loadPackageInfo(context);

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("date", (new java.util.Date()).getTime());
			jsonObject.put("packageName", packageName);
			jsonObject.put("versionCode", versionCode);
			jsonObject.put("channelId", AppConfig.flavor);

			JSONArray jsonPacks = new JSONArray();

			// Pack keys are numeric strings; parseInt converts them for the loader and for the
			// JSON id.
			for( String packId : PuzzleLoader.puzzlesById.keySet() ) {
				ArrayList<Puzzle> puzzles = PuzzleLoader.getPuzzles(context, Integer.parseInt(packId) );
				JSONObject jsonPack = new JSONObject();
				jsonPack.put("id", Integer.parseInt(packId) );

				StringBuilder completed = new StringBuilder();
				JSONArray jsonStarted = new JSONArray();
				for( Puzzle puzzle : puzzles ) {
					JSONObject jsonGrid = new JSONObject();

					// Play state 4 is completed, 3 is started
					if( puzzle.playState == 4 ) {
						// Each completed id is followed by a comma, e.g. 3, 7 and 9 give "3,7,9,";
						// puzzles in states other than 3 and 4 are left out of the snapshot.
						completed.append(puzzle.sequenceId);
						completed.append(",");
					} else if( puzzle.playState == 3 ) {
						jsonGrid.put("id", puzzle.sequenceId);
						jsonGrid.put("grid", puzzle.serializeGridRows());
						jsonStarted.put(jsonGrid);
					}
				}
				jsonPack.put("completed", completed);
				jsonPack.put("started", jsonStarted);

				jsonPacks.put(jsonPack);
			}
			jsonObject.put("packs", jsonPacks);

			resultCode = 1;
		} catch (Exception e) {
			Log.e(LOG_TAG, "XXX: JSON failed");
			e.printStackTrace();
			resultCode = -1;
		}

		return jsonObject;
	}

	private static void confirmRestore(final BaseActivity activity, JSONObject jsonObject) {
		showRestoreDialog(activity, jsonObject );
	}

	/**
	 * Counts puzzles in play state 3 across every loaded pack, skipping packs for which the loader
	 * returns null.
	 */
	public static int countStarted(Context context ) {
		int i=0;
		for( String key :  PuzzleLoader.puzzlesById.keySet()) {
			ArrayList<Puzzle> puzzlesForCategory = PuzzleLoader.getPuzzles( context , Integer.parseInt(key) );
			if( puzzlesForCategory != null) {
				for (Puzzle puzzle : puzzlesForCategory) {
					if (puzzle.playState == 3) {
						i++;
					}
				}
			}
		}

		return i;
	}

	/**
	 * Counts puzzles in play state 4 across every loaded pack, walking them the same way as
	 * countStarted.
	 */
	public static int countCompleted(Context context ) {
		int i=0;
		for( String key :  PuzzleLoader.puzzlesById.keySet()) {
			ArrayList<Puzzle> puzzlesForCategory = PuzzleLoader.getPuzzles( context , Integer.parseInt(key) );
			for (Puzzle puzzle : puzzlesForCategory) {
				if (puzzlesForCategory != null ) {
					if (puzzle.playState == 4) {
						i++;
					}
				}
			}
		}

		return i;
	}

	/**
	 * Compares the snapshot with local progress before anything is overwritten. Only packs also
	 * loaded locally are counted, and the completed count is the number of comma-separated ids,
	 * where split drops the trailing empty piece, so "3,7,9," counts 3.
	 */
	private static void showRestoreDialog(final BaseActivity activity, final JSONObject jsonObject) {
		String channelId = "";

		int currentInplayCount = countStarted(activity);
		int currentCompletedCount = countCompleted(activity);

		Date date = null;

		int inplayCount = 0;
		int completedCount = 0;
		try {
			// A JSONException stops parsing; the counts gathered up to that point are shown.
			date = new Date( jsonObject.getLong("date"));

			// These two reads only require that the fields exist; their values are not used.
			jsonObject.getString("packageName");
			jsonObject.getString("versionCode");
			channelId = jsonObject.getString("channelId");

			channelId = channelDisplayName( channelId );

			JSONArray jsonPacks = jsonObject.getJSONArray("packs");

			for (int i = 0; i < jsonPacks.length(); i++) {
				JSONObject jsonPack = jsonPacks.optJSONObject(i);
				int packId = jsonPack.getInt("id");

				if( PuzzleLoader.puzzlesById.get(""+packId) != null)  {
					JSONArray jsonStarted = jsonPack.getJSONArray("started");
					inplayCount += jsonStarted.length();

					String s = jsonPack.getString("completed");
					if( ! s.isEmpty() ) {
						String[] completedIds = s.split(",");
						completedCount += Arrays.asList(completedIds).size();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		android.support.v7.app.AlertDialog.Builder builder   = new android.support.v7.app.AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);

		View view = inflater.inflate(R.layout.alert_confirm_overwrite, null);
		builder.setView(view);

		String dateString = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.SHORT).format(date);

		TextView tv = (TextView) view.findViewById(R.id.confirmOverwriteDesc);

		String warning = "";
		// The warning appears only when local progress is larger, e.g. 10 local puzzles against 6
		// in the backup.
		if( currentInplayCount + currentCompletedCount > inplayCount + completedCount ) {
			warning = activity.getResources().getString(R.string.restore_warning_message);
		}

		// Argument order must match the format string: warning, date, channel, then the backup's
		// completed and in-play counts, then the local ones.
		tv.setText( String.format(activity.getResources().getString(R.string.restore_confirm_message),warning,dateString,channelId,
				completedCount, inplayCount, currentCompletedCount, currentInplayCount ));

		builder.setCancelable(false).setPositiveButton(activity.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// RestoreTask receives the parsed JSON as it came from the server.
				RestoreTask restoreTask = new RestoreTask(activity);
				restoreTask.execute(jsonObject);
			}
		}).setNegativeButton(activity.getString(R.string.cancel_button_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Maps known channel codes to display names; unknown codes are shown as they are.
	 */
	private static String channelDisplayName(String channelId) {
		if( channelId.equals("gm") ) {
			return "Google Android";
		} else if( channelId.equals("ios") ) {
			return "Apple iOS";
		} else if( channelId.equals("azp") ) {
			return "Amazon";
		} else if( channelId.equals("azu") ) {
			return "Amazon Underground";
		} else {
			return channelId;
		}
	}

	/**
	 * Returns 2 on success or -2 when a required field is missing. Completed ids are reset, fully
	 * revealed and saved; started ids get their grid loaded and saved; other puzzles are left as
	 * they are. Puzzles saved before a failure stay saved.
	 */
	public static int applyRestoreData(BaseActivity activity, JSONObject jsonObject) {
		// Save the restored answers into the database and delete their thumbnails.

		PuzzleDatabase database = new PuzzleDatabase(activity.getApplicationContext());

		try {
			JSONArray jsonPacks = jsonObject.getJSONArray("packs");

			for (int i = 0; i < jsonPacks.length(); i++) {
				JSONObject jsonPack = jsonPacks.optJSONObject(i);
				int packId = jsonPack.getInt("id");

				if( PuzzleLoader.puzzlesById.get(""+packId) != null)  {
					JSONArray jsonStarted = jsonPack.getJSONArray("started");

					// Grids are keyed by sequence id so each puzzle can look up its own in one
					// step.
					Map<Integer, String> jsonGrids = new HashMap<Integer, String>();
					for (int j = 0; j < jsonStarted.length(); j++) {
						JSONObject jsonGrid = jsonStarted.optJSONObject(j);

						int id = jsonGrid.getInt("id");

						String grid = jsonGrid.getString("grid");

						jsonGrids.put(id, grid);
					}

					String s = jsonPack.getString("completed");
					// Ids are compared as strings; an empty completed field splits into one empty
					// string, which matches no id.
					List<String> completedIds = Arrays.asList(s.split(","));

					ArrayList<Puzzle> puzzles = PuzzleLoader.getPuzzles(activity, packId);

					for (Puzzle puzzle : puzzles) {
						// A puzzle listed as completed takes priority over a started grid with the
						// same id.
						if (completedIds.contains(""+puzzle.sequenceId) ) {
							puzzle.initialize();
							puzzle.revealAll();
							database.saveAnswer(activity.getApplicationContext(), puzzle);
						} else {
							String gridData = jsonGrids.get(puzzle.sequenceId);
							if( gridData != null ) {
								puzzle.loadGrid(jsonGrids.get(puzzle.sequenceId));
								database.saveAnswer(activity.getApplicationContext(), puzzle);
							}
						}

						// Delete thumbnail to trigger it being recreated.
						ThumbnailLoader.deleteCachedBitmap(puzzle, activity.getApplicationContext().getCacheDir());
					}
				}
			}

			resultCode = 2;
		} catch (JSONException e) {
			e.printStackTrace();
			resultCode = -2;
		}


		// Reached on both paths because the JSONException is caught above, so the database is
		// always closed.
		database.close();

		return resultCode;
	}

	/**
	 * Always closes the progress dialog and sets finished first. For code 1, errorMsg fills the
	 * success format unless null; failure codes always put errorMsg into their format. The view is
	 * the custom toast layout, green with black text for 1 and 2, red with white text otherwise.
	 */
	public static void showResultToast( BaseActivity activity, int resultCode, String errorMsg ) {
		dismissProgressDialog();
		String toastString;

		if(resultCode == 1) {
			if( errorMsg != null ) {
				toastString = String.format( activity.getResources().getString(R.string.backup_success_with_msg), errorMsg);
			} else {
				toastString = activity.getResources().getString(R.string.backup_success);
			}
		} else if (resultCode == 2 ) {
			toastString = activity.getResources().getString(R.string.restore_success);
		} else if (resultCode == -1) {
			toastString = String.format( activity.getResources().getString(R.string.backup_fail), errorMsg);
		} else {
			toastString = String.format( activity.getResources().getString(R.string.restore_fail), errorMsg);
		}

		LayoutInflater inflater = activity.getLayoutInflater();

		View layout = inflater.inflate(R.layout.toast,
                (ViewGroup)activity.findViewById(R.id.toastlayout));

		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText( toastString );

		if( resultCode == 1 || resultCode == 2 ) {
			layout.setBackgroundResource(R.drawable.rounded_bg_10_green);
			text.setTextColor(activity.getResources().getColor(R.color.black));
		} else {
			layout.setBackgroundResource(R.drawable.rounded_bg_10_red);
			text.setTextColor(activity.getResources().getColor(R.color.white));
		}

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
