/*
 * Shows one pack's puzzles and opens the grid for a tapped row. The pack id comes from the intent
 * and defaults to 0. Each onResume builds a new adapter from PuzzleLoader's list and stats, and
 * that adapter's freeCount decides which rows may open. A locked tap shows dialog 0; an open one
 * is remembered in the default shared preferences, then CrosswordActivity starts with the pack and
 * puzzle ids.
 */
package com.fenvidex.crossword;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The puzzles of one pack, each with its status icon and grid thumbnail.
 */
public class PuzzleListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	int packId;
	PuzzleListAdapter puzzleAdapter;
	private ListView puzzleListView;

	/**
	 * A full build opens every puzzle; a lite build only the free ones, unless unlocked is TRUE.
	 */
	static boolean canOpenPack(ApplicationInfo appInfo, Boolean unlocked) {
		// Boolean.TRUE.equals treats a null unlocked as false rather than unboxing it.
		return !AppConfig.isLiteBuild(appInfo) || Boolean.TRUE.equals(unlocked);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.puzzlelist);
		packId = getIntent().getIntExtra("packId", 0);
		setTitle(getString(R.string.pack_title_short) + " " + (packId + 1));

		puzzleListView = (ListView) findViewById(R.id.puzzlelist);
		puzzleListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
		applyStatusBarFlags();
		refreshPuzzles();
	}

	/**
	 * Rebuilds the list from the loaded pack, so cleared or played puzzles show their new state.
	 */
	public void refreshPuzzles() {
		ArrayList<Puzzle> puzzles = PuzzleLoader.getPuzzles(this, packId);
		// Index 3 of the stats, taken without the full count, is the locked tally; with 10 puzzles
		// and 2 locked, freeCount is 8.
		int freeCount = puzzles.size() - PuzzleLoader.getPuzzleStats(this, false, packId)[3];
		puzzleAdapter = new PuzzleListAdapter(this, R.layout.puzzle_and_status,
				PuzzleLoader.getPuzzleNames(this, packId), puzzles, this, freeCount, null);
		puzzleListView.setAdapter(puzzleAdapter);
	}

	public ListView getPuzzleListView() {
		return puzzleListView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position > freeCount - 1 is the same as position >= freeCount: with freeCount 8, row 7
		// opens and row 8 shows dialog 0 unless the build is full.
		if (position > puzzleAdapter.freeCount - 1 && !canOpenPack(getApplicationInfo(), null)) {
			showDialog(0);
			return;
		}
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(lastPackIdPrefKey, packId)
				.putInt(lastPuzzleIdPrefKey, position)
				.apply();
		Intent intent = new Intent(this, CrosswordActivity.class);
		intent.putExtra("packId", packId);
		intent.putExtra("puzzleId", position);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.puzzle_list_activity_actions, menu);
		// This screen hides the clear-all, backup and restore items of the shared menu; the tests
		// reach them from the pack list.
		menu.findItem(R.id.action_clear_all).setVisible(false);
		menu.findItem(R.id.action_backup).setVisible(false);
		menu.findItem(R.id.action_restore).setVisible(false);
		return true;
	}
}
