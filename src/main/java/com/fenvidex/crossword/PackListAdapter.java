/*
 * Builds one list row per pack, showing the pack name and its not-started, started, completed and
 * locked counts. names and counts are parallel lists read at the same position, and each counts
 * entry must hold at least four values in that order. Rows are recycled, so the name, the counts
 * and the visibility of the locked row are set again on every call. On screens whose shorter side
 * is at most 480 pixels, the count text is made smaller.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PackListAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<String> names = null;
	private PackListActivity packList = null;
	private ArrayList<Integer[]> counts;

	public PackListAdapter(Context context, int textViewResourceId,
                           ArrayList<String> objects, ArrayList<Integer[]> counts, PackListActivity parent) {
		super(context, textViewResourceId, objects);
		this.names = objects;
		packList = parent;
		this.counts = counts;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only a fresh row is inflated; a recycled convertView already has the pack_and_status
		// layout.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.pack_and_status, null);
		}
		String tmpName = names.get(position);
		if (tmpName != null) {

			LinearLayout ll = (LinearLayout) v;
			TextView item = (TextView) ll.findViewById(R.id.pack_name);
			
			item.setText(tmpName);

			TextView notStartedCount = (TextView) ll.findViewById(R.id.not_started_count);
			TextView startedCount = (TextView) ll.findViewById(R.id.started_count);
			TextView completedCount = (TextView) ll.findViewById(R.id.completed_count);
			TextView lockedTitle = (TextView) ll.findViewById(R.id.locked_count);
			Integer[] counts = this.counts.get(position);
			// The counts are turned into strings because TextView.setText with an int would treat
			// the number as a string resource id.
			String notStarted = "" + counts[0];
			String started = "" + counts[1];
			String completed = "" + counts[2];
			String locked = "" + counts[3];
			notStartedCount.setText(notStarted);
			startedCount.setText(started);
			completedCount.setText(completed);
			// Layouts without a locked_count view skip this block. A zero locked count hides the
			// whole locked row, and a recycled row shows it again.
			if(lockedTitle != null){
				LinearLayout lockedRow = (LinearLayout) ll.findViewById(R.id.locked);
				if(counts[3].intValue() == 0){
					lockedRow.setVisibility(View.GONE);
				}else{
					lockedRow.setVisibility(View.VISIBLE);
					lockedTitle.setText(locked);
				}				
			}

			WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if(w != null){
				Display d = w.getDefaultDisplay();
				int width = d.getWidth();
				int height = d.getHeight();

				// The shorter side decides. For example, a 480 by 800 display gives 480, so the
				// counts drop to 15 sp.
				int resolution = Math.min(width, height);

				// On small screens use a smaller font for the counts.
				if(resolution <= 480) {
					notStartedCount.setTextSize(15);
					startedCount.setTextSize(15);
					completedCount.setTextSize(15);
					if(lockedTitle != null) lockedTitle.setTextSize(15);
				}	
			}
		}
		
		return v;
	}
}
