/*
 * Opens a writable handle to log.db and runs a caller-supplied CREATE statement at construction,
 * ignoring any failure. Later calls go through the same handle and reopen it with openDB whenever
 * it has been closed, so close can be called between uses. The helpers check sqlite_master for a
 * table, create one from a given command, execute non-query SQL reporting success as a boolean,
 * and run queries that return null on error.
 */
package com.zaltador.square2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDBHelper extends SQLiteOpenHelper {
	private SQLiteDatabase mSqLiteDatabase;
	/**
	 * Creates the correction table if absent; it can be passed as the constructor's table SQL.
	 */
	public static final String openCorrectionTabale ="CREATE TABLE if not exists correction (_id integer primary key autoincrement,_action int,content nvarchar(2000),_time time)";
	private static final int DB_VERSION = 2;
	public LogDBHelper(Context context,String tablesql) {
		super(context, "log.db", null, DB_VERSION);
		// The field is always null in the constructor, so getWritableDatabase runs here and again
		// in openDB, which returns the helper's cached open instance.
		if(mSqLiteDatabase == null)   {  
			mSqLiteDatabase = this.getWritableDatabase();    //初始化数据库   
        }
		openDB();
		try
        {
			// Errors such as invalid SQL are swallowed, so a bad statement leaves no table and
			// gives no signal.
			mSqLiteDatabase.execSQL(tablesql);
        }
        catch (Exception e)
        {
        }
	}

	/**
	 * Tables come from the constructor's SQL and from isTableExists, not from these hooks.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
   public void openDB()
   {
       mSqLiteDatabase = this.getWritableDatabase();
   }

   @Override
   public void close()
   {
       // Closes only the held handle, without calling super.close; later helper calls reopen it
       // through openDB.
       if (null != mSqLiteDatabase && mSqLiteDatabase.isOpen())
       {
           mSqLiteDatabase.close();
       }
   }

   /**
    * 判断指定名称的表是否存在
    * @return 存在true，不存在false
    */
   public boolean isTableExists(String tableName)
   {
       boolean result = false;
       if (null == tableName)
       {
           return false;
       }

       if(!mSqLiteDatabase.isOpen())
       {
    	   openDB();
       }
       Cursor cursor = null;
       try
       {
           String sql = "select count(*) from sqlite_master where type = 'table' and name = ?";
           cursor = mSqLiteDatabase.rawQuery(sql, new String[]
           {tableName });
           // The count query yields one row, and a count above zero means the table exists; query
           // errors are swallowed and give false.
           while (cursor.moveToNext())
           {
               int count = cursor.getInt(0);
               if (count > 0)
               {
            	   cursor.close();
            	   return true;
               }
           }
       }
       catch (Exception e)
       {
       }
       if (cursor != null)
       {
    	   cursor.close();
       }
       return result;
   }
   /**
    * 判断表是否存在
    *
    * @param tableName
    *            表名
    * @param command
    *            不存在则添加该表的sql语句
    * @return true 存在或添加表成功 false 添加失败
    */
   public boolean isTableExists(String tableName,String command)
   {
	   // If the table does not exist it would be created
	   boolean result = true;
	   if (tableName == null || command == null)
	   {
		   return false;
	   }

       if(!mSqLiteDatabase.isOpen())
       {
    	   openDB();
       }
       Cursor cursor = null;
       try
       {
           String sql = "select count(*) from sqlite_master where type = 'table' and name = ?";
           cursor = mSqLiteDatabase.rawQuery(sql, new String[]
           {tableName });
           while (cursor.moveToNext())
           {
               int count = cursor.getInt(0);
               if (count > 0)
               {
            	   cursor.close();
            	   return true;
               }
           }
       }
       catch (Exception e)
       {
       }
       if (cursor != null)
       {
    	   cursor.close();
       }
	   // Reached only when the table was not found or the lookup failed; the result then depends
	   // on whether the create command runs.
	   result = execSql(command); //create the table
	   return result;
   }

   /**
    * 执行非select的sql语句
    *
    * @param command
    *            要执行的sql语句
    * @return true 执行成功 false 执行出现异常
    */
   public boolean execSql(String command){
	   if(!mSqLiteDatabase.isOpen())
	   {
		   openDB();
	   }
	   boolean result = false;
		try
		{
			mSqLiteDatabase.execSQL(command);
			result = true;
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
   }

   /**
    * 执行select的sql语句
    *
    * @param sql
    *            sql语句
    * @return 游标 执行出现异常时为null
    */
   public Cursor querySql(String sql, String[] attr){
	   if(!mSqLiteDatabase.isOpen())
	   {
		   openDB();
	   }
		Cursor cur = null;
	  try
	  {
		// The returned cursor belongs to the caller, who must close it; null signals a query
		// error.
		cur = mSqLiteDatabase.rawQuery(sql, attr);
	  }
	  catch(Exception e)
	  {
		cur = null;
	  }
	  return cur;
   }
}
