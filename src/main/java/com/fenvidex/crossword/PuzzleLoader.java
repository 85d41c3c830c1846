/*
 * Loads each puzzle pack from a bundled raw resource, merges in saved answers from a per-pack
 * database table, and caches the result in static maps keyed by the pack id as a decimal string.
 * getPuzzles, getPuzzleNames and getPuzzleStats load on demand through load, which returns early
 * once a pack's list is cached. reload and reloadAll clear the cached list first to force a fresh
 * read. load opens a new PuzzleDatabase each time and closes it through closeCache when done.
 */
package com.fenvidex.crossword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PuzzleLoader {

	/**
	 * Insertion-ordered, so reloadAll reloads packs in the order they were first loaded; a null
	 * value marks a pack as needing a fresh load.
	 */
	static LinkedHashMap<String, ArrayList<Puzzle>> puzzlesById = new LinkedHashMap<String, ArrayList<Puzzle>>();
	static Map<String, ArrayList<String>> puzzleNamesById = new HashMap<String, ArrayList<String>>();
	private static PuzzleDatabase diskCache;

	public static ArrayList<Puzzle> getPuzzles(Context context, int packId) {
		// Loads the set when it is not cached yet.
		if (puzzlesById.get("" + packId) == null) {
			load(context, packId);
		}
		return puzzlesById.get("" + packId);
	}
	public static ArrayList<String> getPuzzleNames(Context context, int packId) {
		ArrayList<String> names = puzzleNamesById.get("" + packId);
		if (names == null) {
			load(context, packId);
		}
		return puzzleNamesById.get("" + packId);
	}
	/**
	 * Only the puzzle list is cleared; the names list is overwritten when load finishes.
	 */
	public static void reload(Context context, int packId) {
		puzzlesById.put("" + packId, null);
		load(context, packId);
	}
	public static void reloadAll(Context context) {
		ThumbnailLoader.deleteAllCachedBitmaps(context.getCacheDir());
		Set<String> keys = puzzlesById.keySet();
		// Each put replaces the value of a key already present, which does not change the key set
		// structurally, so loading inside this loop does not break the iteration.
		for (String key : keys) {
			puzzlesById.put("" + key, null);
			load(context, Integer.parseInt(key));
		}
	}
	public static void load(Context context, int packId)
	{
		ArrayList<Puzzle> puzzles = puzzlesById.get("" + packId);
		if (puzzles != null) {
			return;
		}
		diskCache = new PuzzleDatabase(context);
		puzzles = new ArrayList<Puzzle>();
		ArrayList<String> puzzleNames = new ArrayList<String>();
		DataInputStream in = null;
		HashMap<Integer, Puzzle> puzzlesBySequenceId = new HashMap<Integer, Puzzle>();
		try {
			// Packs 0 to 14 each map to one raw resource; any other id leaves in null, so the
			// first read throws and the catch ends the load with an empty list cached.
			if (packId == 0){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background));
			}else if (packId == 1){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background2));
			}else if (packId == 2){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background3));
			}else if (packId == 3){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background4));
			}else if (packId == 4){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background5));
			}else if (packId == 5){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background6));
			}else if (packId == 6){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background7));
			} else if (packId == 7) {
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background8));
			}else if (packId == 8){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background9));
			}else if (packId == 9){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background10));
			}else if (packId == 10){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background11));
			}else if (packId == 11){
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background12));
			} else if (packId == 12) {
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background13));
			} else if (packId == 13) {
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background14));
			} else if (packId == 14) {
				in = new DataInputStream(context.getResources().openRawResource(R.raw.background15));
			}
			// The leading string is read and discarded only to move the stream past it; the int
			// after it gives how many puzzle records follow.
			in.readUTF();
		int numberToLoad = in.readInt();
		ArrayList<Puzzle> incompletePuzzles = new ArrayList<Puzzle>();
		StringBuilder puzzleIds = new StringBuilder();
		for (int i=0; i<numberToLoad; i++) {
			Puzzle puzzle = new Puzzle(context);
			puzzle.packIndex = packId;
			puzzle.id = i;
			// Each record starts with two ints: the first is skipped, the second is the sequence
			// id that keys saved state. Pack 0 shifts it up by one, so a stored 0 becomes 1.
			in.readInt();
			int puzzleSequenceId = in.readInt();
			if (packId == 0) {
				puzzleSequenceId += 1;
			}
			puzzle.load(in, false);
			puzzles.add(puzzle);
			String name = "Puzzle " + (i+1);
			puzzleNames.add(name);
			// The sequence id becomes the puzzleId column written below.
			puzzle.sequenceId = puzzleSequenceId;
			puzzleIds.append("puzzleId = ").append(puzzleSequenceId).append(",");
			puzzlesBySequenceId.put(puzzleSequenceId, puzzle);
			incompletePuzzles.add(puzzle);
		}
		Cursor result;
		// Need to look for saved state. Load state into
		// the existing puzzles	
		result = diskCache.query(PuzzleDatabase.projection, null, new String[]{}, null, packId);
		// Column 2 holds the sequence id and column 1 the saved grid; rows whose id matches no
		// puzzle in this pack are skipped, and each matched puzzle drops out of incompletePuzzles.
		while (result.moveToNext()) {
			int puzzleDataId = result.getInt(2);
			String answer = result.getString(1);
			Puzzle puzzleData = puzzlesBySequenceId.get(puzzleDataId);
			if (puzzleData == null) continue;
			puzzleData.restoreGrid(answer);
			incompletePuzzles.remove(puzzleData);
		}
		result.close();
		ArrayList<ContentValues> valuesToInsert = new ArrayList<ContentValues>();
		// Puzzles with no saved row get a row built from their freshly loaded grid, so the next
		// load can find them in the table.
		for (int i=0; i<incompletePuzzles.size(); i++) {
			ContentValues values = new ContentValues();
			Puzzle puzzle = incompletePuzzles.get(i);
			String answer = puzzle.serializeGrid();
			values.put("puzzleId", "" + puzzle.sequenceId);
			values.put("answer", answer);
			valuesToInsert.add(values);
		}
		
		diskCache.insertAll(context.getApplicationContext(), valuesToInsert, packId);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			try{
				// Runs whether or not loading failed, so a pack is cached after load even if
				// partial or empty; close errors are ignored.
				puzzlesById.put("" + packId, puzzles);
				puzzleNamesById.put("" + packId, puzzleNames);
				if (in != null)
					in.close();
				} catch( IOException e){}
			closeCache();
		}
	}

	/**
	 * Returns {incomplete count beyond the limit, state-3 count, state-4 count, limit}; puzzleId
	 * is used as a pack id. States 0 and 2 count as incomplete, and other states are not counted.
	 */
	public static Integer[] getPuzzleStats(Context context, boolean fullCount, int puzzleId) {
		Integer[] a = new Integer[4];
		if (puzzlesById.isEmpty() || puzzlesById.get("" + puzzleId) == null) {
			load(context, puzzleId);
		}
		ArrayList<Puzzle> puzzles = puzzlesById.get("" + puzzleId);
		int incomplete = 0;
		int countCup = 0;
		int countWrong = 0;
		for (Puzzle puzzle : puzzles) {
				if (puzzle.playState == 4) {
					countCup++;
				}
				else if (puzzle.playState == 2 || puzzle.playState == 0) {
					incomplete++;
				}
				else if (puzzle.playState == 3) {
					countWrong++;
				}
		}
		// With fullCount the limit stays 0 and a[0] is the raw incomplete count. Otherwise the
		// limit is the pack size minus that pack's AppConfig value: for 50 puzzles and a value of
		// 10, max is 40, so 45 incomplete puzzles give a[0] = 5, while 30 give 0 after clamping.
		int max = 0;
		if (!fullCount) {
			if (puzzleId == 0) {
				max = puzzles.size() - AppConfig.optionJ;
			} else if (puzzleId == 1) {
				max = puzzles.size() - AppConfig.optionK;
			} else if (puzzleId == 2) {
				max = puzzles.size() - AppConfig.optionL;
			}
			else if (puzzleId == 3) {
				max = puzzles.size() - AppConfig.optionM;
			} else if (puzzleId == 4) {
				max = puzzles.size() - AppConfig.optionN;
			}
			else if (puzzleId == 5) {
				max = puzzles.size() - AppConfig.optionO;
			} else if (puzzleId == 6) {
				max = puzzles.size() - AppConfig.optionP;
			}
			else if (puzzleId == 7) {
				max = puzzles.size() - AppConfig.optionQ;
			}else if (puzzleId == 8) {
				max = puzzles.size() - AppConfig.optionR;
			}else if (puzzleId == 9) {
				max = puzzles.size() - AppConfig.optionS;
			}else if (puzzleId == 10) {
				max = puzzles.size() - AppConfig.optionT;
			}else if (puzzleId == 11) {
				max = puzzles.size() - AppConfig.optionU;
			} else if (puzzleId == 12) {
				max = puzzles.size() - AppConfig.optionV;
			}else if (puzzleId == 13) {
				max = puzzles.size() - AppConfig.optionW;
			}else if (puzzleId == 14) {
				max = puzzles.size() - AppConfig.optionX;
			} else {
				max = puzzles.size() - AppConfig.optionJ;
			}
		}
		incomplete -= max;
		a[0] = incomplete < 0 ? 0 : incomplete;
		a[1] = countWrong;
		a[2] = countCup;
		a[3] = max;
		return a;
	}
	public static void closeCache() {
		if (diskCache != null)
		diskCache.close();
	}
}
