/*
 * Stores cached JSON responses in the HttpCache table, keyed by request URL and parameter string
 * plus an add-time text, using the handle from BaseSQLiteHelper.getDatabaseInstance. getCreateSql
 * gives the table DDL; query reads cached JSON, insert and update write entries, and the delete
 * methods prune them.
 */
package com.zaltador.square2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltador.square2.db.core.BaseSQLiteHelper;
import com.zaltador.square2.vo.HttpCache;

public class HttpCacheDbHelper extends BaseSQLiteHelper {

	public HttpCacheDbHelper(Context ctx) {
		super(ctx);
	}

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "HttpCache";
	
	public static final String Id = "tb_id";
	public static final String Url = "url";
	public static final String Params = "params";
	public static final String Json = "json";
	public static final String AddTime = "addtime";
	
	/**
	 * IF NOT EXISTS lets the statement run again on an existing database without error.
	 */
	public static String getCreateSql()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Create table IF NOT EXISTS ")
			.append(TABLE_NAME).append(" ( ")
			.append(Id).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(Url).append(" Text, ")
			.append(Params).append(" Text, ")
			.append(Json).append(" Text, ")
			.append(AddTime).append(" varchar(20)")
			.append(");");
		return sb.toString();
	}
	
	public Cursor query(String url, String params){
		SQLiteDatabase db = getDatabaseInstance();

		StringBuilder sb = new StringBuilder();
		sb.append("select ").append(Json).append(" from ").append(TABLE_NAME)
		.append(" where ").append(Url).append("=?");
		// A null params drops the params condition, so every entry for the URL matches.
		if(params != null){
			sb.append(" and ").append(Params).append("=?");
		}
		// Newest first; addtime has text affinity, so ordering compares the stored strings
		// character by character.
		sb.append(" order by ").append(AddTime).append(" desc;");
		String[] args = params != null ? new String[]{url, params} : new String[]{url};
		Cursor c = db.rawQuery(sb.toString(), args);
		return c;		
	}
	
	public void update(HttpCache t)
	{
		SQLiteDatabase db = getDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put(Json, t.json);
		cv.put(AddTime, t.addtime);
		// Only rows matching both URL and params are changed; the affected-row count from update
		// is discarded.
		db.update(TABLE_NAME, cv, Url+"=? and "+Params+"=?", new String[]{t.reqUrl, t.params});		
	}
	
	public void insert(HttpCache t)
	{
		SQLiteDatabase db = getDatabaseInstance();
		insert(db, t);
	}
	
	public void insert(SQLiteDatabase db, HttpCache t) {
		ContentValues cv = new ContentValues();
		cv.put(Url, t.reqUrl);
		cv.put(Json, t.json);
		cv.put(Params, t.params);
		cv.put(AddTime, t.addtime);

		db.insert(TABLE_NAME, null, cv);
	}
	
	public void deleteAll() {
		SQLiteDatabase db = this.getDatabaseInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("delete from ").append(TABLE_NAME).append(" where ")
				.append(Id).append(" <> '' ;");
		db.execSQL(sb.toString());
	}
	
	public void deleteOutdate(String url, String addtime){
		SQLiteDatabase db = this.getDatabaseInstance();
		// Deletes only entries with this URL whose addtime equals the given value exactly.
		db.delete(TABLE_NAME, Url+"=? and "+AddTime+"=?", new String[]{url,addtime});
	}
}
