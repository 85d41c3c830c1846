/*
 * Builds and shows a promotional dialog for another app. The title, description and link come from
 * the "myCustomSharedPrefs" preferences. The image is the bundled drawable named by
 * PackListActivity.promoDirName, and it is replaced when a downloaded promo bitmap exists in the
 * private image directory. The featured button opens the stored link and the second button opens a
 * store search; each button dismisses the dialog after starting its activity.
 */
package com.fenvidex.crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class MoreAppsDialog {

	static void showMoreAppsDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater factory = LayoutInflater.from(context);

		final View moreAppsView = factory.inflate(R.layout.more_dialog, null);
		
		// now populate from shared preferences:
		SharedPreferences prefs = context.getSharedPreferences(
				"myCustomSharedPrefs", Context.MODE_PRIVATE);
		String title = prefs.getString("title", null);
		String desc = prefs.getString("desc", null);
		final String target = prefs.getString("target", null);

		// getIdentifier returns 0 when no drawable has that name, and loading id 0 then throws
		// into the catch below.
		int id = context.getResources().getIdentifier(
				PackListActivity.promoDirName, "drawable",
				context.getPackageName());

		int width = 0;
		int height = 0;
		
		Drawable drawable = null;
		// If the bundled drawable can't be loaded, the exception is swallowed: drawable stays null
		// and width and height stay 0.
		try {
			drawable = ResourcesCompat.getDrawable(
					context.getResources(), id, null);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		} catch (Exception e) {
		}

		ContextWrapper cw = new ContextWrapper(context);
		File dir = cw.getDir(PackListActivity.imageDirName, Context.MODE_PRIVATE);

		File extFile = new File(dir, PackListActivity.promoFileName);

		// decodeFile yields null for a missing or unreadable file, which leaves the bundled
		// drawable, or no drawable, in place.
		Bitmap bitmap2 = loadBitmap(extFile);
		if (bitmap2 != null) {
			// stretch bitmap2 to the size of the bundled drawable, if there is one
			Bitmap bitmap = width == 0 ? bitmap2 : Bitmap.createScaledBitmap(bitmap2, width,
					height, true);

			// For example, an 800x300 download with a 400x200 bundled image is drawn at 400x200,
			// so its aspect ratio can change; with no bundled image it keeps its own size.
			drawable = new BitmapDrawable(
					context.getResources(), bitmap);
		}

		((TextView) moreAppsView.findViewById(R.id.more_apps_title))
				.setText(title);
		((TextView) moreAppsView.findViewById(R.id.more_apps_desc)).setText(desc);

		final Button getAppButon = (Button) moreAppsView
				.findViewById(R.id.featured_app_button);

		String newText = context.getResources().getString(
				R.string.download)
				+ " " + title;
		getAppButon.setText(newText);
		Button allAppsButon = (Button) moreAppsView
				.findViewById(R.id.all_apps_button);

		// With neither image available, the ImageView keeps whatever the layout gave it.
		if (drawable != null)
			((ImageView) moreAppsView
					.findViewById(R.id.more_apps_promo_image))
					.setImageDrawable(drawable);

		builder.setView(moreAppsView);

		final AlertDialog dialog = builder.create();

		getAppButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// target was read from preferences when the dialog was built, so later changes to
				// that preference do not affect this button.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( target ));
				v.getContext().startActivity(intent);
				dialog.dismiss();
			}
		});

		allAppsButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:Example Puzzles Ltd"));
				v.getContext().startActivity(intent);
				
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static Bitmap loadBitmap(File f) {
		Bitmap b = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding as mutable ARGB_8888 keeps full colour and returns a bitmap that can be drawn
		// on afterwards.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inMutable = true;
		
		b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

		return b;
	}

}
