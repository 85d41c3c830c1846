/*
 * Shared base for the app's activities: it fills and routes the options menu, shows the share,
 * reveal, clear, backup and restore dialogs, and moves user settings between SharedPreferences and
 * static fields that other classes read. Picks from the share list and the reveal list both arrive
 * at one onClick, which tells them apart by the static revealMode flag set just before either list
 * is shown. Confirmations go through showAlert, which hands an action code to handleAlertResult.
 * Codes 4 and 5 clear answers on a worker thread and post back through a Handler to handleMessage,
 * which refreshes the list screen. Several branches read CrosswordActivity's static puzzle and
 * view, so they need a puzzle to be loaded.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidex.crossword.puzzle.PuzzleInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class BaseActivity extends android.support.v7.app.AppCompatActivity
		implements DialogInterface.OnClickListener, Handler.Callback
{

	/**
	 * Static settings shared by every activity instance; loadPreferences fills them and
	 * savePreferences writes them back.
	 */
	public static boolean hideKeyboard = false;
	public static boolean forceSoftKeyboard = false;
	/**
	 * Sync credentials used by backup, restore and the feedback subject token. saveSyncKeys stores
	 * them and loadPreferences reads them back, with empty strings when absent.
	 */
	public static String syncKey = "";
	public static String syncPin = "";
	public static String keyboardType = "custom";
	/**
	 * Chooses what onClick makes of an item index: showRevealDialog sets it true and
	 * showShareDialog sets it false. Because it is static, the flag is shared by all instances and
	 * the dialog opened last decides.
	 */
	private static boolean revealMode = false;
	/**
	 * Static so the worker threads started in handleAlertResult can dismiss the dialog that the UI
	 * thread shows.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Zero-based pack and puzzle indexes, read in loadPreferences, with -1 meaning none recorded.
	 */
	int currentPackIndex = -1;
	int currentPuzzleIndex = -1;
	/**
	 * Preference keys that loadPreferences reads the last pack and puzzle indexes from.
	 */
	protected static String lastPackIdPrefKey = "lastPackIdKey";
	protected static String lastPuzzleIdPrefKey = "lastPuzzleIdKey";
	/**
	 * Set true only at the end of loadPreferences.
	 */
	public static boolean preferencesLoaded = false;
	public static boolean jumpToNextClue;
	public static boolean jumpFilledCells;
	public static boolean stationaryDelete;
	public static boolean stationarySpace;
	public static boolean hintsEnabled;
	/**
	 * Per instance, unlike its neighbours; loadPreferences also copies it into DisplaySettings.
	 */
	public boolean dimmedLandscapeClues = false;
	public static boolean showStatusBar;
	public static boolean hidePortraitActionBar;
	public static boolean hideLandscapeActionBar;
	/**
	 * Persisted under the keys "welcomePopupShown" and "whatsNew3".
	 */
	public static boolean welcomePopupShown;
	public static boolean whatsNewShown;
	/**
	 * Read by loadPreferences to choose the default for the status bar setting.
	 */
	String manufacturer = android.os.Build.MANUFACTURER;


	/**
	 * Starts a chooser for the feedback intent, tagging it with the current puzzle when a pack is
	 * recorded.
	 */
	public void sendFeedback()
	{

		StringBuilder bodyText = new StringBuilder();
		if (currentPackIndex != -1)
		{
			// Indexes are shown one-based, so pack index 2 and puzzle index 4 give "puz(3/5)".
			bodyText.append("puz(").append(currentPackIndex + 1).append("/").append(currentPuzzleIndex + 1).append(")");
		}

		startActivity(Intent.createChooser(buildFeedbackIntent(getApplicationContext(), bodyText.toString()),
				getApplicationContext().getString(R.string.feedback_choice_title)));
	}

	/**
	 * Builds the email intent used for feedback. The subject carries the model, device,
	 * manufacturer, last package segment, version name, flavor, puzzle tag and the last four
	 * characters of the sync token, each separated by a space.
	 */
	public static Intent buildFeedbackIntent(Context context, String puzzleTag)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@wordcraft.example"});

		String device = android.os.Build.DEVICE;
		String model = android.os.Build.MODEL;
		String manufacturer = android.os.Build.MANUFACTURER;

		// Keeps only the last segment of the package name. For example, "com.fenvidex.crossword"
		// gives "crossword".
		String pkg = context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1, context.getPackageName().length());

		// Falls back to "X.X" when the package lookup throws NameNotFoundException.
		String versionName;
		try
		{
			versionName = context.getApplicationContext().getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			versionName = "X.X";
		}
		// The token stays empty when hashing throws one of the caught exceptions.
		String syncToken = "";
		try
		{
			syncToken = BackupManager.createSecureToken(syncKey, syncPin);
			syncToken = syncToken.substring(syncToken.length() - 4);
		}
		catch (NoSuchAlgorithmException
				| UnsupportedEncodingException e)
		{
			// the token is optional in the subject
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, (AppConfig.isCryptic ? "Cryptic Crossword feedback (" : "Crossword feedback (") + model + " " + device + " " + manufacturer + ") " + pkg + " " + versionName + " " + AppConfig.flavor + " " + puzzleTag + " " + syncToken);

		intent.putExtra(Intent.EXTRA_TEXT, context.getApplicationContext().getString(R.string.feedback_text));

		// The "message/rfc822" type narrows the chooser to mail handlers.
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Outside the clue and crossword screens, it skips the list and runs onClick directly with
	 * item 1, "share game info". The share-clue item reads CrosswordActivity's puzzle.
	 */
	public void showShareDialog()
	{
		revealMode = false;

		if (!(this instanceof ClueActivity || this instanceof CrosswordActivity))
		{
			onClick(null, 1);
		}
		else
		{

			// The order must match the indexes 0, 1 and 2 handled in onClick's non-reveal branch.
			CharSequence[] items = {"Share current clue", "Share game info", "Give us your feedback"};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Feedback / share with friends");
			builder.setItems(items, this);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The item order gives letter 0, word 1, puzzle 2 and explanation 3, matching onClick's reveal
	 * switch.
	 */
	public void showRevealDialog()
	{
		CharSequence[] items = {getString(R.string.reveal_letter), getString(R.string.reveal_word),
				getString(R.string.reveal_puzzle)};
		CharSequence[] itemsWithExplanation = {getString(R.string.reveal_letter), getString(R.string.reveal_word),
				getString(R.string.reveal_puzzle), getString(R.string.reveal_explanation)};
		revealMode = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The explanation item appears only in the cryptic build from pack index 7 upward, that
		// is, from the eighth pack on.
		if (AppConfig.isCryptic && CrosswordActivity.puzzle.packIndex >= 7)
		{
			builder.setItems(itemsWithExplanation, this);
		}
		else
		{
			builder.setItems(items, this);
		}
		final AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * The type is passed as showAlert's yesAction, so confirming runs that code in
	 * handleAlertResult: 2 clears the puzzle, 4 the pack and 5 all packs. Any other type shows
	 * nothing.
	 */
	public void showClearDialog(int type)
	{
		switch (type)
		{
			case 2:
				showAlert(getString(R.string.app_name), getString(R.string.clear_puzzle_message), getString(R.string.clear_puzzle_button_label), getString(R.string.cancel_button_label), 2);
				break;
			case 4:
				showAlert(getString(R.string.app_name), getString(R.string.clear_pack_message), getString(R.string.clear_pack_button_label), getString(R.string.cancel_button_label), 4);

				break;
			case 5:
				showAlert(getString(R.string.app_name), getString(R.string.clear_all_packs_message), getString(R.string.clear_all_packs_button_label), getString(R.string.cancel_button_label), 5);

				break;
			default:
				break;
		}
	}

	/**
	 * Id 1 always gives the unlicensed dialog, whose demo button only closes it. Any other id
	 * gives a locked dialog with a buy button in lite builds, and the unlicensed dialog otherwise.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{

		if (id == 1)
		{
			String errorTitle = getApplication().getString(R.string.unlicensed_dialog_title);;
			String errorBody = getApplication().getString(R.string.unlicensed_dialog_body);
			return new AlertDialog.Builder(this).setTitle(errorTitle).setMessage(errorBody).setNegativeButton
					(R.string.demo_button, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create();
		}
		else if (AppConfig.isLiteBuild(getApplicationInfo()))
		{
			return new AlertDialog.Builder(this)
					.setTitle(R.string.locked_dialog_title)
					.setMessage(R.string.locked_dialog_body)
					.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Opens the full version's store page.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, AppConfig.fullMarketUri);
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(marketIntent);
						}
					}).setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create();
		}
		else if (!AppConfig.isLiteBuild(getApplicationInfo()))
		{

			String errorTitle = getApplication().getString(R.string.unlicensed_dialog_title);
			String errorBody = getApplication().getString(R.string.unlicensed_dialog_body);

			return new AlertDialog.Builder(this).setTitle(errorTitle).setMessage(errorBody).setNegativeButton
					(R.string.demo_button, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create();
		}
		else
		{
			return new AlertDialog.Builder(this)
					.setTitle(R.string.locked_dialog_title)
					.setMessage(R.string.locked_dialog_body)
					.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create();

		}
	}

	/**
	 * Returns true for each item it handles and false otherwise, so unknown items are reported as
	 * not consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemid = item.getItemId();

		if (itemid == android.R.id.home)
		{
			finish();
			return true;
		}
		else if (itemid == R.id.action_help)
		{
			Intent settingsActivity = new Intent();
			settingsActivity.setClass(this, HelpActivity.class);
			startActivityForResult(settingsActivity, 1);
			return true;
		}
		else if (itemid == R.id.action_more)
		{

			MoreAppsDialog.showMoreAppsDialog(this);
			// Resets the title and clears "more_new" so onCreateOptionsMenu stops labelling the
			// item as new.
			item.setTitle(getResources().getString(R.string.actionbar_more));

			SharedPreferences settings = getSharedPreferences("myCustomSharedPrefs", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("more_new", false);
			editor.apply();
			return true;

		}
		else if (itemid == R.id.action_tutorial)
		{
			Intent tutorialActivity = new Intent();
			tutorialActivity.setClass(this, TutorialActivity.class);
			startActivityForResult(tutorialActivity, 1);
			return true;
		}
		else if (itemid == R.id.action_share)
		{
			showShareDialog();
			return true;
		}
		else if (itemid == R.id.action_feedback)
		{
			sendFeedback();
			return true;
		}
		else if (itemid == R.id.action_newsletter)
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.newsletter_url)));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// Marks the newsletter as shown so showNewsletterPromptIfNeeded will not prompt again;
			// commit writes it synchronously before leaving the app.
			SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("newsLetterShown", true);
			editor.commit();
			startActivity(marketIntent);
			return true;
		}
		else if (itemid == R.id.action_settings)
		{
			Intent settingsActivity = new Intent();
			settingsActivity.setClass(this, SettingsActivity.class);
			startActivity(settingsActivity);
			return true;
		}
		else if (itemid == R.id.action_clear_pack)
		{
			// Code 4 casts this to PuzzleListActivity in handleAlertResult, so the item is only
			// usable from that screen.
			showClearDialog(4);
			return true;
		}
		else if (itemid == R.id.action_clear_all)
		{
			showClearDialog(5);
			return true;
		}
		else if (itemid == R.id.action_backup)
		{
			showBackupDialog();
			return true;
		}
		else if (itemid == R.id.action_restore)
		{
			showRestoreDialog();
			return true;
		}
		return false;
	}

	/**
	 * Prefills the fields with the stored key and PIN. On confirm, it trims them and saves them
	 * even when empty, then refuses to back up if either is empty. Cancelable is false, so only
	 * the two buttons close it.
	 */
	private void showBackupDialog()
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View promptsView = inflater.inflate(R.layout.alert_sync, null);

		builder.setView(promptsView);

		final EditText keyField = (EditText) promptsView.findViewById(R.id.syncKey);
		keyField.setText(syncKey);
		final EditText pinField = (EditText) promptsView.findViewById(R.id.syncPin);
		pinField.setText(syncPin);

		// Captured because inside the listener, this refers to the listener, not the activity.
		final BaseActivity activity = this;
		builder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.backup_button_label),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id)
							{
								syncKey = keyField.getText().toString().trim();
								syncPin = pinField.getText().toString().trim();
								saveSyncKeys();

								if (syncKey.length() == 0 || syncPin.length() == 0)
								{
									showAlert(getString(R.string.backup_title), getString(R.string.no_sync_key_message), "OK", null, 0);
								}
								else
								{
									BackupManager.backup(activity, syncKey, syncPin);
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel_button_label),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id)
							{
								dialog.cancel();
							}
						}
				);

		android.support.v7.app.AlertDialog builderDialog = builder.create();
		builderDialog.show();
	}

	/**
	 * Reuses the backup layout with a restore title and message. It validates and saves the key
	 * and PIN the same way before restoring for the current flavor.
	 */
	private void showRestoreDialog()
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View promptsView = inflater.inflate(R.layout.alert_sync, null);

		TextView title = (TextView) promptsView.findViewById(R.id.syncTitle);
		title.setText(R.string.restore_title);
		TextView desc = (TextView) promptsView.findViewById(R.id.syncDesc);
		desc.setText(R.string.restore_message);

		builder.setView(promptsView);

		final EditText keyField = (EditText) promptsView.findViewById(R.id.syncKey);
		keyField.setText(syncKey);
		final EditText pinField = (EditText) promptsView.findViewById(R.id.syncPin);
		pinField.setText(syncPin);

		final BaseActivity activity = this;
		final String flavor = AppConfig.flavor;
		builder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.restore_button_label),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id)
							{
								syncKey = keyField.getText().toString().trim();
								syncPin = pinField.getText().toString().trim();
								saveSyncKeys();
								if (syncKey.length() == 0 || syncPin.length() == 0)
								{
									showAlert(getString(R.string.restore_title), getString(R.string.no_sync_key_message), "OK", null, 0);
								}
								else
								{
									BackupManager.restore(activity, syncKey, syncPin, flavor);
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel_button_label),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int id)
							{
								dialog.cancel();
							}
						}
				);

		android.support.v7.app.AlertDialog builderDialog = builder.create();
		builderDialog.show();
	}

	/**
	 * Prompts at most once. The prompt needs the flag unset, more than 2 puzzles solved (so 3 or
	 * more), and the user to have visited the rating page, sent feedback or declined the rating
	 * prompt.
	 */
	protected void showNewsletterPromptIfNeeded(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		boolean newsLetterShown = sharedPref.getBoolean("newsLetterShown", Boolean.FALSE);

		Integer puzzleSolvedCount = sharedPref
				.getInt("puzzleSolvedCount", 0);

		boolean doNotShowRate = sharedPref.getBoolean("dontshowagain", false);
		boolean ratingVisted = sharedPref.getBoolean("ratingVisited", false);
		boolean fedbackShown = sharedPref.getBoolean("fedBackToUs", false);

		if (!newsLetterShown && puzzleSolvedCount > 2 && (ratingVisted || fedbackShown || doNotShowRate))
		{
			// Yes sends code 1010 to handleAlertResult.
			showAlert("Newsletter", "Would you like to receive our puzzle newsletter?", "Yes", "No", 1010);

			// The flag is stored as soon as the prompt shows, so answering No also stops later
			// prompts.
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("newsLetterShown", true);
			editor.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_main_activity_actions, menu);

		// The "more" item shows only when PackListActivity.showMoreMenu is set. It is labelled as
		// new until "more_new" is cleared, and that key defaults to true.
		MenuItem moreMenuItem = menu.findItem(R.id.action_more);
		if (PackListActivity.showMoreMenu)
		{
			moreMenuItem.setVisible(true);

			String message = "";
			SharedPreferences settings = getSharedPreferences("myCustomSharedPrefs", 0);

			boolean displayNew = settings.getBoolean("more_new", true);
			message = getResources().getString(R.string.actionbar_more);
			if (displayNew)
			{

				moreMenuItem.setTitle(getResources().getString(R.string.actionbar_new));
			}
			else
			{

				moreMenuItem.setTitle(message);
			}
		}
		else
		{
			moreMenuItem.setVisible(false);
		}
		return true;
	}

	/**
	 * Serves both item lists and showAlert-free direct calls; revealMode decides whether an index
	 * means a reveal action or a share action.
	 */
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
		Intent marketIntent;
		int length = 0;

		if (revealMode)
		{
			switch (item)
			{
				case 0:
					// Letter and word reveals use the cursor cell and the view's current
					// direction, then refresh the clue list and redraw the grid.
					CrosswordActivity.puzzle.revealCell(CrosswordActivity.crosswordView.getCursor().across, CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
					CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
					CrosswordActivity.crosswordView.invalidate();
					break;
				case 1:
					CrosswordActivity.puzzle.revealWord(CrosswordActivity.crosswordView.getCursor().across, CrosswordActivity.puzzle.cursorX, CrosswordActivity.puzzle.cursorY);
					CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
					CrosswordActivity.crosswordView.invalidate();
					break;
				case 2:
					// Revealing the whole puzzle first asks for confirmation, with code 3 run by
					// handleAlertResult.
					showAlert(getString(R.string.app_name), getString(R.string.solve_puzzle_message), getString(R.string.solve_puzzle_button_label), getString(R.string.cancel_button_label), 3);

					break;
				case 3:
					// For example, clue 12 down reads key 1012 and clue 12 across reads key 12.
					Integer clueId = Integer
							.parseInt(CrosswordActivity.puzzle.getCurrentClue().number);
					PuzzleInfo pInfo = null;
					// down clues are keyed with an offset of 1000
					if (CrosswordActivity.puzzle.getCurrentClue().direction
							.equals("DOWN"))
					{
						pInfo = CrosswordActivity.puzzle.specialCells
								.get(clueId + 1000);
					}
					else
					{
						pInfo = CrosswordActivity.puzzle.specialCells
								.get(clueId);
					}
					// Falls back to the no-explanation text when no entry exists or its title is
					// empty.
					String explanationText = getString(R.string.no_explanation_message);
					if (pInfo != null)
					{
						explanationText = pInfo.getTitle();
						if (explanationText.equals(""))
						{
							explanationText = getString(R.string.no_explanation_message);
						}
					}
					showAlert(getString(R.string.app_name), getString(R.string.reveal_explanation_message) + "\n\n" + explanationText, getString(R.string.ok_button_label), null, 6);

					break;
				case 1010:
					marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.newsletter_url)));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("newsLetterShown", true);
					editor.commit();
					startActivity(marketIntent);
					break;
				default:
					break;
			}
		}
		else
		{
			// Share items: 0 shares the current clue, 1 shares game info and 2 opens feedback.
			if (item == 0)
			{
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Help! I'm stuck on this crossword clue");

				// Wraps the clue's letters in brackets and shows each '.' as '-', so letters A, .,
				// T give "[A-T]".
				String letters = "[";

				while (length < CrosswordActivity.puzzle.getCurrentClue().getLetters().length)
				{
					letters += CrosswordActivity.puzzle.getCurrentClue().getLetters()[length];
					length++;
				}

				letters = letters.replace(".", "-");
				letters += "]";

				// Pack and puzzle indexes are shown one-based, followed by the clue number and its
				// direction in lower case.
				String clueButtonText = "Stuck on this clue:\n"
						+ CrosswordActivity.puzzle.getCurrentClue().text + ":\n"
						+ letters + "\n(Wordcraft pack "
						+ (CrosswordActivity.puzzle.packIndex + 1) + ",puzzle "
						+ (CrosswordActivity.puzzle.id + 1) + ","
						+ CrosswordActivity.puzzle.getCurrentClue().number + " "
						+ CrosswordActivity.puzzle.getCurrentClue().direction.toLowerCase()
						+ ") \n";

				// Appends store text that matches the build, lite or full.
				if (AppConfig.isLiteBuild(getApplicationInfo()))
				{
					clueButtonText += AppConfig.liteStoreText;
				}
				else
				{
					clueButtonText += AppConfig.fullStoreText;
				}

				sendIntent.putExtra(Intent.EXTRA_TEXT, clueButtonText);
				startActivity(Intent.createChooser(sendIntent, getApplication().getString(AppConfig.shareClueRes)));
			}
			else if (item == 1)
			{
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(AppConfig.shareTitleRes));

				String textContent = getApplication().getString(AppConfig.shareTextRes);

				if (AppConfig.isLiteBuild(getApplicationInfo()))
				{
					textContent += AppConfig.liteStoreText;
				}
				else
				{
					textContent += AppConfig.fullStoreText;
				}

				sendIntent.putExtra(Intent.EXTRA_TEXT, textContent);
				startActivity(Intent.createChooser(sendIntent, getApplication().getString(R.string.share_game_info)));
			}
			else if (item == 2)
			{
				sendFeedback();
			}
		}
	}


	/**
	 * Holds the alert shown last, so handleAlertResult can dismiss it; each showAlert call
	 * replaces it.
	 */
	private AlertDialog alertDialog;

	/**
	 * Positive runs yesAction, while negative or cancel run code 0, which matches no case in
	 * handleAlertResult and so only dismisses the alert.
	 */
	protected void showAlert(String title, String message, String yes, String no, final int yesAction)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				handleAlertResult(0);
			}
		});
		alertDialog = alertBuilder.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yes,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handleAlertResult(yesAction);
					}
				});
		if (no != null)
		{
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{
							handleAlertResult(0);
						}
					});
		}
		else
		{
			alertDialog.setCancelable(false); // without a negative button the dialog must be confirmed
		}
		alertDialog.show();
	}



	/**
	 * Dismisses the current alert, then runs the action for the code: 2 clears the grid, 3 reveals
	 * all, 4 clears one pack, 5 clears every pack and 1010 opens the newsletter page.
	 */
	private void handleAlertResult(int i)
	{
		// Created on the calling UI thread, so messages sent from the worker threads are handled
		// there by handleMessage.
		final Handler handler = new Handler(this);
		final Context appContext = getApplicationContext();
		if (alertDialog!=null) {
			alertDialog.dismiss();
		}

		switch (i)
		{
			case 2:
				CrosswordActivity.puzzle.clearGrid();
				CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
				CrosswordActivity.crosswordView.invalidate();
				break;
			case 3:
				CrosswordActivity.puzzle.revealAll();
				CrosswordActivity.puzzle.clueAdapter.notifyDataSetChanged();
				CrosswordActivity.crosswordView.invalidate();
				break;
			case 4:
				// Code 4 needs this to be a PuzzleListActivity; the pack id is read on the UI
				// thread before the worker starts.
				final PuzzleListActivity puzzleListActivity = (PuzzleListActivity) this;
				final int packId = puzzleListActivity.packId;
				// The worker clears the pack's answers, reloads its puzzles and deletes each
				// cached thumbnail. If that took 400 ms, it then sleeps 1100 ms.
				new Thread()
				{
					public void run()
					{
						long start = System.currentTimeMillis();
						PuzzleDatabase pdb = new PuzzleDatabase(appContext);
						pdb.clearAnswers(packId);
						PuzzleLoader.reload(appContext, packId);

						for (Puzzle puzzle : PuzzleLoader.getPuzzles(puzzleListActivity.getApplicationContext(), packId))
						{
							ThumbnailLoader.deleteCachedBitmap(puzzle, appContext.getCacheDir());
						}

						// keep the progress dialog up for at least 1.5 seconds
						long duration = System.currentTimeMillis() - start;
						if (duration < 1500)
						{
							try
							{
								Thread.sleep(1500 - duration);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						// handleMessage then refreshes the puzzle list on the UI thread.
						handler.sendEmptyMessage(4);
						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}
					}
				}.start();

				// Stored in the static field that the worker dismisses when it finishes.
				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));

				Toast.makeText(
						getApplicationContext(),
						R.string.toast_clear_pack, Toast.LENGTH_LONG)
						.show();
				break;
			case 5:
				// Clears packs 0 to packCount - 1, reloads them all and pads to the same minimum
				// time. Message 5 casts this to PackListActivity, so code 5 needs that screen.
				new Thread()
				{
					public void run()
					{
						long start = System.currentTimeMillis();
						PuzzleDatabase pdb = new PuzzleDatabase(appContext);
						for (int i = 0; i < AppConfig.packCount; i++)
						{
							pdb.clearAnswers(i);
						}
						PuzzleLoader.reloadAll(appContext);
						long duration = System.currentTimeMillis() - start;
						if (duration < 1500)
						{
							try
							{
								Thread.sleep(1500 - duration);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(5);
						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}
					}
				}.start();

				progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
				Toast.makeText(getApplicationContext(),
						R.string.toast_clear_all, Toast.LENGTH_LONG).show();

				break;
			case 1010:
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.newsletter_url)));
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				SharedPreferences sharedPref = appContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("newsLetterShown", true);
				editor.commit();
				startActivity(marketIntent);
				break;
		}
	}

	/**
	 * Sets one of the fullscreen and force-not-fullscreen flags and clears the other, so switching
	 * never leaves both set.
	 */
	protected void applyStatusBarFlags()
	{
		if (showStatusBar)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Reads every setting into its field, with defaults for missing keys. Some values read are put
	 * back through the editor so their defaults get stored. The pack and puzzle indexes become -1
	 * when absent.
	 */
	void loadPreferences()
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);


		welcomePopupShown = prefs.getBoolean("welcomePopupShown", false);
		whatsNewShown = prefs.getBoolean("whatsNew3", false);

		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("welcomePopupShown", welcomePopupShown);

		keyboardType = prefs.getString("pref_keyboard", "custom0");
		stationaryDelete = prefs.getBoolean("pref_stationarydelete", Boolean.FALSE);
		stationarySpace = prefs.getBoolean("pref_stationaryspace", Boolean.FALSE);
		jumpToNextClue = prefs.getBoolean("pref_jumpToNextClue", Boolean.TRUE);
		jumpFilledCells = prefs.getBoolean("pref_jumpfilledcells", Boolean.TRUE);
		hintsEnabled = prefs.getBoolean("pref_hints", Boolean.FALSE);


		currentPackIndex = prefs.getInt(lastPackIdPrefKey, -1);
		currentPuzzleIndex = prefs.getInt(lastPuzzleIdPrefKey, -1);

		dimmedLandscapeClues = prefs.getBoolean("pref_dimmedlandscapeclues", Boolean.FALSE);
		// also kept in a static field of DisplaySettings
		DisplaySettings.dimmedLandscapeClues = dimmedLandscapeClues;

		hideKeyboard = prefs.getBoolean("pref_hidekeyboard", Boolean.FALSE);
		forceSoftKeyboard = prefs.getBoolean("pref_forcesoftkeyboard", Boolean.FALSE);

		// Amazon and BlackBerry devices show the status bar by default
		if (manufacturer.contains("Amazon") || manufacturer.contains("Research In Motion"))
		{
			showStatusBar = prefs.getBoolean("pref_showstatusbar", Boolean.TRUE);
		}
		else
		{
			showStatusBar = prefs.getBoolean("pref_showstatusbar", Boolean.FALSE);
		}
		editor.putBoolean("pref_hideactionbar", showStatusBar);

		hidePortraitActionBar = prefs.getBoolean("pref_hideportraitactionbar", Boolean.FALSE);
		editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
		hideLandscapeActionBar = prefs.getBoolean("pref_hidelandscapeactionbar", Boolean.FALSE);
		editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
		syncKey = prefs.getString("pref_syncKey", "");
		syncPin = prefs.getString("pref_syncPin", "");

		// apply writes asynchronously; preferencesLoaded is set right after.
		editor.apply();

		preferencesLoaded = true;
	}

	/**
	 * Writes the display and input settings back. The sync key and PIN are saved only by
	 * saveSyncKeys, and the last pack and puzzle indexes are not written here.
	 */
	void savePreferences()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("welcomePopupShown", welcomePopupShown);
		editor.putBoolean("whatsNew3", whatsNewShown);
		editor.putString("pref_keyboard", keyboardType);
		editor.putBoolean("pref_stationarydelete", stationaryDelete);
		editor.putBoolean("pref_stationaryspace", stationarySpace);
		editor.putBoolean("pref_jumpToNextClue", jumpToNextClue);
		editor.putBoolean("pref_jumpfilledcells", jumpFilledCells);
		editor.putBoolean("pref_hints", hintsEnabled);
		editor.putBoolean("pref_dimmedlandscapeclues", dimmedLandscapeClues);
		editor.putBoolean("pref_showstatusbar", showStatusBar);
		editor.putBoolean("pref_hideportraitactionbar", hidePortraitActionBar);
		editor.putBoolean("pref_hidelandscapeactionbar", hideLandscapeActionBar);
		editor.putBoolean("pref_hidekeyboard", hideKeyboard);
		editor.putBoolean("pref_forcesoftkeyboard", forceSoftKeyboard);

		editor.apply();
	}

	/**
	 * Called from the backup and restore dialogs before validation, so empty values are stored
	 * too.
	 */
	private void saveSyncKeys()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_syncKey", syncKey);
		editor.putString("pref_syncPin", syncPin);
		editor.apply();
	}


	/**
	 * Runs on the UI thread for the worker threads' messages: 4 refreshes the puzzle list and 5
	 * the pack list. Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message message)
	{
		if (message.what == 4)
		{
			PuzzleListActivity activity = (PuzzleListActivity) this;
			activity.refreshPuzzles();
			activity.puzzleAdapter.notifyDataSetChanged();
			activity.getPuzzleListView().invalidateViews();
		}
		else if (message.what == 5)
		{
			PackListActivity activity = (PackListActivity) this;
			activity.refreshPacks();
		}
		return false;
	}

}
