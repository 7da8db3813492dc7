/*
 * Wraps one SQLite database, opened through AppData under a fixed file name and schema version,
 * behind a shared instance that getInstance creates and opens on first use. Generic helpers query,
 * count, insert, update and delete by table name and where clause. Table-specific methods build on
 * them to track test answers, test JSON, attempt ids, answer-sheet uploads, audio items, a typed
 * cache and per-user JSON snapshots of catalog screens. Older methods use the db field, which
 * stays null until open() runs; the snake-case methods ask AppData for a database on each call.
 */
package com.telranix.android.sealink.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telranix.android.sealink.barCodeScanDetail.AudioDetailHandler;
import com.telranix.android.sealink.models.UploadSheetBean;
import com.telranix.android.sealink.utils.CommonUtilities;
import com.telranix.android.sealink.utils.SharedPrefManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    /**
     * Shared instance that getInstance fills on its first call; it is public and static, so any
     * code can read or replace it.
     */
    public static DBHelper dbhelper;
    /**
     * Holds the row count from the latest call of the private getFullCount, shared by all
     * instances; if a call fails after its query succeeds, that call returns whatever count the
     * previous call left here.
     */
    public static int no;


	public static int recordCount;

	/*
	 * Database details
	 */
	private static final int DATABASE_VERSION = 34;

	/**
	 * Passed with DATABASE_VERSION to AppData's constructor, so every DBHelper instance opens the
	 * same database file.
	 */
	private static final String DATABASE_NAME = "classroom_prog.db";


	// Variable to hold the database instance
	private SQLiteDatabase db;
	// Context of the application using the database.
	private final Context context;
	// Database open/upgrade helper
	private final AppData dbHelper;

	/**
	 * Only builds the open helper and does not open anything, so db stays null until open() is
	 * called, which getInstance does right after construction.
	 */
	public DBHelper(Context _context) {
		context = _context;
		// The null argument is the cursor factory slot, so cursors come from the default factory.
		dbHelper = new AppData(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Creates the instance only when none exists, so the Context given on later calls is ignored
	 * and the first caller's Context is kept for the life of the process.
	 */
	public static DBHelper getInstance(Context context) {
		try {
			if (dbhelper == null) {
				// The field is assigned before open() runs, so if open() throws
				// IllegalStateException the stored instance keeps a null db and later calls return
				// it without trying to open again.
				dbhelper = new DBHelper(context);
				dbhelper.open();
			}
		}
		catch (IllegalStateException e) {

		}
		return dbhelper;
	}

	/**
	 * Closes the connection held in db when it is open; the static instance is not cleared, so
	 * getInstance keeps returning this same object afterwards.
	 */
	public void close() {
		if (db.isOpen())
			db.close();
	}

	/**
	 * Any exception, including the one raised while db is still null before open(), is reported as
	 * a closed database rather than thrown.
	 */
	public boolean dbOpenCheck(){
		try {
			if (db.isOpen())
				return true;
			return false;
		}catch (Exception e){
			return false;
		}
	}

	/**
	 *
	 * @param date
	 */
	public void deleteRecords(String date) {
		// The pattern goes through LIKE, so a caller can pass % or _ wildcards to match several
		// dates; String.valueOf turns a null date into the text null instead of binding SQL NULL.
		String whereClause = "date like ?";
		db.delete("Notifications", whereClause, new String[]{String.valueOf(date)});
	}

	/**
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public void deleteRecords(String table, String whereClause,
			String[] whereArgs) {
		// Passing a null whereClause deletes every row of the table; exceptions reach the caller,
		// unlike deleteTable.
		db.delete(table, whereClause, whereArgs);
	}


	/**
	 * Adds one row per call with no duplicate check, so answering the same question twice stores
	 * two rows.
	 */
	public void insertTestDetails(String user_id,String test_id,int section_no,String ques_type,
			String question_id,String answer_given,String correct,int result,int time){
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("test_id", test_id);
		cv.put("section_no", section_no);
		cv.put("ques_type", ques_type);
		cv.put("question_id", question_id);
		cv.put("answer_given", answer_given);
		cv.put("correct", correct);
		cv.put("result", result);
		cv.put("time", time);
		// SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing, and
		// the result is not checked, so the log line below is written either way.
		db.insert("test_details", null, cv);
		CommonUtilities._Log(CommonUtilities.logs.e, "DB helper", "data inserted");
	}
	/**
	 * DELETE ALL RECORDS FROM TABLE
	 */
	public int deleteAll() {
		// A null where clause deletes every row; the return value is the number of rows removed,
		// for example 5 when the table held five notifications.
		return db.delete("Notifications", null, null);

	}

	/**
	 * Same delete as deleteRecords(table, ...), but any exception is logged and swallowed, so
	 * callers cannot tell whether rows were removed.
	 */
	public void deleteTable(String table, String whereClause,
			String[] whereArgs) {
		try{
			db.delete(table, whereClause, whereArgs);
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
	}

	/**
	 * The condition is used as written with no bound arguments, so it must carry its own literal
	 * values; the caller owns the returned cursor and must close it.
	 */
	public Cursor getCursorValues(String tableName, String[] coloumns,
								  String condition, String sort) {
		return db.query(false, tableName, coloumns, condition, null, null,
				null, sort, null);
	}

	/**
	 * Public form for callers whose where text already contains literal values; it binds no
	 * arguments.
	 */
	public int getFullCount(String tableName, String where) {
		return getFullCount(tableName, where, null);
	}

	/**
	 * Counts by fetching every matching row and reading the cursor's row count, and also stores
	 * the result in the static no field. The query runs before the try block, so an error in the
	 * query itself, such as a missing table, reaches the caller. Example: where "test_id = ? AND
	 * user_id = ?" with args {"5","7"} and two matching rows gives no = 2 and returns 2.
	 */
	private int getFullCount(String tableName, String where, String[] whereArgs) {
		CommonUtilities._Log(CommonUtilities.logs.e,"1 getFullCount", "table=" + tableName + " where=" + where);
		Cursor cursor = db.query(false, tableName, null, where, whereArgs, null,
				null, null, null);
		try{
			if (cursor != null) {
				cursor.moveToFirst();
				no = cursor.getCount();
				CommonUtilities._Log(CommonUtilities.logs.e,"getFullCount", "no=" + no);
				cursor.close();
				CommonUtilities._Log(CommonUtilities.logs.e,"getFullCount", "Cursor closed");
			}
		}
		catch (Exception ee) {
			CommonUtilities._Log(CommonUtilities.logs.e,"Error Occurred", ee.getMessage());
		}
		finally {
			cursor.close();
		}
		return no;
	}

	/**
	 * Same query as getCursorValues; the condition carries literal values and the caller must
	 * close the cursor.
	 */
	public Cursor getTableRecords(String tableName, String[] coloumns,
			String condition, String sort) {
		return db.query(false, tableName, coloumns, condition, null, null,
				null, sort, null);
	}

	/**
	 * Reads one integer column from every matching row, in the given sort order, and returns null
	 * rather than an empty array when nothing matches.
	 */
	public Integer[] getValuesInt(boolean distinct, String tableName,
								  String coloumn, String condition, String sort) {
		ArrayList<Integer> ar_values = new ArrayList<Integer>();
		Integer[] values = null;
		Cursor cursor = null;
		try {
			cursor = db.query(distinct, tableName, new String[] { coloumn },
					condition, null, null, null, sort, null);

			if (!cursor.moveToFirst())
				return null;
			else {
				do {
					ar_values.add(cursor.getInt(cursor.getColumnIndex(coloumn)));
				} while (cursor.moveToNext());

			}
			// Sizing the array with the cursor's row count makes it exactly as long as the list
			// filled above.
			values = ar_values.toArray(new Integer[cursor.getCount()]);
		} finally {
			cursor.close();
		}
		return values;
	}


	/**
	 * Sorting by id makes the first row the one with the lowest id, so the table must have an id
	 * column; returns null when no row matches and the column's text otherwise.
	 */
	public String getValue(String tableName, String coloumn, String condition) {
		String value="";
		Cursor cursor = db.query(false, tableName, new String[] { coloumn },
				condition, null, null, null, "id", null);
		try {
			if (!cursor.moveToFirst())
				return null;

			else {
				value = cursor.getString(0);
			}

		} finally {
			cursor.close();
		}
		return value;
	}

	/**
	 * String version of getValuesInt: returns null both when nothing matches and when any
	 * exception is thrown, which is logged first.
	 */
	public String[] getValues(boolean distinct, String tableName,
							  String coloumn, String condition, String sort) {

		ArrayList<String> ar_values = new ArrayList<String>();
		String[] values = null;
		Cursor cursor = null;
		try {
			cursor = db.query(distinct, tableName, new String[] { coloumn },
					condition, null, null, null, sort, null);

			if (!cursor.moveToFirst())
				return null;
			else {
				do {
					ar_values.add(cursor.getString(cursor
							.getColumnIndex(coloumn)));
				} while (cursor.moveToNext());

			}
			values = ar_values.toArray(new String[cursor.getCount()]);
		} catch (Exception e) {

			CommonUtilities._Log(CommonUtilities.logs.e,"fhgjdjfjffh",e.getMessage());
			return null;
		} finally {
			cursor.close();
		}
		return values;
	}

	/**
	 * Reads each value as text and parses it, so one non-numeric value such as "x" among {"3","x"}
	 * throws NumberFormatException and the whole call returns null instead of a partial array.
	 */
	public Integer[] getValues1(boolean distinct, String tableName,
								String coloumn, String condition, String sort) {

		ArrayList<Integer> ar_values = new ArrayList<Integer>();
		Integer[] values = null;
		Cursor cursor = null;
		try {
			cursor = db.query(distinct, tableName, new String[] { coloumn },
					condition, null, null, null, sort, null);

			if (!cursor.moveToFirst())
				return null;
			else {
				do {
					ar_values.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex(coloumn))));
				} while (cursor.moveToNext());

			}
			values = ar_values.toArray(new Integer[cursor.getCount()]);
		} catch (Exception e) {

			CommonUtilities._Log(CommonUtilities.logs.e,"fhgjdjfjffh",e.getMessage());
			return null;
		} finally {
			cursor.close();
		}
		return values;
	}

	/**
	 * INSERT IN TABLE
	 *
	 * @param tableName
	 * @param value
	 */
	public long insertContentVals(String tableName, ContentValues value) {
		// Returns the new row id, or -1 when insert reports a failure, or 0 when an exception
		// escapes the insert, such as when the database is closed.
		long resp=0;
		try {
			resp = db.insert(tableName, null, value);
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
		return resp;
	}

	/**
	 * Insert in Table using coloumn name and value pair
	 *
	 * @param TABLE_NAME
	 * @param coloumns
	 * @param values
	 */
	public void insertInTableViaArray(final String TABLE_NAME,
									  final String[] coloumns, final String[] values) {
		// Pairs names and values by index and stores every value as text; values must be at least
		// as long as coloumns, otherwise the index error is caught before the insert and no row is
		// written, while extra values are ignored.
		try {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < coloumns.length; i++) {
					cv.put(coloumns[i], values[i]);
				}
				db.insert(TABLE_NAME, null, cv);
		} catch (Exception ee) {
			ee.printStackTrace();
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(ee));
		}
		return;
	}

	/**
	 *
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {
		// Prefers a writable database and falls back to a readable one on any failure, in which
		// case later writes through db fail.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			db = dbHelper.getReadableDatabase();
		}
	}

	public int updateRecords(String tableName, ContentValues updatedValues,
			String whereClause, String[] whereArgs) {
		// Returns the number of rows changed, 0 when the where clause matches nothing.
		return db.update(tableName, updatedValues, whereClause, whereArgs);
	}

	/**
	 * @param user_id
	 * @param test_id
	 * @param jsonString
	 */
	public void insertTestJson(String user_id,String main_cat_id,String test_id,String jsonString,int isMock,
							   int language,String test_name,int totalquestions,String time,long time_to_resume_test,int test_started) {
		// Adds a test_json row on every call without checking for an existing test and user pair;
		// any exception is swallowed without logging.
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_id", test_id);
			cv.put("user_id", user_id);
			cv.put("main_cat_id",main_cat_id);
			cv.put("Jsonstring", jsonString);
			cv.put("isMock",isMock);
			cv.put("language",language);
			cv.put("test_name",test_name);
			cv.put("totalquestions",totalquestions);
			cv.put("time",time);
			cv.put("time_to_resume_test",time_to_resume_test);
			cv.put("test_started",test_started);
			db.insert("test_json", null, cv);
			return;
		} catch (Exception ex) {
		}
	}

	/**
	 * @param user_id
	 * @param test_id
	 * @param jsonString
	 */
	public void insertTestJson(String test_id,String jsonString,String user_id) {
		// Unlike the other overloads, this one takes test_id first and user_id last, so callers
		// must pass arguments in that order.
		CommonUtilities._Log(CommonUtilities.logs.e, "testid ", ""+test_id +" user_id "+user_id+" testJson "+jsonString);
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_id", test_id);
			cv.put("Jsonstring", jsonString);
			cv.put("user_id", user_id);

			db.insert("test_json", null, cv);
		} catch (Exception ex) {
		}

	}
	/**
	 * @param user_id
	 * @param test_id
	 * @param jsonString
	 */
	public void insertTestJson(String user_id,String test_id,String jsonString,int isMock,
							   int language,String test_name,int totalquestions,String time,long time_to_resume_test,int test_started,String main_cat_id) {
		// Same columns as the first eleven-argument overload, but main_cat_id comes last; Java
		// picks between the two by where the String sits among the int and long parameters.
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_id", test_id);
			cv.put("user_id", user_id);
			cv.put("Jsonstring", jsonString);
			cv.put("isMock",isMock);
			cv.put("language",language);
			cv.put("test_name",test_name);
			cv.put("totalquestions",totalquestions);
			cv.put("time",time);
			cv.put("time_to_resume_test",time_to_resume_test);
			cv.put("test_started",test_started);
			cv.put("main_cat_id",main_cat_id);
			db.insert("test_json", null, cv);
			return;
		} catch (Exception ex) {
		}
	}
	/**
	 *
	 * @param tableName
	 * @param contentValues
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int updateDTFlag(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
		// Same update as updateRecords: returns the count of changed rows and lets exceptions
		// reach the caller.
		return db.update(tableName, contentValues, whereClause, whereArgs);
	}

	/**
	 * select count(*) yields exactly one row, so the answer depends only on whether that count is
	 * above zero; any exception is logged and reported as false.
	 */
	public boolean isTTakenIdExists(String testId, String userId) {
		String query = "select count(*) from ttakenId where test_id=? and user_id=?;";
		boolean flag=false;
		try {
			Cursor cursor = db.rawQuery(query, new String[]{testId ,userId});
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					flag = true;
					return flag;
				}
			}
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
		return flag;
	}


	/**
	 * Writes to the table named ttakenId with no duplicate check, unlike insertTtaken, which
	 * writes to ttaken_table and skips rows that already exist.
	 */
	public void insertTTaken(String testId, String ttakenId,String userId)
	{
		try {
			ContentValues cv = new ContentValues();
			cv.put("test_id", testId);
			cv.put("ttakenId", ttakenId);
			cv.put("user_id", userId);
			db.insert("ttakenId", null, cv);

		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
	}

	/**
	 * When several rows match, the first one the query returns is used; returns an empty string
	 * when none match or when an exception occurs.
	 */
	public String getTTakenID(String testId, String userId)
	{
		String ttakenId="";

		try {
			String query = "select ttakenId from ttakenId where user_id=? and test_id=?";

			Cursor c = db.rawQuery(query, new String[]{userId, testId});

			if (c.moveToFirst())
				ttakenId = c.getString(0);


		}catch (Exception e){}
		return ttakenId;
	}

	/**
	 * Returns "N" when no test_info row exists for the pair, an empty string when an exception
	 * occurs, and otherwise the stored value.
	 */
	public String getTestAttemptedVal(String test_id, String user_id){
		String attempted = "";
		try {
			Cursor c = db.rawQuery("SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?",
					new String[]{String.valueOf(test_id), String.valueOf(user_id)});
			if(c.getCount() > 0) {
				if (c.moveToFirst())
					attempted = c.getString(0);
			}else{
				attempted = "N";
			}
		}catch (Exception e){}
		return attempted;
	}

	/**
	 * Inserts only when no row already has the exact same test, user and attempt id, so calling it
	 * twice with the same triple leaves one row.
	 */
	public void insertTtaken(String user_id, String test_id, String ttaken_id){
		try {
			int isRecord = getFullCount("ttaken_table", "test_id = ? AND user_id = ? AND ttakenId = ?",
					new String[]{String.valueOf(test_id), String.valueOf(user_id), String.valueOf(ttaken_id)});
			CommonUtilities._Log(CommonUtilities.logs.e,"insertTtaken", "isRecord1=" + isRecord);
			if (isRecord < 1) {
				ContentValues cv = new ContentValues();
				cv.put("test_id", test_id);
				cv.put("user_id", user_id);
				cv.put("ttakenId", ttaken_id);
				db.insert("ttaken_table", null, cv);
			}
		}catch (Exception e){}
	}

	/**
	 * Orders by id descending and limits to one row, so the loop runs at most once and returns the
	 * highest id; for ids 4 and 9 under the user it returns 9, and 0 when none exist. The LIKE
	 * match means % or _ in user_id act as wildcards.
	 */
	public int getLastTestJSON(String user_id){
		Cursor c = null;
		int id = 0;
		try{
			c = db.query(true, "test_json", new String[] { "id" },
					"user_id LIKE ?", new String[]{String.valueOf(user_id)}, null, null, "id DESC", "1",null);

			if (!c.moveToFirst())
				return id;
			else {
				do {
					id = c.getInt(0);
				} while (c.moveToNext());

			}
		}catch (Exception e){e.printStackTrace();}
		return id;
	}
	/**
	 * @param user_id
	 * @param test_id
	 * @param jsonString
	 */
	public void insertTestJson(String user_id,String main_cat_id,String test_id,String jsonString,int isMock,
							   int language,String test_name,int totalquestions,String time,long time_to_resume_test,int test_started,
							   int entered_via_analysis) {
		// Inserts only when no test_json row exists for the test and user; an existing row is left
		// unchanged, not updated with the new values.
		try {
			int isRecord = getFullCount("test_json", "test_id = ? AND user_id = ?",
					new String[]{String.valueOf(test_id), String.valueOf(user_id)});
			CommonUtilities._Log(CommonUtilities.logs.e,"insertTestJson", "isRecord=" + isRecord);
			if(isRecord < 1) {
				ContentValues cv = new ContentValues();
				cv.put("test_id", test_id);
				cv.put("user_id", user_id);
				cv.put("main_cat_id", main_cat_id);
				cv.put("Jsonstring", jsonString);
				cv.put("isMock", isMock);
				cv.put("language", language);
				cv.put("test_name", test_name);
				cv.put("totalquestions", totalquestions);
				cv.put("time", time);
				cv.put("entered_via_analysis", entered_via_analysis);
				cv.put("time_to_resume_test", time_to_resume_test);
				cv.put("test_started", test_started);
				db.insert("test_json", null, cv);
			}
			return;
		} catch (Exception ex) {
		}
	}

	/**
	 * Deletes every sectional_timing row for the test, user and section, all bound as text.
	 */
	public void deleteFirstRow(String testId, String userId, int sec_no) {
		try {
			CommonUtilities._Log(CommonUtilities.logs.e,"DB", "deleteFirstRow call sec_no="+sec_no);
			String query = "delete from sectional_timing where test_id = ? AND user_id = ? AND section_no = ?";
			db.execSQL(query, new Object[]{String.valueOf(testId), String.valueOf(userId), String.valueOf(sec_no)});
		}catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e,"DB", Log.getStackTraceString(e));
		}
	}

	/**
	 * Runs any SQL with bound arguments and hands the cursor to the caller, who must close it.
	 */
	public Cursor getRows(String query, String[] args){
		return db.rawQuery(query, args);
	}

	/**
	 * Keeps at most one row per cache type by updating when a row exists and inserting otherwise.
	 * The cache_date written here is what getCacheData compares with CommonUtilities.getDateTime()
	 * to decide whether the entry is still valid.
	 */
	public void setCacheData(int expiry, String cacheType, String cacheData) {
		CommonUtilities._Log(CommonUtilities.logs.e,"setCacheData", "inside cache_type=" + cacheType);
		// The count query runs outside any try block, so a query error is thrown to the caller.
		int count = getFullCount("cache_table", "cache_type = ?", new String[]{String.valueOf(cacheType)});
		ContentValues cv = new ContentValues();
		cv.put("cache_date", CommonUtilities.getDateTime(expiry));
		cv.put("cache_expiry", expiry);
		cv.put("cache_type", cacheType);
		cv.put("cache_data", cacheData);
		CommonUtilities._Log(CommonUtilities.logs.e,"setCacheData", "count=" + count);
		if (count <= 0) {
			insertContentVals("cache_table", cv);
		} else {
			String whereClause = "cache_type = ?";
			updateRecords("cache_table", cv, whereClause, new String[]{String.valueOf(cacheType)});
		}
	}

	/**
	 * Returns the data of the newest row, by id, whose cache_date compares greater than the
	 * current CommonUtilities.getDateTime() value; an empty string means no entry or only expired
	 * ones.
	 */
	public String getCacheData(String cacheType) {
		String cacheData = "";
		CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData", "inside cache_type=" + cacheType);
		String sql = "select * from cache_table where cache_type = ? AND cache_date > ? " + " order by id DESC";
		CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData", "sql="+sql);
		Cursor cursor = getRows(sql, new String[]{cacheType, CommonUtilities.getDateTime()});
		if (cursor != null && cursor.getCount() > 0) {
			CommonUtilities._Log(CommonUtilities.logs.e,"checkNotifications", "cursor=" + cursor.getCount());
			cursor.moveToFirst();
			CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData", "cursor val=" +"\n" +
					" id=" + cursor.getInt(cursor.getColumnIndex("id")) +"\n" +
					" date=" + cursor.getString(cursor.getColumnIndex("cache_date")) +"\n" +
					" expiry=" + cursor.getInt(cursor.getColumnIndex("cache_expiry")) +"\n" +
					" type=" + cursor.getString(cursor.getColumnIndex("cache_type")) +"\n" +
					" data=" + cursor.getString(cursor.getColumnIndex("cache_data")) +"\n");
			return cursor.getString(cursor.getColumnIndex("cache_data"));
		}else if(cursor != null)
			cursor.close();
		CommonUtilities._Log(CommonUtilities.logs.e,"getCacheData", "else close");
		return cacheData;
	}

	/**
	 * Maps each audio_table row for the section, test and user, in id order, to an
	 * AudioDetailHandler. On an exception the rows read so far are still returned, so the result
	 * is an empty or partial list and never null.
	 */
	public List<AudioDetailHandler> getAudioDetailBean(int section_no, String test_id, String user_id){
		List<AudioDetailHandler> handler = new ArrayList<>();
		try {
			String where = "WHERE section_no = ?" +
					" AND test_id = ?" +
					" AND user_id = ?";


			String query = "select * from audio_table "+where+" order by id ASC";
			Cursor c = getRows(query, new String[]{String.valueOf(section_no), String.valueOf(test_id), String.valueOf(user_id)});
			if (c.moveToFirst()) {
				do {
					AudioDetailHandler temphandler = new AudioDetailHandler();
					temphandler.setPrimary_id(c.getInt(c.getColumnIndex("id")));
					temphandler.setType(c.getInt(c.getColumnIndex("type")));
					temphandler.setTest_id(c.getString(c.getColumnIndex("test_id")));
					temphandler.setUser_id(c.getString(c.getColumnIndex("user_id")));
					temphandler.setSec_no(c.getInt(c.getColumnIndex("section_no")));
					temphandler.setInstruction(c.getString(c.getColumnIndex("instructions")));
					temphandler.setVideo_link(c.getString(c.getColumnIndex("video_link")));
					temphandler.setAudio_link(c.getString(c.getColumnIndex("audio_link")));
					temphandler.setQues_id(c.getString(c.getColumnIndex("question_id")));
					temphandler.setQues_no(c.getInt(c.getColumnIndex("ques_no")));
					temphandler.setPart_no(c.getInt(c.getColumnIndex("part_no")));
					temphandler.setPlayed(c.getInt(c.getColumnIndex("played")));
					handler.add(temphandler);
				} while (c.moveToNext());
			}
			c.close();

		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
		CommonUtilities._Log(CommonUtilities.logs.e,"DB",handler.size()+" list size");
		return handler;
	}

	/**
	 * Runs the given SQL with no arguments; reading getCount forces the statement to execute,
	 * which is what makes an UPDATE passed here take effect.
	 */
	public void updateWithRawQuery(String query){
		Cursor c = getRows(query, null);
		CommonUtilities._Log(CommonUtilities.logs.e,"updateWithRawQuery", "c="+c.getCount());
		c.moveToFirst();
		c.close();
	}

	/**
	 * The two counts are only logged; detail rows in audio_table are deleted before the matching
	 * audio_section_table rows.
	 */
	public void deleteAudioRecords(String testId, String userId){
		int count_main = getFullCount("audio_section_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
		int count_detail = getFullCount("audio_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
		CommonUtilities._Log(CommonUtilities.logs.e,"deleteAudioRecords", "count_main="+count_main+" count_detail="+count_detail);
		deleteRecords("audio_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
		deleteRecords("audio_section_table", "test_id = ? AND user_id = ?", new String[]{String.valueOf(testId), String.valueOf(userId)});
		CommonUtilities._Log(CommonUtilities.logs.e,"deleteAudioRecords", "deleted table entries");
	}

	/**
	 * count(*) returns one row, so the loop runs once and yields the number of sheets whose
	 * upload_status is 1 for the test and user.
	 */
	public int getTotalUploadedSheets(String testId, String userId)
	{
		int count=0;
		String query = "select count(*) from tests_sheet where test_id =? and user_id=? and upload_status=1";
		Cursor cursor = db.rawQuery(query, new String[]{testId ,userId});
		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		return count;
	}
	/**
	 * Takes the sheet number first, unlike isSheetUploaded, which takes it last; true when at
	 * least one sheet row exists for the triple.
	 */
	public boolean isSheetExists(String sheetno,String testId, String userId)
	{
		boolean isIdExists=false;
		String query = "select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=?";
		Cursor cursor = db.rawQuery(query, new String[]{testId ,userId,sheetno});
		if (cursor.moveToFirst()) {
			do {
				int count = cursor.getInt(0);
				if (count > 0)
					isIdExists = true;
			} while (cursor.moveToNext());
		}
		return isIdExists;
	}


	/**
	 * Updates status and image path of one sheet identified by test, user and sheet number;
	 * String.valueOf turns numeric or null getter values into the text compared in SQL.
	 */
	public boolean updateTableBeforeSheetUpload(UploadSheetBean handler)
	{
		ContentValues values=new ContentValues();
		values.put("upload_status",handler.getUpload_status());
		values.put("imagepath",handler.getImage_url());
		String whereClause = "test_id=? and user_id=? and sheet_no=?";
		long isUpdated=db.update("tests_sheet", values, whereClause, new String[]{String.valueOf(handler.getTestId()),
				String.valueOf(handler.getUser_id()), String.valueOf(handler.getSheetNumber())});
		// True when at least one row was changed; false means no sheet row exists yet, which
		// createEntryBeforeSheetUpload can add.
		return isUpdated > 0;
	}

	/**
	 * Returns the new row id, or -1 when insert reports a failure.
	 */
	public Long createEntryBeforeSheetUpload(UploadSheetBean handler)
	{
		ContentValues values=new ContentValues();
		values.put("test_id",handler.getTestId());
		values.put("user_id",handler.getUser_id());
		values.put("lot_id",handler.getPaper_lot_id());
		values.put("sheet_no",handler.getSheetNumber());
		values.put("upload_status",handler.getUpload_status());
		values.put("imagepath",handler.getImage_url());
		values.put("order_id",handler.getOrder_id());
		values.put("product_id",handler.getProduct_id());
		values.put("proceeded",handler.getPaper_proceed());
		return db.insert("tests_sheet", null, values);
	}

	public boolean updateSheetUploadStatus(UploadSheetBean handler)
	{
		ContentValues values=new ContentValues();
		values.put("upload_status",handler.getUpload_status());
		String whereClause = "test_id=? and user_id=? and sheet_no=?";
		long isUpdated=db.update("tests_sheet", values, whereClause, new String[]{String.valueOf(handler.getTestId()),
				String.valueOf(handler.getUser_id()), String.valueOf(handler.getSheetNumber())});
		return isUpdated > 0;
	}

	/**
	 * The where clause omits sheet_no, so the lot id is written to every sheet of the test and
	 * user.
	 */
	public boolean updateSheetUploadLotId(UploadSheetBean bean){
		ContentValues values=new ContentValues();
		values.put("lot_id",bean.getPaper_lot_id());
		String whereClause = "test_id=? and user_id=?";
		long isUpdated=db.update("tests_sheet", values, whereClause, new String[]{String.valueOf(bean.getTestId()),
				String.valueOf(bean.getUser_id())});
		return isUpdated > 0;
	}

	/**
	 * Takes the column at position 3 of the table's column order from the first row by id;
	 * put_test_details_view_data uses it as the stored question list. Returns an empty string when
	 * no row exists or an exception occurs.
	 */
	public String get_test_details_for_table_entry(String user_id,String test_id){
		try {
			String where = "WHERE user_id = ?" +
					" AND test_id = ?";
			String query = "select * from test_view_details " + where + " order by id ASC";
			Cursor c = getRows(query, new String[]{String.valueOf(user_id), String.valueOf(test_id)});
			if (c.moveToNext()) {
				CommonUtilities._Log(CommonUtilities.logs.e, "Errortarannew "  + c.getString(0) + "  "+c.getString(1) + "  " + c.getString(2) + "  " + c.getString(3), "");
				return c.getString(3);
			}
			c.close();
		}catch (Exception er){
			CommonUtilities._Log(CommonUtilities.logs.e,"Errortaran",Log.getStackTraceString(er));
		}
		return "";
	}

	/**
	 * The first call for a user and test stores ",q1" and each later call appends, giving ",q1,q2"
	 * after a second call with q2. An id that is already in the list is appended again.
	 */
	public boolean put_test_details_view_data(String user_id,String test_id,String question_id) {
		boolean is_inserted = false;
		try{
			// An empty result from the lookup means no row exists yet, so this branch inserts
			// rather than updates.
			if(get_test_details_for_table_entry(user_id,test_id).isEmpty()) {
				ContentValues cv = new ContentValues();
				cv.put("user_id", user_id);
				cv.put("test_id", test_id);
				cv.put("question_id", ","+question_id);
				db.insert("test_view_details", null, cv);
				is_inserted = true;
				CommonUtilities._Log(CommonUtilities.logs.e, "Errortaran " + user_id + "  " + test_id + "  " + question_id, "");
			}else {
				ContentValues cv = new ContentValues();
				cv.put("question_id",get_test_details_for_table_entry(user_id,test_id)+","+question_id);
				db.update("test_view_details", cv, "user_id = ? AND test_id =?", new String[]{user_id, test_id});
				is_inserted = true;
			}
		}catch (Exception er){
			is_inserted = false;
			CommonUtilities._Log(CommonUtilities.logs.e,"Errortaran",Log.getStackTraceString(er));
		}
		return is_inserted;
	}

	/**
	 * Marks every sheet of the test and user as proceeded, not just one sheet.
	 */
	public void updatePaperProceed(String testId, String userId)
	{
		String query = "update tests_sheet set proceeded='1' where test_id=? and user_id=?";
		CommonUtilities._Log(CommonUtilities.logs.e, "Sql", query);
		try {
			db.execSQL(query, new Object[]{testId, userId});
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
	}
	/**
	 * True when the given sheet has a row with upload_status '1'.
	 */
	public boolean isSheetUploaded(String testId, String userId,String sheetno)
	{
		int count=0;
		boolean flag=false;
		String query = "select count(*) from tests_sheet where test_id =? and user_id=? and sheet_no=? and upload_status='1'";
		Cursor cursor = db.rawQuery(query, new String[]{testId ,userId,sheetno});
		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		if(count>0)
			flag=true;
		return flag;
	}

	/**
	 * Writes the same values to tests_sheet and subjective_test; if the first update throws, the
	 * second is skipped and the error is only logged.
	 */
	public void updatePaperLotId(String testId, String userId, ContentValues contentValues)
	{
		String whereClause = "user_id=? and test_id=?";
		CommonUtilities._Log(CommonUtilities.logs.e,"Error", " paperlot aa gya ");
		try {
			db.update("tests_sheet", contentValues, whereClause, new String[]{userId, testId});
			db.update("subjective_test", contentValues, whereClause, new String[]{userId, testId});
		}
		catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
	}

	/**
	 * Removes the test's rows from three tables in turn; an exception stops the remaining deletes
	 * and is only logged.
	 */
	public void deleteSubjectiveTestEntries(final String testId, final String userId) {
		String whereClause = "user_id=? and test_id=?";
		try {
			db.delete("subjective_test", whereClause, new String[]{userId, testId});
			db.delete("tests_sheet", whereClause, new String[]{userId, testId});
			db.delete("subjective_test_temp_sheets", whereClause, new String[]{userId, testId});
		}
		catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
	}


	/**
	 * Serialises the sheets to one JSON string with Gson and stores it as the only row for the
	 * test and user by deleting before inserting.
	 */
	public void saveTempSheets(final String testId, final String userId, final ArrayList<UploadSheetBean> sheets) {
		List<UploadSheetBean> beans = new ArrayList<>();
		for(UploadSheetBean sheet:sheets){
			beans.add(sheet);
		}
		Gson gson = new Gson();
		String data = gson.toJson(beans);
		ContentValues contentValues = new ContentValues();
		contentValues.put("test_id", testId);
		contentValues.put("user_id", userId);
		contentValues.put("data", data);
		try {
			String whereClause = "test_id=? and user_id=?";
			db.delete("subjective_test_temp_sheets", whereClause, new String[]{testId, userId});
			db.insert("subjective_test_temp_sheets", null, contentValues);
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
		}
	}

	/**
	 * The loop overwrites on each row, so the lot id of the last returned row wins; an empty
	 * string means no entry or an error.
	 */
	public String getPaperLotId(String testId, String userId)
	{
		String lotid="";
		String query = "select lot_id from subjective_test where user_id=? and test_id=?";
		try {
			Cursor c = db.rawQuery(query, new String[]{userId, testId});
			if (c.moveToFirst()) {
				do {
					lotid = c.getString(0);
				} while (c.moveToNext());
			}
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
		return lotid;
	}

	/**
	 * Reads the JSON saved by saveTempSheets, taking the last returned row, and parses it back
	 * into a list.
	 */
	public List<UploadSheetBean> getTempSheets(String testId, String userId)
	{
		String sheets = "";
		Gson gson = new Gson();
		// The TypeToken keeps the element type, so Gson builds UploadSheetBean objects instead of
		// generic maps.
		Type listType = new TypeToken<List<UploadSheetBean>>(){}.getType();
		try {
			String query = "select data from subjective_test_temp_sheets where user_id = ? and test_id = ?";
			Cursor c = getRows(query, new String[]{userId, testId});
			if (c.moveToFirst()) {
				do {
					sheets = c.getString(0);
				} while (c.moveToNext());
			}
			// Returns null, not an empty list, when no row exists, the stored text is empty or
			// parsing throws.
			if (!sheets.isEmpty()) {
				return gson.fromJson(sheets, listType);
			}
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * True when at least one subjective_test row exists for the user and test; errors are logged
	 * and reported as false.
	 */
	public boolean isSubjectiveTestEntryExists(String testId, String userId)
	{
		int count=0;
		boolean flag=false;
		String query = "select count(*) from subjective_test where user_id=? and test_id=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[]{userId, testId});
			if (cursor.moveToFirst()) {
				do {
					count = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			if (count > 0)
				flag = true;
		}catch (Exception e){
			CommonUtilities._Log(CommonUtilities.logs.e,"Error",Log.getStackTraceString(e));
		}
		return flag;
	}


	/**
	 * Keeps one courses row per user: updates the JSON when get_data_COURSES finds a row and
	 * inserts otherwise. The local db comes from AppData and does not use the db field.
	 */
	public void insert_data_COURSES(String user_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_COURSES(user_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("courses", null, cv);
		}else {
			db.update("courses", cv, "user_id = ?", new String[]{user_id});
		}
	}

	/**
	 * The cursor is already moved to the first row when one exists, so callers can read columns at
	 * once after checking getCount; the caller must close it.
	 */
	public Cursor get_data_COURSES(String user_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM courses WHERE user_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * True when at least one row was removed.
	 */
	public boolean delete_data_COURSES(String user_id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("courses", "user_id=?", new String[]{user_id}) > 0;
	}


	/**
	 * Existence is checked with get_data_SUB_LEVEL_SERVICE, so the user and course pair decides
	 * between insert and update.
	 */
	public void insert_data_SUB_COURSES(String user_id,String courses_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_SUB_LEVEL_SERVICE(user_id,courses_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("courses_id",courses_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("sub_courses", null, cv);
		}else {
			db.update("sub_courses", cv, "user_id = ? AND courses_id = ?", new String[]{user_id,courses_id});
		}
	}

	/**
	 * The cat_id argument is bound to the courses_id column.
	 */
	public Cursor get_data_SUB_LEVEL_SERVICE(String user_id,String cat_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM sub_courses WHERE user_id = ? AND courses_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Same key as the lookup; true when at least one row was deleted.
	 */
	public boolean delete_data_SUB_LEVEL_SERVICE(String user_id,String cat_id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("sub_courses", "user_id=? AND courses_id=?", new String[]{user_id,cat_id}) > 0;
	}

	/**
	 * One topic_service row per user, course and subject: updated when found, inserted otherwise.
	 */
	public void insert_data_TOPIC_SERVICE(String user_id,String courses_id,String sub_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_TOPIC_SERVICE(user_id,courses_id,sub_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("courses_id",courses_id);
		cv.put("sub_id",sub_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("topic_service", null, cv);
		}else {
			db.update("topic_service", cv, "user_id = ? AND courses_id = ? AND sub_id = ?", new String[]{user_id,courses_id,sub_id});
		}
	}

	/**
	 * Cursor is returned positioned on its first row, if any, and must be closed by the caller.
	 */
	public Cursor get_data_TOPIC_SERVICE(String user_id,String courses_id,String sub_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM topic_service WHERE user_id = ? AND courses_id = ? AND " +
				"sub_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(courses_id), String.valueOf(sub_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Returns true when at least one matching row was removed.
	 */
	public boolean delete_data_TOPIC_SERVICE(String user_id,String courses_id,String sub_id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("topic_service", "user_id=? AND courses_id=? AND sub_id=?", new String[]{user_id,courses_id,sub_id}) > 0;
	}


	/**
	 * Keyed by user, topic and type, so the same topic can hold one JSON per type.
	 */
	public void insert_data_GET_TOPICS_DATA(String user_id,String topic_id,String json,String type){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_GET_TOPICS_DATA(user_id,topic_id,type);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("topic_id",topic_id);
		cv.put("type",type);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("get_topics_data", null, cv);
		}else {
			db.update("get_topics_data", cv, "user_id = ? AND topic_id = ? AND type = ?", new String[]{user_id,topic_id,type});
		}
	}

	public Cursor get_data_GET_TOPICS_DATA(String user_id,String topic_id,String type){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM get_topics_data WHERE user_id = ? AND topic_id = ? AND " +
				"type = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(topic_id), String.valueOf(type)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * One exam_level_service row per user and category: updated when found, inserted otherwise.
	 */
	public void insert_data_EXAM_LEVEL_SERVICE(String user_id,String cat_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_EXAM_LEVEL_SERVICE(user_id,cat_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("exam_level_service", null, cv);
		}else {
			db.update("exam_level_service", cv, "user_id = ? AND cat_id = ?", new String[]{user_id,cat_id});
		}
	}

	public Cursor get_data_EXAM_LEVEL_SERVICE(String user_id,String cat_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM exam_level_service WHERE user_id = ? AND cat_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Keyed by user, category and exam level; free_tests is stored beside the JSON and replaced on
	 * update as well.
	 */
	public void insert_data_EXAM_SUB_LEVEL_SERVICE(String user_id,String cat_id,String exam_level_id,String json,String free_tests){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_EXAM_SUB_LEVEL_SERVICE(user_id,cat_id,exam_level_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("json",json);
		cv.put("free_tests",free_tests);
		if(cc.getCount() == 0) {
			db.insert("exam_sub_level_service", null, cv);
		}else {
			db.update("exam_sub_level_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ?", new String[]{user_id,cat_id,exam_level_id});
		}
	}

	public Cursor get_data_EXAM_SUB_LEVEL_SERVICE(String user_id,String cat_id,String exam_level_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM exam_sub_level_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id), String.valueOf(exam_level_id)});
		cursor.moveToFirst();
		return cursor;
	}
	/**
	 * Keyed by user, category, exam level and subject; the lookup below decides between insert and
	 * update.
	 */
	public void insert_data_EXAM_LEVEL_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_EXAM_LEVEL_TOPIC_SERVICE(user_id,cat_id,exam_level_id,sub_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("sub_id",sub_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("exam_level_topic_service", null, cv);
		}else {
			db.update("exam_level_topic_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?",
					new String[]{user_id,cat_id,exam_level_id,sub_id});
		}
	}

	public Cursor get_data_EXAM_LEVEL_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM exam_level_topic_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ? AND sub_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id),
				String.valueOf(exam_level_id), String.valueOf(sub_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Same four-part key as the exam level topic table, kept in its own table.
	 */
	public void insert_data_SCHDULE_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_SCHDULE_TOPIC_SERVICE(user_id, cat_id, exam_level_id, sub_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("sub_id",sub_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("schdule_topic_service", null, cv);
		}else {
			db.update("schdule_topic_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ?",
					new String[]{user_id, cat_id, exam_level_id, sub_id});
		}
	}

	public Cursor get_data_SCHDULE_TOPIC_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM schdule_topic_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ? AND sub_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id),
				String.valueOf(exam_level_id), String.valueOf(sub_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Keyed by user, category, exam level, subject and topic.
	 */
	public void insert_data_TEST_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_TEST_LIST_SERVICE(user_id, cat_id, exam_level_id, sub_id, topic_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("sub_id",sub_id);
		cv.put("topic_id",topic_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("test_list_service", null, cv);
		}else {
			db.update("test_list_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?",
					new String[]{user_id, cat_id, exam_level_id, sub_id, topic_id});
		}
	}

	public Cursor get_data_TEST_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM test_list_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ? AND sub_id = ? AND topic_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id),
				String.valueOf(exam_level_id), String.valueOf(sub_id), String.valueOf(topic_id)});
		cursor.moveToFirst();
		return cursor;
	}


	/**
	 * Same five-part key and insert-or-update rule as the test list, stored in pdf_list_service.
	 */
	public void insert_data_PDF_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_PDF_LIST_SERVICE(user_id, cat_id, exam_level_id, sub_id, topic_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("sub_id",sub_id);
		cv.put("topic_id",topic_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("pdf_list_service", null, cv);
		}else {
			db.update("pdf_list_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?",
					new String[]{user_id, cat_id, exam_level_id, sub_id, topic_id});
		}
	}

	public Cursor get_data_PDF_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM pdf_list_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ? AND sub_id = ? AND topic_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id),
				String.valueOf(exam_level_id), String.valueOf(sub_id), String.valueOf(topic_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Same five-part key and insert-or-update rule, stored in video_list_service.
	 */
	public void insert_data_VIDEO_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id,String json){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cc = get_data_VIDEO_LIST_SERVICE(user_id, cat_id, exam_level_id, sub_id, topic_id);
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("cat_id",cat_id);
		cv.put("exam_level_id",exam_level_id);
		cv.put("sub_id",sub_id);
		cv.put("topic_id",topic_id);
		cv.put("json",json);
		if(cc.getCount() == 0) {
			db.insert("video_list_service", null, cv);
		}else {
			db.update("video_list_service", cv, "user_id = ? AND cat_id = ? AND exam_level_id = ? AND sub_id = ? AND topic_id = ?",
					new String[]{user_id, cat_id, exam_level_id, sub_id, topic_id});
		}
	}

	public Cursor get_data_VIDEO_LIST_SERVICE(String user_id,String cat_id,String exam_level_id,String sub_id,String topic_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM video_list_service WHERE user_id = ? AND cat_id = ?" +
				" AND exam_level_id = ? AND sub_id = ? AND topic_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id),
				String.valueOf(exam_level_id), String.valueOf(sub_id), String.valueOf(topic_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Does nothing unless the show_online_test preference is true; otherwise keeps one row per
	 * user, category and test.
	 */
	public void insert_IS_ANALYSIS(String user_id,String cat_id,String test_id,String ttaken){
		if(SharedPrefManager.getBooleanPrefVal(context, "show_online_test")) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("user_id", user_id);
			cv.put("cat_id", cat_id);
			cv.put("test_id", test_id);
			cv.put("ttaken", ttaken);
			// get_IS_ANALYSIS returns 0 only when no row exists, so this branch inserts exactly
			// when the row is missing.
			if (get_IS_ANALYSIS(user_id, cat_id, test_id)==0) {
				db.insert("is_analysis", null, cv);
			} else {
				db.update("is_analysis", cv, "user_id = ? AND cat_id = ? AND test_id = ?", new String[]{user_id, cat_id, test_id});
			}
		}
	}

	/**
	 * Returns 0 when no row exists and 1 when ttaken is "" or "0"; otherwise the parsed number,
	 * for example 45 for "45". Non-numeric text throws NumberFormatException to the caller.
	 */
	public int get_IS_ANALYSIS(String user_id,String cat_id,String testId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id), String.valueOf(testId)});
		cursor.moveToFirst();
		if(cursor.getCount() == 0)
			return 0;
		else{
			String ttaken = cursor.getString(cursor.getColumnIndex("ttaken"));
			if(ttaken.equals("") || ttaken.equals("0"))
				return 1 ;
			else
				return Integer.parseInt(ttaken);
		}
	}

	/**
	 * Returns the stored ttaken text, or an empty string when no row exists.
	 */
	public String get_IS_ANALYSIS_TTaken(String user_id,String cat_id,String testId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id), String.valueOf(cat_id), String.valueOf(testId)});
		cursor.moveToFirst();
		if(cursor.getCount() > 0){
			return cursor.getString(cursor.getColumnIndex("ttaken"));
		}else {
			return "";
		}
	}

	/**
	 * Deletes each row whose test_id occurs as a substring of testId_s, then returns the ttaken of
	 * the cursor's first row or an empty string. Because contains matches substrings, testId_s
	 * "112,205" also removes a row with test_id "12".
	 */
	public String get_IS_ANALYSIS_data(String user_id,String cat_id,String testId_s){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery2 = "SELECT * FROM is_analysis WHERE user_id = ? AND cat_id = ?";
		Cursor cursor = db.rawQuery(selectQuery2, new String[]{String.valueOf(user_id), String.valueOf(cat_id)});
		while (cursor.moveToNext()){
			String testId = cursor.getString(cursor.getColumnIndex("test_id"));

			if(testId_s.contains(testId)){
				IS_ANALYSIS_DELETE(user_id,cat_id,cursor.getString(cursor.getColumnIndex("test_id")));
			}
		}
		cursor.moveToFirst();
		if(cursor.getCount() > 0){
			return cursor.getString(cursor.getColumnIndex("ttaken"));
		}else {
			return "";
		}
	}

	/**
	 * Deletes every is_analysis row matching the user, category and test.
	 */
	public void IS_ANALYSIS_DELETE(String user_id,String cat_id,String testId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery1 = "DELETE FROM is_analysis WHERE user_id = ? AND cat_id = ? AND test_id = ?";
		Cursor cursor1 = db.rawQuery(selectQuery1, new String[]{String.valueOf(user_id), String.valueOf(cat_id), String.valueOf(testId)});
		// the statement only runs once the cursor is moved
		cursor1.moveToNext();
	}

	/**
	 * Builds the SQL by joining text, so where must be non-empty and carry literal values;
	 * ("test_json", "user_id='7'") runs SELECT * FROM test_json WHERE user_id='7'. Unlike
	 * getFullCount, the static no field is not touched.
	 */
	public int getFULL_COUNT(String tableName, String where) {
		CommonUtilities._Log(CommonUtilities.logs.e,"2 getFullCount", "table=" + tableName + " where=" + where);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "SELECT * FROM "+tableName+" WHERE "+where;
		Cursor cursor = db.rawQuery(sql , null);
		cursor.moveToFirst();
		return cursor.getCount();
	}

	/**
	 * Raw-SQL form of getValue: first row by id, but returns an empty string instead of null when
	 * no row matches.
	 */
	public String get_VALUE(String tableName, String coloumn, String condition) {
		String value="";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "SELECT "+coloumn+" FROM "+tableName+" WHERE "+condition+" ORDER BY id";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		return value;
	}

	/**
	 * Cursor starts on its first row, if any; the caller must close it.
	 */
	public Cursor get_data_ONLINE_TEST(String user_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM online_test WHERE user_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Keeps one online_test row per user, replacing its data when a row is found.
	 */
	public void insert_data_ONLINE_TEST(String user_id,String data){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("data",data);
		if(get_data_ONLINE_TEST(user_id).getCount() == 0) {
			db.insert("online_test", null, cv);
		}else {
			db.update("online_test", cv, "user_id = ?", new String[]{user_id});
		}
	}

	/**
	 * Cursor starts on its first row, if any; the caller must close it.
	 */
	public Cursor get_data_B2B_DASHBOARD(String user_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM b2b_dashboard WHERE user_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Keeps one b2b_dashboard row per user, replacing its data when a row is found.
	 */
	public void insert_data_B2B_DASHBOARD(String user_id,String data){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("data",data);
		if(get_data_B2B_DASHBOARD(user_id).getCount() == 0) {
			db.insert("b2b_dashboard", null, cv);
		}else {
			db.update("b2b_dashboard", cv, "user_id = ?", new String[]{user_id});
		}
	}

	/**
	 * Returns every history row for the user, positioned on the first.
	 */
	public Cursor get_data_TestHistory(String user_id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "SELECT * FROM testhistory WHERE user_id = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user_id)});
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Appends with no existence check, so rows for a user accumulate until delete_data_TestHistory
	 * clears the table.
	 */
	public void insert_data_TestHistory(String user_id,String data){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_id",user_id);
		cv.put("data",data);
		db.insert("testhistory", null, cv);
	}

	/**
	 * Deletes history rows for all users, not just one.
	 */
	public void delete_data_TestHistory(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "DELETE from testhistory";
		db.execSQL(selectQuery);
	}

	/**
	 * Empties these ten tables for all users in order; the first failure stops the rest and is
	 * swallowed. The courses, sub_courses, topic_service, get_topics_data and is_analysis tables
	 * are not cleared here.
	 */
	public void delete_data_cat(){
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String EXAM_LEVEL_SERVICE = "DELETE from exam_level_service";
			db.execSQL(EXAM_LEVEL_SERVICE);
			String EXAM_SUB_LEVEL_SERVICE = "DELETE from exam_sub_level_service";
			db.execSQL(EXAM_SUB_LEVEL_SERVICE);
			String EXAM_LEVEL_TOPIC_SERVICE = "DELETE from exam_level_topic_service";
			db.execSQL(EXAM_LEVEL_TOPIC_SERVICE);
			String SCHEDULE_TOPIC_SERVICE = "DELETE from schdule_topic_service";
			db.execSQL(SCHEDULE_TOPIC_SERVICE);
			String TEST_LIST_SERVICE = "DELETE from test_list_service";
			db.execSQL(TEST_LIST_SERVICE);
			String PDF_LIST_SERVICE = "DELETE from pdf_list_service";
			db.execSQL(PDF_LIST_SERVICE);
			String VIDEO_LIST_SERVICE = "DELETE from video_list_service";
			db.execSQL(VIDEO_LIST_SERVICE);
			String AppData_TABLE_ONLINE_TEST = "DELETE from online_test";
			db.execSQL(AppData_TABLE_ONLINE_TEST);
			String TABLE_TEST_HISTORY = "DELETE from testhistory";
			db.execSQL(TABLE_TEST_HISTORY);
			String TABLE_B2B_DASHBOARD = "DELETE from b2b_dashboard";
			db.execSQL(TABLE_B2B_DASHBOARD);
		}catch (Exception ex) {}
	}



}
