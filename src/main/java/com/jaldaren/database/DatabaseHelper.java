/*
 * Creates the local SQLite database file and, when the file is first created, its single userinfo
 * table of text columns plus the integer isFirstLogin column.
 */
package com.jaldaren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "JaldaRen.db"; // 存放数据库的名称
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in an
     * existing file.
     */
    private static final int Version = 1; // 数据库版本

    // 在里面有数据库里面有几个表,当前表中有几个字段
    private static final String sql_userinfo =
            "create table userinfo(token varchar(50)," +
                    "SK varchar(50)," +
                    "gesture_lock varchar(20)," +
                    "idno varchar(40)," +
                    "mobile varchar(40)," +
                    "is_rank_check varchar(2)," +
                    "isFirstLogin INTEGER," +
                    "real_name varchar(40)," +
                    "avatar varchar(50));";

    /**
     * 表 初始化构造函数
     *
     * @param context  上下文
     */
    public DatabaseHelper(Context context) {
        // 参数 context(上下文) dbName(数据库名称) factory(A cursor factory.游标工厂) version(数据库的版本)
        super(context, DB_NAME, null, Version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the table declares no primary key
        // or unique constraint, so repeated inserts add more rows.
        db.execSQL(sql_userinfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
