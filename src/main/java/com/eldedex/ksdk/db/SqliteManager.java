/*
 * Reads, counts, inserts and deletes saved users through the shared database helper. Each
 * synchronized method opens the database, runs one statement and closes it in finally, so calls
 * are serialized and no connection stays open between them. Failures are printed and swallowed, so
 * callers get an empty list, 0 or no change instead of an exception.
 */
package com.eldedex.ksdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.User;

import java.util.ArrayList;
import java.util.List;

public class SqliteManager {
    private static SqliteManager manager;
    private SqliteHelper helper;
    private SQLiteDatabase database;

    public static SqliteManager getInstance(Context context) {
        if (manager == null) {
            manager = new SqliteManager(context);
        }
        return manager;
    }

    /**
     * Every call shares the single helper, and through it the same database file.
     */
    private SqliteManager(Context context) {
        helper = SqliteHelper.getInstance(context);
    }

    /**
     * 检索所有用户
     *
     * @return 用户列表
     */
    public synchronized List<User> getAllUser() {
        // The field is reassigned on every call and closed at the end, so it is only valid inside
        // one method.
        database = helper.getReadableDatabase();

        List<User> users = new ArrayList<>();
        try {
            Logger.print("sql：" + SqliteConstants.QUERYALLUSER_SQL);

            // Rows come newest first, because the query orders by _id descending.
            Cursor cursor = database.rawQuery(SqliteConstants.QUERYALLUSER_SQL, null);

            while (cursor.moveToNext()) {
                int uid = cursor.getInt(0);
                String account = cursor.getString(1);
                String password = cursor.getString(2);
                int loginType = cursor.getInt(3);
                String sesson_id = cursor.getString(4);
                // The guest column stores 0 for a guest and 1 otherwise, matching insertUser.
                boolean guest = cursor.getInt(5) == 0;

                // The integer uid is turned into a string, for example 42 becomes "42".
                User user = new User(uid + "", loginType, account, password, sesson_id, guest);

                users.add(user);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return users;
    }


    /**
     * 检索所有用户数量
     *
     * @return 用户数量
     */
    public synchronized int getUserCount() {
        database = helper.getReadableDatabase();

        int count = 0;
        try {
            Logger.print("sql：" + SqliteConstants.QUERYUSERCOUNT_SQL);

            Cursor cursor = database.rawQuery(SqliteConstants.QUERYUSERCOUNT_SQL, null);

            // The count query always yields one row, so 0 remains only if the query failed.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return count;
    }

    /**
     * 新增一个user
     *
     * @param user 用户
     */
    public synchronized void insertUser(User user) {
        database = helper.getReadableDatabase();

        try {
            StringBuilder sql = new StringBuilder(SqliteConstants.INSERTUSER_SQL);
            // uid, username, password, login_type, session_id, guest
            sql.append("?,?,?,?,?,?");

            String uid = "" + user.getUid();

            // Concatenation turns a null field into the text "null", which is what gets stored.
            String user_name = "" + user.getUsername();

            String password = "" + user.getPassword();

            String login_type = "" + user.getLoginType();

            String session_id = "" + user.getSessionId();

            // A guest is written as 0 and anyone else as 1, so a guest user is stored as "0".
            String guest = "" + (user.isGuest() ? 0 : 1);

            sql.append(");");

            // values are bound, so the logged statement holds no credentials
            Logger.print("sql：" + sql.toString());

            // The uid is bound as text. The column's integer affinity stores numeric text such as
            // "42" as an integer, so the unique check still matches.
            database.execSQL(sql.toString(), new Object[]{uid, user_name, password, login_type, session_id, guest});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

    }

    /**
     * 按照uid删除用户
     *
     * @param uid 用户id
     */
    public synchronized void deleteUserByUid(String uid) {
        database = helper.getWritableDatabase();

        try {
            StringBuilder sql = new StringBuilder(SqliteConstants.DELETEUSER_SQL);

            // The uid is bound rather than concatenated, so its text never becomes part of the
            // SQL.
            sql.append("?");

            sql.append(";");

            Logger.print("sql：" + sql.toString());

            database.execSQL(sql.toString(), new Object[]{uid});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }
}
