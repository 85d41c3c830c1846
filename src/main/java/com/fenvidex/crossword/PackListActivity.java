/*
 * Builds the launcher list from two parallel lists, names and counts, where index i of each
 * describes pack i, for i from 0 up to AppConfig.packCount - 1. onCreate attaches the adapter
 * once. Every onResume reloads preferences, refills both lists and notifies the adapter, so
 * progress made on other screens shows on return. A tap hands the row position to
 * PuzzleListActivity as its packId.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher screen: every pack with its not started, started, completed and locked counts.
 */
public class PackListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * True while a promo is stored in "myCustomSharedPrefs"; the menus then show "More".
	 */
	public static boolean showMoreMenu = false;
	public static String promoDirName = "promo";
	public static String imageDirName = "images";
	public static String promoFileName = "promo.png";

	private ArrayList<String> packNames = new ArrayList<String>();
	private ArrayList<Integer[]> packCounts = new ArrayList<Integer[]>();
	private PackListAdapter packAdapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.packlist);

		packAdapter = new PackListAdapter(this, R.layout.pack_and_status, packNames, packCounts, this);
		ListView packList = (ListView) findViewById(R.id.packlist);
		packList.setAdapter(packAdapter);
		packList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences load before the rows are rebuilt, so settings changed meanwhile already
		// apply to this refresh.
		loadPreferences();
		applyStatusBarFlags();
		refreshPacks();
		showNewsletterPromptIfNeeded(this);
	}

	/**
	 * Recomputes every pack's counts; the whole pack counts when it can be opened.
	 */
	public void refreshPacks() {
		// Read again on every refresh, so a promo stored or removed since the last resume changes
		// the menus.
		showMoreMenu = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE).getString("title", null) != null;
		// With null for unlocked, canOpenPack is true only on a full build, so a lite build is
		// counted with fullCount false.
		boolean fullCount = PuzzleListActivity.canOpenPack(getApplicationInfo(), null);
		packNames.clear();
		packCounts.clear();
		for (int packId = 0; packId < AppConfig.packCount; packId++) {
			packNames.add(getString(R.string.pack_title_short) + " " + (packId + 1));
			packCounts.add(PuzzleLoader.getPuzzleStats(this, fullCount, packId));
		}
		packAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PuzzleListActivity.class);
		// The position is the pack id because row i was built for pack i.
		intent.putExtra("packId", position);
		startActivity(intent);
	}
}
