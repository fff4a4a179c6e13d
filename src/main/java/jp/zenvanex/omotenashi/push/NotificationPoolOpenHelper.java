/*
 * Opens the database behind NotificationPool and creates its single notification table on first
 * open. The static names are the column keys that NotificationPool uses for every query, insert
 * and read. DB_VERSION stays at 1 and onUpgrade does nothing.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class NotificationPoolOpenHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "notification.db";
    private static final int DB_VERSION = 1;

    static String TABLE_NAME = "notification";
    static String KEY_DB_ID = "id";
    static String KEY_SCHEDULED_AT = "schedule_at";
    static String KEY_SCHEDULED_ID = "schedule_id";
    static String KEY_TITLE = "message_title";
    static String KEY_MESSAGE = "message_text";
    static String KEY_WHEN = "time_in_millis";
    static String KEY_EXPIRE = "expires_at";
    static String KEY_LABEL = "label_id";
    static String KEY_PRIORITY = "priority";
    static String KEY_NOTIFICATION_ID = "notification_id";
    static String KEY_IMAGE_PATH = "image_path";
    static String KEY_EXTRA = "extra_text";
    static String KEY_JSON = "json";

    /**
     * A null name makes SQLiteOpenHelper use an in-memory database, so in non-persistent mode rows
     * do not outlive that database. Persistent mode uses the notification.db file.
     */
    NotificationPoolOpenHelper(Context context, boolean persistent) {
        super(context, persistent ? DB_NAME : null, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database has no table yet. Not-null text columns have no default and
        // must be supplied on insert. A null in one of them makes SQLiteDatabase.insert return -1
        // and store nothing.
        String createTableQuery = new StringBuilder("create table ").append(TABLE_NAME).append(" ( ")
                .append(KEY_DB_ID).append(" integer not null primary key autoincrement, ")
                .append(KEY_SCHEDULED_AT).append(" text not null, ")
                .append(KEY_SCHEDULED_ID).append(" text not null, ")
                .append(KEY_TITLE).append(" text, ")
                .append(KEY_MESSAGE).append(" text not null, ")
                .append(KEY_WHEN).append(" integer not null default 0, ")
                .append(KEY_EXPIRE).append(" integer not null default 0, ")
                .append(KEY_LABEL).append(" text not null, ")
                .append(KEY_PRIORITY).append(" integer not null default 0, ")
                .append(KEY_NOTIFICATION_ID).append(" integer not null default 0, ")
                .append(KEY_IMAGE_PATH).append(" text, ")
                .append(KEY_EXTRA).append(" text not null, ")
                .append(KEY_JSON).append(" text not null);").toString();
        db.execSQL(createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
