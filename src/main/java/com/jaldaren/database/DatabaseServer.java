/*
 * Wraps DatabaseHelper to store, replace, clear and read the userinfo rows that hold a user's
 * login and profile fields. Each public method gets a database from the helper, does its work, and
 * closes it before returning. Insert and update run inside a transaction and report exceptions as
 * false instead of throwing them, while deletion has neither a transaction nor a catch. Reading
 * walks every row and returns only the last one, or null when the table is empty.
 */
package com.jaldaren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldaren.entity.EntityUserInfo;

public class DatabaseServer {

    /**
     * Owned by this object; every method gets its database through this helper.
     */
    private DatabaseHelper databaseHelper;
    /**
     * 初始化有参构造方法
     * parameter(参数)
     *
     * @param context 当前的上下文
     */
    public DatabaseServer(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * 得到一个可写的数据库------>insert update delete
     * parameter(参数):
     *
     * @return SQLiteDatabase  返回一个SQLiteDatabase可写的数据库的对象
     */
    private SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * 得到一个可读的数据库------->query
     * parameter(参数):
     *
     * @return SQLiteDatabase  返回一个数据库SQLiteDatabase对象
     */
    private SQLiteDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    /**
     * 添加用户信息
     * parameter(参数):
     * @param  userInfo 添加对象
     * @return boolean true 添加成功   false 失败
     */
    public boolean InsertUserInfo(EntityUserInfo userInfo) {
        boolean b = true;
        SQLiteDatabase database = this.getWritableDatabase();
        // Groups the insert so that endTransaction commits it only if setTransactionSuccessful was
        // reached.
        database.beginTransaction();
        try {
            // 创建键值对象
            ContentValues values = new ContentValues();
            values.put("SK", userInfo.SK);
            values.put("token", userInfo.token);
            values.put("isFirstLogin", userInfo.isFirstLogin);
            values.put("gesture_lock", userInfo.gesture_lock);
            values.put("idno", userInfo.idno);
            values.put("mobile", userInfo.mobile);
            values.put("is_rank_check", userInfo.is_rank_check);
            values.put("real_name", userInfo.real_name);
            values.put("avatar", userInfo.avatar);
            // insert reports a failed row by returning -1 rather than throwing, so the returned
            // true covers only exceptions raised inside this block.
            database.insert("userinfo", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            // endTransaction must run before close; if setTransactionSuccessful was skipped by an
            // exception, it rolls the insert back.
            database.endTransaction();
            database.close();
        }
        return b;
    }

    /**
     * 删除所有用户信息
     */
    public void DeleteUserInfo() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every row with no transaction; an exception from execSQL goes to the caller and
        // skips the close below.
        database.execSQL("DELETE FROM userinfo;");
        database.close();
    }

    /**
     * 更新登陆的数据库
     * parameter(参数):
     *
     * @param userInfo 对象
     * @return boolean true 成功 false 失败
     */
    public boolean UpdataUserInfo(EntityUserInfo userInfo) {
        boolean b = true;
        // 得到一个可写的数据库
        SQLiteDatabase database = this.getWritableDatabase();
        // 开启事务
        database.beginTransaction();
        try {
            // 创建键值对象
            ContentValues values = new ContentValues();
            values.put("SK", userInfo.SK);
            values.put("token", userInfo.token);
            values.put("isFirstLogin", userInfo.isFirstLogin);
            values.put("gesture_lock", userInfo.gesture_lock);
            values.put("idno", userInfo.idno);
            values.put("mobile", userInfo.mobile);
            values.put("real_name", userInfo.real_name);
            values.put("avatar", userInfo.avatar);
            values.put("is_rank_check", userInfo.is_rank_check);
            // update(String table, ContentValues values, String whereClause, String[] whereArgs)
            database.update("userinfo", values, "SK = ?", new String[]{userInfo.SK});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
        return b;
    }

    /**
     * 查询登陆的信息
     * parameter(参数):
     *
     * @return EntityUserInfo
     */
    public EntityUserInfo QueryUserInfo() {
        EntityUserInfo userInfo = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Null for every argument selects all columns of all rows, with no ordering.
            cursor = database.query("userinfo", null, null, null, null, null, null);
            if (null == cursor) {
                // Returns null; the finally block still closes the database first.
                return userInfo;
            } else {
                // Each row replaces userInfo, so after the loop it holds the last row read. For
                // example, with two stored rows the second is returned, and with no rows userInfo
                // stays null.
                while (cursor.moveToNext()) {
                    userInfo = new EntityUserInfo();
                    //  int getColumnIndex (String columnName) 返回指定列名的索引
                    String SK = cursor.getString(cursor.getColumnIndex("SK"));
                    String token = cursor.getString(cursor.getColumnIndex("token"));
                    int isFirstLogin = cursor.getInt(cursor.getColumnIndex("isFirstLogin"));

                    String gesture_lock = cursor.getString(cursor.getColumnIndex("gesture_lock"));

                    String idno = cursor.getString(cursor.getColumnIndex("idno"));

                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));

                    String is_rank_check = cursor.getString(cursor.getColumnIndex("is_rank_check"));

                    String avatar = cursor.getString(cursor.getColumnIndex("avatar"));

                    String real_name = cursor.getString(cursor.getColumnIndex("real_name"));

                    userInfo.SK = SK;
                    userInfo.token = token;
                    userInfo.is_rank_check = is_rank_check;
                    userInfo.gesture_lock = gesture_lock;
                    userInfo.idno = idno;
                    userInfo.mobile = mobile;
                    userInfo.avatar = avatar;
                    userInfo.real_name = real_name;
                    userInfo.isFirstLogin = isFirstLogin;
                }
            }
        } catch (Exception e) {
            // If reading a row throws, userInfo may already point to that row's new, unfilled
            // object, and that object is returned.
            e.printStackTrace();
        } finally {
            database.close();
            if (null != cursor) {
                cursor.close();
            }
        }
        return userInfo;
    }

}
