/*
 * Keeps user id, username and face file rows in the UserInfo table through the handle from
 * BaseSQLiteHelper.getDatabaseInstance. Most operations come in two forms, one fetching that
 * handle and one taking a given SQLiteDatabase so callers can share a handle; insertByTransaction
 * uses the latter to add a whole list in one transaction.
 */
package com.zaltador.square2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltador.square2.db.core.BaseSQLiteHelper;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDbHelper extends BaseSQLiteHelper {
	public UserInfoDbHelper(Context context) {
		super(context);
	}

	public static final String TABLE_NAME = "UserInfo";
	
	public static final String Id = "uid";
	public static final String Username = "username";
	public static final String Face = "face";
	
	public static String getCreateSql()
	{
		return "Create table IF NOT EXISTS " + TABLE_NAME + " ( "
		+ Id + " INTEGER PRIMARY KEY, "
		+ Username + " varchar(16), "
		+ Face + " text "
		+ ");";
	}	
	
	public void update(UserInfo t) {
		SQLiteDatabase db = getDatabaseInstance();
		this.update(db, t);
	}
	
	public void update(SQLiteDatabase db, UserInfo t) {
		String id = t.getId();
		// Rows are addressed by uid, so an update without an id is skipped.
		if (id == null || id.length() == 0)
			return;
		
		StringBuilder sb = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		sb.append("update ").append(TABLE_NAME).append(" SET ");

		String username = t.getUsername();
		// Only non-empty fields are written, so empty values never overwrite stored ones; at least
		// one field must be non-empty for the SET list to have an item.
		if (username != null && username.length() > 0) {
			sb.append(Username).append("=? ");
			args.add(username);
		}

		String faceFile = t.getFace();
		if (faceFile != null && faceFile.length() > 0) {
			// For username "tom" and face "a.png" this builds update UserInfo SET username=?
			// ,face=?  WHERE uid=?; with args tom, a.png and the id.
			if (sb.indexOf(Username) > -1) {
				sb.append(",");
			}
			sb.append(Face).append("=? ");
			args.add(faceFile);
		}

		sb.append(" WHERE ").append(Id).append("=?;");
		args.add(id);
		String sql = sb.toString();
		db.execSQL(sql, args.toArray());
	}

	public void insert(UserInfo t) {
		SQLiteDatabase db = getDatabaseInstance();
		this.insert(db, t);
	}
	
	public void insert(SQLiteDatabase db, UserInfo t) {
		ContentValues cv = new ContentValues();

		cv.put(Id, t.getId());
		cv.put(Username, t.getUsername());
		cv.put(Face, t.getFace());

		// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as a
		// duplicate uid, and that result is ignored here.
		db.insert(TABLE_NAME, null, cv);
	}
	
	public void insertByTransaction(List<UserInfo> list) {
		SQLiteDatabase db = getDatabaseInstance();
		db.beginTransaction(); // 手动设置开始事务
		int len = list.size();
		for (int i = 0; i < len; i++) {
			UserInfo t = list.get(i);
			this.insert(db, t);
		}
		// 设置事务标志为成功，当结束事务时就会提交事务
		db.setTransactionSuccessful();
		db.endTransaction();
	}	
	
	public void deleteAll() {		
		SQLiteDatabase db = this.getDatabaseInstance();
		String sql = "delete from " + TABLE_NAME + " ;";
		db.execSQL(sql);
	}
	
	public void delete(String id) {
		SQLiteDatabase db = this.getDatabaseInstance();		
		String sql = "delete from " + TABLE_NAME + " where " + Id + "=?;";
		db.execSQL(sql, new Object[]{id});
	}

	public Cursor qryAll() {
		SQLiteDatabase db = getDatabaseInstance();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		return c;		
	}
	
	public Cursor query(String id){
		SQLiteDatabase db = getDatabaseInstance();
		return query(db,id);
	}
	
	public Cursor query(SQLiteDatabase db, String id){
		String selection = Id + "=?";
		Cursor c = db.query(TABLE_NAME, null, selection,
				new String[] { String.valueOf(id)}, null, null, null);
		return c;		
	}

	public boolean isExit(SQLiteDatabase db, String id){
		boolean blResult = false;		
		Cursor c = query(db,id);
		if (c != null) {
			// True when at least one row has this uid; the cursor is closed before returning.
			if (c.getCount() > 0)
				blResult = true;
			c.close();
			c = null;
		}
		return blResult ;
	}

}
