/*
 * Keeps puzzle progress in a SQLite file with one table per pack, each row holding a puzzle's id
 * text, answer string, elapsed time, cheat flag and created and modified times. Every method
 * reaches its table through getTableName, so the pack index picks the table for inserts, updates
 * and reads alike. insertAll seeds rows in one transaction, with defaults filled in by insertRow.
 * saveAnswer rewrites one puzzle's answer, clearAnswers resets a whole pack, and query returns a
 * pack's rows ordered by modification time. The tables must already exist; onCreate makes them for
 * a new file and onUpgrade for an older one.
 */
package com.fenvidex.crossword;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.fenvidex.crossword.puzzle.PuzzleContract.PuzzleColumns;

import java.util.ArrayList;
import java.util.HashMap;

public class PuzzleDatabase extends SQLiteOpenHelper {

    protected final static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * This order sets cursor column indices for callers that pass it: 0 is _id, 1 is answer, 2 is
     * puzzleId, 3 is elapsedTime, and so on. It differs from the column order in the CREATE TABLE
     * statements.
     */
    public static String[] projection = new String[]{
            "_id", "answer",
            "puzzleId", "elapsedTime",
            "cheat", "created",
            "modified"

    };

    /**
     * Maps each column name to itself. With a projection map set, SQLiteQueryBuilder rejects
     * projection columns that are not listed, so a new column must be added here as well as to the
     * tables.
     */
    public static HashMap<String, String> projectionMap;
    static {
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("answer", "answer");
        projectionMap.put("puzzleId", "puzzleId");
        projectionMap.put("elapsedTime", "elapsedTime");
        projectionMap.put("cheat", "cheat");
        projectionMap.put("created", "created");
        projectionMap.put("modified", "modified");
    }

    /**
     * Opens or creates puzzles.db at schema version 17. Raising that number makes the platform
     * call onUpgrade on existing installs before first use.
     */
    PuzzleDatabase(Context context) {
        super(context, "puzzles.db", null, 17);
    }

    /**
     * Runs only when the database file does not yet exist. Every table shares the same
     * seven-column layout, with _id as the integer row key.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table "puzzles" holds pack 0. The loop below adds "puzzles1" to "puzzles15" for
        // packs 1 to 15, matching getTableName.
        db.execSQL("CREATE TABLE " + "puzzles" + " (_id INTEGER PRIMARY KEY,"
                + "puzzleId" + " TEXT,"
                + "answer" + " TEXT,"
                + "elapsedTime" + " INTEGER,"
                + "cheat" + " BOOLEAN,"
                + "created" + " INTEGER,"
                + "modified" + " INTEGER"
                +  ");");
        // 15 numbered tables, so valid pack indices run from 0 to 15.
        for(int i = 1; i < 16; i++) {
            // For example, i = 4 creates puzzles4, the name that getTableName(4) returns.
            db.execSQL("CREATE TABLE " + "puzzles" + i + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
        }
    }

    /**
     * Runs when an installed database has a version below 17. It reads neither version number and
     * creates puzzles1 to puzzles15 with IF NOT EXISTS, so existing tables and their rows are left
     * as they are and a repeat run raises no error. The base table puzzles is not created here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 1 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 2 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 3 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 4 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 5 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 6 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 7 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 8 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 9 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 10 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 11 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 12 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 13 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 14 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "puzzles" + 15 + " (_id INTEGER PRIMARY KEY,"
                    + "puzzleId" + " TEXT,"
                    + "answer" + " TEXT,"
                    + "elapsedTime" + " INTEGER,"
                    + "cheat" + " BOOLEAN,"
                    + "created" + " INTEGER,"
                    + "modified" + " INTEGER"
                    +  ");");
    }

    /**
     * Maps a pack index to its table. For example, 0 gives "puzzles" and 3 gives "puzzles3".
     * There is no range check, and only 0 to 15 name tables that onCreate or onUpgrade make.
     */
    public String getTableName(int packIndex){
        String tableName = "puzzles";
        if(packIndex != 0){
            tableName = tableName + packIndex;
        }
        return tableName;
    }

