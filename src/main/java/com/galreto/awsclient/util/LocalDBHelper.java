/*
 * SQLiteOpenHelper opens the database lazily: onCreate runs the first time it is opened, and
 * onUpgrade runs only once DB_VERSION is above the stored version.
 */
package com.galreto.awsclient.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database holding the id of the last push message shown, read by AwsClient.CheckMessageID.
 */
public class LocalDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "awsclient.db";
    private static final int DB_VERSION = 1;

    public LocalDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every recorded message id is lost and old messages count
        // as new again.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }
}
