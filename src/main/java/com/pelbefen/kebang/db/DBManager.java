/*
 * Stores GPS records per device in one SQLite table behind a single shared instance. getInstance
 * creates the instance once, and every query goes through db(), which calls open to obtain a
 * writable database when none is open. Records are written from a ConsoleChildVO, read back as the
 * newest row for an IMEI, updated in place for that IMEI, counted and cleared.
 */
package com.pelbefen.kebang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelbefen.kebang.vo.ConsoleChildVO;

/**
 * 本地保存推送来的GPS位置（TRACKER），地图页面据此判断设备位置是否已记录
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "kebang.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "gps_record";
	/**
	 * Position fields are stored as text, as ConsoleChildVO carries them. _id grows with each
	 * insert, and findByGpsVo uses it to pick the newest row.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, imei TEXT NOT NULL, lat TEXT, lng TEXT,"
			+ " speed TEXT, direction TEXT, datetime TEXT)";

	private static DBManager instance;
	private SQLiteDatabase db;

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the singleton does not hold an activity.
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all saved rows and recreates the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized void open() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
	}

	private SQLiteDatabase db() {
		open();
		return db;
	}

	private ContentValues values(ConsoleChildVO vo) {
		ContentValues values = new ContentValues();
		values.put("imei", vo.getIMEI());
		values.put("lat", vo.getLat());
		values.put("lng", vo.getLng());
		values.put("speed", vo.getSpeed());
		values.put("direction", vo.getDirection());
		values.put("datetime", vo.getDateTime());
		return values;
	}

	/** 插入一条记录，返回行号，失败返回 -1 */
	public long insertByGpsVo(ConsoleChildVO vo) {
		return db().insert(TABLE, null, values(vo));
	}

	/** 该设备最新的一条记录，没有返回 null */
	public ConsoleChildVO findByGpsVo(ConsoleChildVO vo) {
		// Sorted newest first by _id and limited to one row, so only the latest record for the
		// IMEI is read.
		Cursor c = db().query(TABLE, null, "imei = ?", new String[] { vo.getIMEI() }, null, null, "_id DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ConsoleChildVO record = new ConsoleChildVO();
			record.setIMEI(c.getString(c.getColumnIndexOrThrow("imei")));
			record.setLat(c.getString(c.getColumnIndexOrThrow("lat")));
			record.setLng(c.getString(c.getColumnIndexOrThrow("lng")));
			record.setSpeed(c.getString(c.getColumnIndexOrThrow("speed")));
			record.setDirection(c.getString(c.getColumnIndexOrThrow("direction")));
			record.setDateTime(c.getString(c.getColumnIndexOrThrow("datetime")));
			return record;
		} finally {
			c.close();
		}
	}

	/** 用设备当前位置更新它的记录，有记录被修改时返回 true */
	public boolean updateByGpsVo(ConsoleChildVO vo) {
		// Every row with this IMEI is overwritten, so after several inserts all of them hold the
		// same position.
		return db().update(TABLE, values(vo), "imei = ?", new String[] { vo.getIMEI() }) > 0;
	}

	/** 已保存的记录条数 */
	public long findAllLimit() {
		return DatabaseUtils.queryNumEntries(db(), TABLE);
	}

	public void deleteGpsRecord() {
		db().delete(TABLE, null, null);
	}
}
