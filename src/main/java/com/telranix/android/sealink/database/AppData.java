/*
 * Creates and resets the app's local SQLite database, which always opens the file
 * "classroom_prog.db" at schema version 34. onCreate runs a fixed list of CREATE TABLE IF NOT
 * EXISTS statements, first the main list and then the Notifications table. onUpgrade lists every
 * user table from sqlite_master, drops them all and calls onCreate again, so any upgrade to
 * version 34 rebuilds an empty schema and loses all stored rows.
 */
package com.telranix.android.sealink.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telranix.android.sealink.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class AppData extends SQLiteOpenHelper {

	/**
	 * Context given to the constructor, held for the lifetime of this helper.
	 */
	Context context;

	// The name and version arguments are ignored; the database name and version are fixed
	public AppData(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Because the version is fixed, a database file stored with a lower version triggers
		// onUpgrade when opened; for example a file at version 33 has all its tables dropped and
		// recreated.
		super(context, "classroom_prog.db", factory, 34);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing statement skips every later statement, including the Notifications table, but
		// onCreate still returns normally, so the helper commits whatever tables were created and
		// records version 34.
		try {

			// IF NOT EXISTS lets this list run again from onUpgrade and makes the repeated
			// ttaken_table and resume_question entries no-ops. SQLite accepts type names such as
			// LONG and DATETIME through type affinity, and Java allows the trailing comma after
			// the last element.
			String[] tables = new String[] {
					"CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, sas_beta_id TEXT, testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, totalquestions INTEGER, totalscore INTEGER, attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, test_type INTEGER(5) DEFAULT 1, rating TEXT, comment TEXT, ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N', test_attempted TEXT(1) DEFAULT 'N')",
					"CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id INTEGER, section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');",
					"CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, test_name TEXT, main_cat_id TEXT, time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, time_to_resume_test LONG, entered_via_analysis INTEGER, Jsonstring TEXT) ",
					"CREATE TABLE IF NOT EXISTS ttakenId(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, ttakenId TEXT)",
					"CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, question_id TEXT, answer_given TEXT, language TEXT, time INTEGER, time_left INTEGER, section_no INTEGER, is_marked INTEGER)",
					"CREATE TABLE IF NOT EXISTS test_list (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, test_name TEXT, category TEXT, cat_id TEXT, subcategory TEXT, subcat_id TEXT, test_type INTEGER, file_name TEXT, position INTEGER)",
					"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
					"CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ttakenId TEXT, test_id TEXT) ",
					"CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ",
					"CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) ",
					"CREATE TABLE IF NOT EXISTS cache_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cache_date DATETIME, cache_expiry INTEGER, cache_type TEXT, cache_data TEXT )",
					"CREATE TABLE IF NOT EXISTS audio_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, part_no INTEGER, test_id TEXT, user_id TEXT, section_no INTEGER, instructions TEXT, video_link TEXT, audio_link TEXT, question_id TEXT, ques_no INTEGER, played INTEGER )",
					"CREATE TABLE IF NOT EXISTS audio_section_table (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, section_no INTEGER, video_link TEXT, audio_link TEXT, played INTEGER )",
					"CREATE TABLE IF NOT EXISTS tests_sheet (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, product_id TEXT, order_id TEXT, lot_id TEXT,sheet_no TEXT,upload_status TEXT,imagepath TEXT,  proceeded TEXT) ",
					"CREATE TABLE IF NOT EXISTS my_downloaded_tests (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, topic_id INTEGER, topic_name TEXT, test_id INTEGER, test_name TEXT, tab_lot_id INTEGER, tab_que_count INTEGER, product_id TEXT, order_id TEXT, subject_name TEXT, selected_package TEXT, date TEXT) ",
					"CREATE TABLE IF NOT EXISTS subjective_test (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, lot_id TEXT,proceeded TEXT) ",
					"CREATE TABLE IF NOT EXISTS subjective_test_temp_sheets (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, user_id TEXT, data TEXT) ",
					"CREATE TABLE IF NOT EXISTS subjects (id INTEGER PRIMARY KEY AUTOINCREMENT, subject_id TEXT, subject_name TEXT, imagepath TEXT) ",
					"CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ttakenId TEXT, test_id TEXT) ",
					"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
					"CREATE TABLE IF NOT EXISTS test_view_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT, question_id TEXT )",
					"CREATE TABLE IF NOT EXISTS exam_level_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS exam_sub_level_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, json TEXT, free_tests TEXT )",
					"CREATE TABLE IF NOT EXISTS exam_level_topic_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS schdule_topic_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS test_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS pdf_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS video_list_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, exam_level_id TEXT, sub_id TEXT, topic_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS is_analysis (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, cat_id TEXT, test_id TEXT, ttaken TEXT )",
					"CREATE TABLE IF NOT EXISTS online_test (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, data TEXT )",
					"CREATE TABLE IF NOT EXISTS b2b_dashboard (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, data TEXT )",
					"CREATE TABLE IF NOT EXISTS testhistory (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, data TEXT )",
					"CREATE TABLE IF NOT EXISTS courses (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS sub_courses (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, courses_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS topic_service (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, courses_id TEXT, sub_id TEXT, json TEXT )",
					"CREATE TABLE IF NOT EXISTS get_topics_data (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, topic_id TEXT, type TEXT, json TEXT )",

			   };

			// Statements run in array order, one execSQL call each.
			for (int i = 0; i < tables.length; i++) {
				db.execSQL(tables[i]);
			}

			// Created only after the whole main list has succeeded, since an exception there jumps
			// past this block.
			String[] notification_tables = new String[] {

				 "CREATE TABLE IF NOT EXISTS Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER(11), title TEXT, message TEXT, url TEXT, date DATETIME, type INTEGER(3), status INTEGER(1) DEFAULT 1, user_id TEXT)",

		   };

			for (int i = 0; i < notification_tables.length; i++) {
				db.execSQL(notification_tables[i]);
			}


		} catch (Exception e) {
			// The full stack trace is logged and the exception goes no further, so the caller
			// cannot tell creation failed.
			CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
		}
	}

	/**
	 * oldVersion and newVersion are not consulted; every upgrade is a full drop and rebuild.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		List<String> names = new ArrayList<String>();
		// Internal sqlite_ tables, such as sqlite_sequence kept for AUTOINCREMENT, cannot be
		// dropped, and android_metadata holds the locale Android keeps for the database, so both
		// are left out of the list.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		try {
			// All names are read and the cursor closed before any DROP runs, so the schema is not
			// changed while sqlite_master is still being read.
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		for (String name : names) {
			// The name is wrapped in double quotes so it is parsed as an identifier even when it
			// matches an SQL keyword.
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
		 // Rebuilds every table from the create lists; any table the old file had that is not in
		 // those lists stays dropped, and creation errors are logged and swallowed inside
		 // onCreate.
		 onCreate(db);
	}

}
