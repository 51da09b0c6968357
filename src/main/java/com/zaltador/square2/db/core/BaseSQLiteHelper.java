/*
 * Opens one SQLite database that every helper instance shares through a static field. The first
 * constructor call opens it and, if the stored schema version differs from DATABASE_VERSION,
 * creates or upgrades the tables inside one transaction before saving the new version.
 * getDatabaseInstance returns the shared handle, first waiting while other threads hold its lock,
 * and reopens the file if closeDatabase has closed it. A handle reopened there does not go through
 * the version check in init.
 */
package com.zaltador.square2.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltador.square2.App;
import com.zaltador.square2.db.HttpCacheDbHelper;
import com.zaltador.square2.db.UserInfoDbHelper;

/**
 * Base SQLHelper.
 * 
 * 
 */
public class BaseSQLiteHelper {

	// ////////////////////
	// 定数
	// ////////////////////
	// データベース名
	public static final String DATABASE_NAME = "Square.db";

	/**
	 * databases Version
	 */
	public static final int DATABASE_VERSION = 6;

	// ////////////////////
	// 変数
	// ////////////////////
	/**
	 * Context
	 */
	private final Context context;

	/**
	 * Shared by all instances and subclasses; null until the first constructor runs, and null
	 * again after closeDatabase.
	 */
	private static SQLiteDatabase dbInstance = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public BaseSQLiteHelper(Context context) {
		// context
		this.context = context;
		if (dbInstance == null) {
			dbInstance = init(context);
		}
	}

	private SQLiteDatabase init(Context context) {
		// 初期化
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// 取得 Database Version
		int version = db.getVersion();

		// A newly created file reports version 0, so 0 means create; any other mismatch, for
		// example a stored 5, goes to onUpgrade(db, 5, 6).
		if (version != DATABASE_VERSION) {
			// Transaction 開始
			db.beginTransaction();
			// The version is saved inside the transaction, so a failed create or upgrade rolls
			// back and leaves the old version, and the step is retried on the next open.
			try {
				if (version == 0) {
					// create table
					onCreate(db);
				} else {
					// update table
					onUpgrade(db, version, DATABASE_VERSION);
				}

				// Database Version 設定
				db.setVersion(DATABASE_VERSION);

				// Transactionを成功としてマークする
				db.setTransactionSuccessful();
			} finally {
				// Transactionを終了する
				db.endTransaction();
			}
		}
		return db;
	}

	/**
	 * create table sql
	 * 
	 * @param db
	 */
	public void onCreate(SQLiteDatabase db) {
		//　HTTPキャッシュテーブル作成
		db.execSQL(HttpCacheDbHelper.getCreateSql());
		//　ユーザ情報テーブル作成
		db.execSQL(UserInfoDbHelper.getCreateSql());
	}

	/**
	 * update table sql
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Branches on the target version, not the old one, so any upgrade to 6 creates the HTTP
		// cache table.
		if (newVersion == 6) {
			//　HTTPキャッシュテーブル作成
			db.execSQL(HttpCacheDbHelper.getCreateSql());
		}
	}

	/**
	 * drop table
	 * 
	 * @param db
	 * @param name
	 */
	public void dropTable(SQLiteDatabase db, String name) {
		// target table's sql
		String sql = "Drop table if exists " + name;
		db.execSQL(sql);
	}

	public SQLiteDatabase getDatabaseInstance() {
		if (dbInstance != null && dbInstance.isOpen()) {
			App.debugLog(toString(), "get from dbInstance");
			// Checks every 500 ms until no other thread holds the lock; an interrupt is only
			// logged and the loop continues.
			while (dbInstance.isDbLockedByOtherThreads()) {
				try {
					App.debugLog(toString(), "dbInstance lock by other thread");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			App.debugLog(toString()+"--->", "new Database Instance");
			dbInstance = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return dbInstance;
	}
	
	public static void closeDatabase(){
		if (dbInstance != null && dbInstance.isOpen()) {
			App.debugLog("--->close", "close dbInstance");
			dbInstance.close();
			// Clearing the field makes the next constructor or getDatabaseInstance call open a new
			// handle.
			dbInstance = null;
		}
	}

}
