/*
 * Opens one SQLite file at version 1 with three tables made in onCreate, and one helper instance
 * per application context serves every caller. Offline video rows are updated by their vid and
 * userid pair. Per-video calls set progress or state, setState moves every row in one state to
 * another, and getDengdaiVideoOffLineDetails picks the lowest _id row in a state. Verification
 * rows sit in their own table and are looked up by the same vid and userid pair.
 */
package com.qualetra.ihaoxue.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualetra.ihaoxue.model.ShopClassListItemDetail;
import com.qualetra.ihaoxue.model.VideoOffLineDetail;

import java.util.ArrayList;

/**
 * The app's database: favourites, offline videos and their verification rows. Offline video
 * states: "0" downloading, "1" done, "2" waiting, "3" paused.
 */
public class MainDbHelper extends SQLiteOpenHelper {
	public static final String OFFLINE_VIDEO = "offline_video";
	/**
	 * Guarded by the synchronized getInstance.
	 */
	private static MainDbHelper instance;
	private final Context context;

	private MainDbHelper(Context context) {
		super(context, "ihaoxue.db", null, 1);
		this.context = context;
	}

	public static synchronized MainDbHelper getInstance(Context context) {
		// Holding only the application context means the helper never keeps an Activity alive; a
		// different application context replaces the instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new MainDbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file does not exist yet, so a change to these tables reaches
		// only new installs while the version stays 1.
		db.execSQL("CREATE TABLE favorite_class_new_two (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " userid TEXT, classid TEXT, title TEXT)");
		db.execSQL("CREATE TABLE " + OFFLINE_VIDEO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " vid TEXT, uid TEXT, userid TEXT, lession TEXT, title TEXT, start TEXT, end TEXT,"
				+ " state TEXT)");
		db.execSQL("CREATE TABLE ClassVerification (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " vid TEXT, userid TEXT, verification TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * That user's rows of the table, possibly none.
	 */
	public ArrayList<ShopClassListItemDetail> getShopCartList(String table, String userid) {
		ArrayList<ShopClassListItemDetail> list = new ArrayList<ShopClassListItemDetail>();
		// Null columns selects every column; rows are matched on userid alone, in whichever table
		// the caller names.
		Cursor cursor = getReadableDatabase().query(table, null, "userid=?",
				new String[] { userid }, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new ShopClassListItemDetail());
		}
		cursor.close();
		return list;
	}

	public void updateOfflineVideoProgress(String vid, String userid, String start, String end,
			String state) {
		ContentValues values = new ContentValues();
		values.put("start", start);
		values.put("end", end);
		values.put("state", state);
		updateVideo(values, vid, userid);
	}

	public void updateOfflineVideoState(String vid, String userid, String state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		updateVideo(values, vid, userid);
	}

	/**
	 * Changes every row with both vid and userid; a pair with no row changes nothing and raises no
	 * error.
	 */
	private void updateVideo(ContentValues values, String vid, String userid) {
		getWritableDatabase().update(OFFLINE_VIDEO, values, "vid=? AND userid=?",
				new String[] { vid, userid });
	}

	/**
	 * The oldest offline video in that state, or null.
	 */
	public VideoOffLineDetail getDengdaiVideoOffLineDetails(String state) {
		// Ordered by _id with a limit of 1, so the earliest inserted row wins; rows with _id 4 and
		// 7 both in "2" give the one with _id 4.
		Cursor cursor = getReadableDatabase().query(OFFLINE_VIDEO, null, "state=?",
				new String[] { state }, null, null, "_id", "1");
		VideoOffLineDetail detail = null;
		if (cursor.moveToFirst()) {
			detail = new VideoOffLineDetail();
			// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; the
			// state column is not copied into the detail.
			detail.setVid(cursor.getString(cursor.getColumnIndexOrThrow("vid")));
			detail.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
			detail.setUserid(cursor.getString(cursor.getColumnIndexOrThrow("userid")));
			detail.setLession(cursor.getString(cursor.getColumnIndexOrThrow("lession")));
			detail.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			detail.setStart(cursor.getString(cursor.getColumnIndexOrThrow("start")));
			detail.setEnd(cursor.getString(cursor.getColumnIndexOrThrow("end")));
		}
		cursor.close();
		return detail;
	}

	/**
	 * The video's verification value, or null when it has no row.
	 */
	public String getClassVerification(String vid, String userid) {
		Cursor cursor = getReadableDatabase().query("ClassVerification",
				new String[] { "verification" }, "vid=? AND userid=?", new String[] { vid, userid },
				null, null, null);
		// Only the first matching row is read, and the query sets no order among rows sharing the
		// pair.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	public void insterClassVerification(String vid, String userid, String value) {
		ContentValues values = new ContentValues();
		values.put("vid", vid);
		values.put("userid", userid);
		values.put("verification", value);
		// Always inserts a new row and does not look for one already there for the pair.
		getWritableDatabase().insert("ClassVerification", null, values);
	}

	/**
	 * Marks the row verified again, as a new download leaves it.
	 */
	public void updateClassVerification(String vid, String userid) {
		ContentValues values = new ContentValues();
		// Keeps the row and overwrites its value, so getClassVerification still finds the row and
		// returns the new value instead of null.
		values.put("verification", "");
		getWritableDatabase().update("ClassVerification", values, "vid=? AND userid=?",
				new String[] { vid, userid });
	}

	/**
	 * Waiting videos become paused, so that the pauses that follow start none of them.
	 */
	public void exitAppUpdateSuccess() {
		// Rows in states 0, 2, 2 become 0, 3, 3; rows that are downloading are left alone here.
		setState("2", "3");
	}

	/**
	 * Videos still marked downloading become paused.
	 */
	public void updateDownNowSuccessState() {
		// Run together with exitAppUpdateSuccess, it leaves no row in "0" or "2", so
		// getDengdaiVideoOffLineDetails for either then gives null.
		setState("0", "3");
	}

	private void setState(String from, String to) {
		ContentValues values = new ContentValues();
		values.put("state", to);
		// One UPDATE covers every row in that state, for all users.
		getWritableDatabase().update(OFFLINE_VIDEO, values, "state=?", new String[] { from });
	}
}
