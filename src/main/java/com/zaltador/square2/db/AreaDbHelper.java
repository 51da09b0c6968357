/*
 * Gives access to a prepackaged area database: on construction it makes sure area.db exists in the
 * app's database directory, copying it from the raw resource when missing and replacing it when
 * its stored version is below DB_VERSION, then keeps one open SQLiteDatabase handle. Every query
 * method runs raw SQL against tb_area through that handle and returns the Cursor, which the caller
 * must close. Rows form a tree through the reid column, with reid '0' marking provinces and a
 * city's reid holding its province id.
 */
package com.zaltador.square2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltador.square2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 区域(地区)数据库
 */
public class AreaDbHelper extends SQLiteOpenHelper {
    /**
     * 数据库名
     */
    public static final String DB_NAME = "area.db";

    /**
     * 数据库版本号
     */
    public static final int DB_VERSION = 2;

    /**
     * 表名
     */
    public static final String TB_NAME = "tb_area";

    /**
     * 数据库操作实例
     */
    private SQLiteDatabase db;

    /**
     * Context实例
     */
    private Context ctx;

    /**
     * 构造函数
     *
     * @param context Context实例
     */
    public AreaDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.ctx = context;

        // 打开地区数据库
        if(db == null || db.isOpen() == false){
            // The db field is always null at this point, so the file is prepared and opened on
            // every construction.
            openDatabase();
        }
    }

    /**
     * The schema comes from copying the bundled file in openDatabase; these hooks run only if a
     * caller uses the inherited getReadableDatabase or getWritableDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        super.close();

        // super.close releases only a handle opened by the inherited getters, so the directly
        // opened db is closed separately.
        if(db != null && db.isOpen()){
            db.close();
        }
    }

    /**
     * 删除指定数据库文件
     *
     * @param dataFile 数据库文件
     */
    public void deleteDB(File dataFile) {
        if(dataFile.exists()){
            dataFile.delete();
        }
    }

    /**
     * 打开数据库（如果不存在，复制到data目录下）
     */
    private void openDatabase() {

        // 获取数据文件路径
        File dataFile = ctx.getDatabasePath(DB_NAME);

        // 路径不存在，创建文件目录
        if(!dataFile.getParentFile().exists()){
            // mkdir creates just the immediate parent directory, not missing ancestors.
            dataFile.getParentFile().mkdir();
        }

        // 复制数据文件
        if(dataFile.exists()){

            // 判断数据库是否有效
            db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
            // The version is the SQLite user_version stored in the file; for example a file at
            // version 1 with DB_VERSION 2 is closed, deleted and copied again.
            if (db.getVersion() < DB_VERSION){
                db.close();
                updateDb(dataFile);
            }
        } else {
            copyDbFile(dataFile);
        }

        // 打开数据库
        if(db == null || db.isOpen() == false){
            // Reached after a copy or an upgrade, which leave db null or closed; a current file
            // that is already open is kept.
            db = SQLiteDatabase.openOrCreateDatabase(dataFile, null);
        }
    }

    /**
     * 更新数据库
     *
     * @param dataFile 数据库文件
     */
    private boolean updateDb(File dataFile) {
        deleteDB(dataFile);
        return copyDbFile(dataFile);
    }

    /**
     * 复制数据库文件
     *
     * @param dataFile 数据库文件
     */
    private boolean copyDbFile(File dataFile) {

        // Stays true unless an IOException occurs while creating, reading or writing the file.
        boolean isSucc = true;

        InputStream input = null;
        FileOutputStream out = null;
        try {
            // 建立文件
            dataFile.createNewFile();

            // 打开读入文件流
            input = ctx.getResources().openRawResource(R.raw.area);

            // 打开输出文件流
            out = new FileOutputStream(dataFile);

            // 建立缓冲区并写入文件
            int count;
            byte buffer[] = new byte[1024];
            // read returns -1 at end of stream, ending the loop; each pass writes only the count
            // bytes actually read.
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();

        } catch (IOException e) {
            isSucc = false;
            e.printStackTrace();
        } finally {
            // Failures while closing are printed and do not change the returned flag.
            try {
                out.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSucc;
    }


    /**
     * 通过地区名查询地区ID
     *
     * @param name 地区名
     * @return 地区ID的Cursor（只有一条记录）
     */
    public Cursor getIdByName(String name) {
        String sql = "select id from " + TB_NAME + " where name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{name});

        return cursor;
    }

    /**
     * 通过地区ID查询地区名
     *
     * @param id 地区ID
     * @return 地区名的Cursor（只有一条记录）
     */
    public Cursor getNameById(String id) {
        String sql = "select name from " + TB_NAME + " where id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        return cursor;
    }

    /***
     * 根据省的ID返回该ID下所有的市信息
     *
     * @param pid 该省的ID
     * @return 该省下所有市的Cursor
     */
    public Cursor getCitysByPId(String pid) {
        // Returns every column of the rows whose parent id (reid) equals pid, ordered by id.
        String sql = "select * from " + TB_NAME
                + " where reid=? order by id;";
        Cursor cursor = db.rawQuery(sql, new String[]{pid});

        return cursor;
    }

    /**
     * 根据城市名获取城市信息
     *
     * @param cityname 城市名称
     * @return 城市信息的Cursor
     */
    public Cursor getCityByName(String cityname) {
        String sql = "select * from " + TB_NAME + " where name=?;";
        Cursor cursor = db.rawQuery(sql, new String[]{cityname});

        return cursor;
    }

    /**
     * 获取全部省信息
     *
     * @return 全部省的Curosr
     */
    public Cursor getAllProvinces() {
        // Provinces are the rows whose reid is the text '0'.
        String sqlString = "select * from " + TB_NAME + " where reid='0' ;";
        Cursor cursor = db.rawQuery(sqlString, null);

        return cursor;
    }

    /**
     * 根据城市关键字获取相关城市信息
     *
     * @param str 城市关键字
     * @return 相关城市信息列表
     */
    public Cursor getCityID(String str) {
        String sql = "select * from " + TB_NAME + " where name Like ?";
        // The trailing % makes this a prefix match, so "Gu" matches every name starting with Gu; a
        // % or _ inside str also acts as a wildcard.
        Cursor cursor = db.rawQuery(sql, new String[]{str + "%"});

        return cursor;
    }

    /**
     * Cursor getCityNameById(String id) 通过城市ID获取城市名称
     *
     * @param id 城市ID
     * @return 城市信息的Cursor
     */
    public Cursor getCityNameById(String id) {
        String sql = "select name from " + TB_NAME + " where id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        return cursor;
    }
}
