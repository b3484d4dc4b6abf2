/*
 * Creates and opens the user database as a shared helper, running the table creation only when the
 * database file is first made.
 */
package com.eldedex.ksdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
    private static SqliteHelper helper;

    /**
     * The application context is kept, so no activity passed in is retained by the static
     * instance.
     */
    public static SqliteHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (SqliteHelper.class) {
                helper = new SqliteHelper(context.getApplicationContext());
            }
        }
        return helper;
    }

    private SqliteHelper(Context context) {
        super(context, SqliteConstants.DATABASENAME, null, SqliteConstants.DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqliteConstants.CREATETABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