    /**
     * Inserts each entry of values as a row of the pack's table inside one transaction.
     * setTransactionSuccessful is reached only if no insert threw, and endTransaction in the
     * finally block then commits. If an exception escapes first, endTransaction rolls back every
     * row of the batch. An empty list commits nothing, and context is only passed through to
     * insertRow.
     */
    public void insertAll(Context context, ArrayList<ContentValues> values, int packIndex){
        // For each item to insert, call the insert function
        SQLiteDatabase db = getWritableDatabase();
        try{
            db.beginTransaction();
            for(ContentValues value:values){
                insertRow(db, context, value, packIndex);
            }
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
    }

    /**
     * Writes one row through the caller's database handle, so it joins any transaction open on
     * that handle. Missing columns get defaults. For example, values holding only puzzleId "7" are
     * stored with answer "", elapsedTime 0 and cheat false, and created and modified are both set
     * to the current time. A null argument stores a row of defaults only.
     */
    public void insertRow(SQLiteDatabase db, Context context, ContentValues initialValues, int packIndex) {
        ContentValues values;
        // Setup default values:
        if (initialValues != null) {
            // Copying keeps the defaults added below out of the caller's ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // A single timestamp is read, so created and modified match when both are filled in.
        Long now = Long.valueOf(System.currentTimeMillis());

        if (values.containsKey("created") == false) {
            values.put("created", now);
        }

        if (values.containsKey("modified") == false) {
            values.put("modified", now);
        }

        if (values.containsKey("answer") == false) {
            values.put("answer", "");
        }

        if (values.containsKey("puzzleId") == false) {
            values.put("puzzleId", "");
        }

        if (values.containsKey("elapsedTime") == false) {
            values.put("elapsedTime", 0);
        }

        if (values.containsKey("cheat") == false) {
            values.put("cheat", false);
        }

        // SQLiteDatabase.insert returns -1 when the row cannot be written, so the check below
        // passes only for a stored row.
        Long rowId = db.insert(getTableName(packIndex), null, values);
        if (rowId > 0) {
            ContentUris.withAppendedId(PuzzleColumns.CONTENT_URI, rowId);
        }
    }

    /**
     * Has no where clause, so every row of the pack's table gets the dotted answer string and a
     * new modified time.
     */
    public void clearAnswers(int packIndex){
        ContentValues values = new ContentValues();
        values.put("modified", Long.valueOf(System.currentTimeMillis()));
        String puzzleAnswer = ".........................................................................................................................................................................";
        values.put("answer", puzzleAnswer);

        SQLiteDatabase db = getWritableDatabase();
        // If the update throws, the exception is printed and not rethrown, so a loop over packs
        // carries on to the next one.
        try {
            db.beginTransaction();
            db.update(getTableName(packIndex), values, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // The connection is closed after every call, and the next getWritableDatabase call
            // opens it again.
            db.close();
        }
    }

    /**
     * The table comes from grid.packIndex. The row is the one whose puzzleId text equals
     * grid.sequenceId.
     */
    public void saveAnswer(Context context, Puzzle grid){
        ContentValues values = new ContentValues();
        // modified is refreshed on every save, and query sorts rows by this column.
        values.put("modified", Long.valueOf(System.currentTimeMillis()));
        String answer = grid.serializeGrid();
        values.put("answer", answer);

        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // sequenceId is turned into text because puzzleId is stored as TEXT and selection
            // arguments are strings. If no row has that id, the update changes nothing and raises
            // no error.
            db.update(getTableName(grid.packIndex), values, "puzzleId" + "=?", new String[]{"" + grid.sequenceId});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            db.close();
        }

        db = getWritableDatabase();
        Cursor c = query(PuzzleDatabase.projection, null, new String[] {  }, null, 0);
        while(c.moveToNext()){
            int puzzleId = c.getInt(2);
            answer = c.getString(1);
        }
        c.close();
    }


    /**
     * Passes no database, so the other overload opens a readable one.
     */
    public Cursor query(String[] projection,
                        String selection, String[] selectionArgs, String sortOrder, int packIndex) {
        return this.query(null, projection, selection, selectionArgs, sortOrder, packIndex);
    }

    /**
     * Builds the query on the pack's table through SQLiteQueryBuilder, and rows always come back
     * sorted by modified, oldest first. selection and selectionArgs form the WHERE clause, and a
     * null selection returns every row of the table.
     */
    public Cursor query(SQLiteDatabase db, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder, int packIndex) {

        // A caller that already holds a handle, such as one inside a transaction, can pass it in;
        // otherwise the helper's readable database is used.
        if (db == null) {
            db = getReadableDatabase();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName(packIndex));
        qb.setProjectionMap(projectionMap);
        Cursor c = qb.query(
                db,           // The database to query
                projection,  // The columns to return from the query
                selection,   // The columns for the where clause
                selectionArgs,           // The values for the where clause
                null,
                null,
                "modified asc");
        return c;
    }


}
