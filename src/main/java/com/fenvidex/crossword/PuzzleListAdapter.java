/*
 * Shows one row per puzzle name with a status icon and a grid thumbnail drawn by a background
 * ThumbnailLoader. Each newly inflated row gets random integer tags on its image views, and the
 * status view's tag keys the task map. Binding a recycled row therefore cancels the task it
 * started earlier and clears that task's listener. ThumbnailLoader reports back through
 * onBitmapReady, which sets the image.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PuzzleListAdapter extends ArrayAdapter<String> implements ThumbnailLoader.ThumbnailListener {
	private ArrayList<String> names;

	private PuzzleListActivity activity = null;
	private Boolean unlocked = null;
	public String label = "";
	public int sortOrder = 0;
	/**
	 * Positions 0 to freeCount - 1 are always open; later rows show as locked unless canOpenPack
	 * allows them.
	 */
	public int freeCount = 2;

	private Bitmap completedIcon = null;
	private Bitmap notStartedIcon = null;
	private Bitmap lockedIcon = null;

	protected ArrayList<Puzzle> puzzles;

	private Random random = new Random();

	/**
	 * Keyed by the random tag of a row's status view, not by position, so the entry follows the
	 * recycled view.
	 */
	private Map<Integer, ThumbnailLoader> tasksByView = new HashMap<Integer, ThumbnailLoader>();
	
	public PuzzleListAdapter(Context context, int textViewResourceId,
							 ArrayList<String> names,ArrayList<Puzzle> puzzles,PuzzleListActivity activity, int freeCount, Boolean unlocked) {
		super(context, textViewResourceId, names);

		this.names = names;
		this.puzzles = puzzles;
		this.activity = activity;
		this.freeCount = freeCount;
		this.unlocked = unlocked;
 
 		// Decoded once per adapter and reused for every row's task.
 		completedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.completed_icon);
		notStartedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.not_started_icon);
		lockedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.locked_icon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LinearLayout lv;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.puzzle_and_status, null);
			lv = (LinearLayout)v;
			ImageView status = (ImageView) lv.findViewById(R.id.status);
			ImageView iv = (ImageView) lv.findViewById(R.id.grid);
			// The tags stay with these views for as long as the row is recycled, so bindTask can
			// find the row's earlier task.
			status.setTag(random.nextInt()); 
			iv.setTag(random.nextInt());
		}

		// Set the name
		String name = names.get(position);
		if (name != null) {
			lv = (LinearLayout)v;
			TextView listItemText = (TextView)lv.findViewById(R.id.puzzleName);
			listItemText.setText(name);

			Context context = this.getContext();
			Resources res = context.getResources();

			if (puzzles != null) {
				ImageView iv = (ImageView) lv.findViewById(R.id.grid);
				ImageView ivStatus = (ImageView) lv.findViewById(R.id.status);

				// puzzles is indexed by the same position as names, so both lists must stay
				// aligned.
				int playState = puzzles.get(position).playState;

				// Play state 4 is completed, 3 is started
				if (playState == 4) {
					ivStatus.setImageResource(R.drawable.completed_icon);
					ivStatus.setContentDescription(res.getString(R.string.completed));
				} else {
					ivStatus.setImageResource(android.R.color.transparent);
				}

				// The locked icon overrides the completed icon set just above; e.g. with freeCount
				// 2, position 2 is the first row that can be locked.
				if (position > freeCount - 1 && !PuzzleListActivity.canOpenPack(getContext().getApplicationInfo(), unlocked)  ) {
					ivStatus.setImageResource(R.drawable.locked_icon);
					ivStatus.setContentDescription(res.getString(R.string.locked));
				}

				// Each bind starts exactly one thumbnail task; only the icon handed to it differs:
				// completed icon, none when started, locked icon, none otherwise.
				if (playState == 4) {
					ThumbnailLoader task = new ThumbnailLoader(this, completedIcon,iv,puzzles,this.getContext().getCacheDir());
					bindTask(ivStatus, task); // to be able to cancel on rebinds
					task.execute(position);
				} else if (playState == 3){
					ThumbnailLoader task = new ThumbnailLoader(this, null,iv,puzzles,this.getContext().getCacheDir());
					bindTask(ivStatus, task); // to be able to cancel on rebinds
					task.execute(position);

					ivStatus.setContentDescription(res.getString(R.string.started));
				} else if (position > freeCount - 1 && !PuzzleListActivity.canOpenPack(getContext().getApplicationInfo(), unlocked)  ) {
					ThumbnailLoader task = new ThumbnailLoader(this, lockedIcon,iv,puzzles,this.getContext().getCacheDir());
					bindTask(ivStatus, task); // to be able to cancel on rebinds
					task.execute(position);

					ivStatus.setContentDescription(res.getString(R.string.locked));
				} else {
					ThumbnailLoader task = new ThumbnailLoader(this, null,iv,puzzles,this.getContext().getCacheDir());
					bindTask(ivStatus, task); // to be able to cancel on rebinds
					task.execute(position);
					ivStatus.setContentDescription(res.getString(R.string.notstarted));
				}
			}
		}

		return v;
	}

	/**
	 * Cancels the task previously recorded for the same status view and drops its listener before
	 * recording the new one.
	 */
	private void bindTask(ImageView ivStatus, ThumbnailLoader task) {
		// Cancel the existing task, if any
		ThumbnailLoader previousTask = tasksByView.get((Integer) ivStatus.getTag());
		if (previousTask != null) {
			previousTask.cancel(true);
			previousTask.listener = null;
		}

		// Store the new task
		tasksByView.put((Integer) ivStatus.getTag(), task);
	}

	@Override
	public void onBitmapReady(Bitmap bitmap, ImageView target) {
		target.setImageBitmap(bitmap);
	}
}
