/*
 * Keeps a local table of users with id, username and face URL. getInstance lazily creates one
 * shared instance. smartSaveInfoList merges a batch of users in one transaction on the shared
 * database: it inserts unknown users and updates known ones only when a column changed. getAllUser
 * maps every stored row.
 */
package com.zaltador.square2.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltador.square2.db.UserInfoDbHelper;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ユーザ情報データアクセスオブジェクト
 * 
 * 
 */
public class UserInfoDao {

	// ////////////////////
	// 変数
	// ////////////////////

	/**
	 * ユーザ情報Dbヘルパー
	 */
	private UserInfoDbHelper dbHelper = null;
	private static UserInfoDao dao;

	public static UserInfoDao getInstance(Context ctx) {
		if (dao == null) {
			dao = new UserInfoDao(ctx);
		}
		return dao;
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private UserInfoDao(Context context) {
		dbHelper = new UserInfoDbHelper(context);
	}

	public void smartSaveInfoList(List<UserInfo> newUsers) {

		// The lookups and writes below all take this same handle, so they run inside the
		// transaction started next.
		SQLiteDatabase db = dbHelper.getDatabaseInstance();

		db.beginTransaction();
		UserInfo info, localUserInfo;
		int len = newUsers.size();
		for (int i = 0; i < len; i++) {
			info = newUsers.get(i);

			localUserInfo = getUserById(db, info.getId());
			// A new user is inserted only when both face and username are present; otherwise it is
			// skipped.
			if (localUserInfo == null) {
				// 新規ユーザの場合はそのまま登録
				// face と username が取得できていれば insert
				if (info.getFace() != null && info.getUsername() != null) {
					dbHelper.insert(db, info);
				}
			} else {
				// 更新処理
				// 変更のないカラムは更新しない

				// 画像URL
				String faceString = info.getFace();
				String localValue = localUserInfo.getFace();
				// A matching column is set to null so that it counts as unchanged. For example,
				// local face "a.png" and new face "a.png" give null, while username "Bo" to "Bob"
				// keeps "Bob".
				if (localValue != null && localValue.equals(faceString)) {
					// 同じなので更新なし
					localUserInfo.setFace(null);
				} else {
					// 変更があるので更新
					localUserInfo.setFace(faceString);
				}

				// ユーザ名
				String username = info.getUsername();
				localValue = localUserInfo.getUsername();
				if (localValue != null && localValue.equals(username)) {
					localUserInfo.setUsername(null);
				} else {
					localUserInfo.setUsername(username);
				}

				// The row is written only if at least one of the two columns is still non-null
				// after the comparisons.
				if (localUserInfo.getFace() != null
						|| localUserInfo.getUsername() != null) {
					dbHelper.update(db, localUserInfo);
				}
			}
		}
		// Marking the transaction successful before endTransaction makes it commit the batch.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * ユーザIDからユーザ情報を取得
	 * 
	 * @param uid
	 *            ユーザID
	 * @return ユーザ情報
	 */
	protected UserInfo getUserById(SQLiteDatabase db, String uid) {
		// ユーザ 
		Cursor cursor = dbHelper.query(db, uid);
		UserInfo userInfo = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// ユーザ情報取
				userInfo = getUserInfoFromCursor(cursor);
			}
			cursor.close();
		}

		return userInfo;
	}

	/**
	 * 全てのユーザーを取得
	 * 
	 * @return　ユーザ情報
	 */
	public List<UserInfo> getAllUser() {
		// ユーザ
		Cursor cursor = dbHelper.qryAll();
		UserInfo userInfo = null;
		List<UserInfo> infos = null;
		// Returns null when the table is empty or the cursor is null.
		if (cursor != null && cursor.moveToFirst()) {
			int len = cursor.getCount();
			infos = new ArrayList<UserInfo>(len);
			do {
				// ユーザ情報取
				userInfo = getUserInfoFromCursor(cursor);
				// リストに追加
				infos.add(userInfo);
			} while (cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}

		return infos;
	}

	private UserInfo getUserInfoFromCursor(Cursor cursor) {
		// Reads the columns uid, username and face; all three must be in the query's columns.
		String id = cursor.getString(cursor.getColumnIndex("uid"));
		String name = cursor.getString(cursor.getColumnIndex("username"));
		String face = cursor.getString(cursor.getColumnIndex("face"));
		UserInfo userInfo = new UserInfo();
		userInfo.setId(id);
		userInfo.setUsername(name);
		userInfo.setFace(face);

		return userInfo;
	}

}
