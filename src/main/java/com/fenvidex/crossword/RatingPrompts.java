/*
 * Chains three yes/no dialogs that ask the user about the app. A yes to the enjoyment question
 * leads to the rating prompt and a no leads to the feedback prompt; each follow-up is given the
 * activity that owns the dismissed dialog, not the one passed in. A yes on the feedback prompt
 * sets "fedBackToUs" and a yes on the rating prompt sets "ratingVisited", both committed through
 * the caller's editor, while a no only closes the dialog.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class RatingPrompts {

	/**
	 * All three dialogs use the same "ratingPrompt" fragment tag and the caller's editor.
	 */
	public static void promptEnjoyment(final Context context,
			final SharedPreferences.Editor editor, final CrosswordActivity crosswordActivity) {
		MessageDialog dlg = MessageDialog.newInstance(null,
				context.getString(R.string.enjoyingTheApp), "Yes", "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The owner activity must be a CrosswordActivity, or this cast throws.
						promptRating(context, editor, (CrosswordActivity) ((android.app.Dialog) dialog).getOwnerActivity());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						promptFeedback(context, editor, (CrosswordActivity) ((android.app.Dialog) dialog).getOwnerActivity());
						dialog.dismiss();
					}
				});
		// bring up dialog:

		dlg.show(crosswordActivity.getFragmentManager(), "ratingPrompt");
	}

	public static void promptFeedback(final Context context, final SharedPreferences.Editor editor,
			final CrosswordActivity crosswordActivity) {
		MessageDialog dlg = MessageDialog.newInstance(null,
				context.getString(R.string.provideFeedback), "Yes", "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The chooser lets the user pick an app for the feedback intent; the flag
						// is written even if the user then backs out of the chooser.
						context.startActivity(Intent.createChooser(
								BaseActivity.buildFeedbackIntent(context, "(ne)"),
								context.getString(R.string.feedback_choice_title)));
						dialog.dismiss();

						// and record that we've done this:
						editor.putBoolean("fedBackToUs", true);
						editor.commit();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// bring up dialog:

		dlg.show(crosswordActivity.getFragmentManager(), "ratingPrompt");
	}

	public static void promptRating(final Context context, final SharedPreferences.Editor editor,
			final CrosswordActivity crosswordActivity) {
		MessageDialog dlg = MessageDialog.newInstance(null,
				context.getString(R.string.pleaseRate), "Yes", "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This may be the first isLiteBuild call, in which case it also sets the
						// store URIs before they are read below.
						if (AppConfig.isLiteBuild(context.getApplicationInfo())) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									AppConfig.liteMarketUri);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									AppConfig.fullMarketUri);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							context.startActivity(intent);
						}

						// commit writes synchronously, so the flag is stored before the dialog
						// closes.
						editor.putBoolean("ratingVisited", true);
						editor.commit();
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// bring up dialog:

		dlg.show(crosswordActivity.getFragmentManager(), "ratingPrompt");
	}
}
