/*
 * Creates the SQLite file behind RetryQueue and defines its single table. The table and column
 * names in onCreate must match the constants RetryQueue uses to query by name.
 */
package jp.zenvanex.omotenashi.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * リトライキュー用データベースを作成・更新するクラスです。
 *
 */
/* package */ class RetryQueueOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "retry_queue.db";
    private static final int DB_VERSION = 1;

    public RetryQueueOpenHelper() {
        // A file, so queued retries outlast the process.
        super(Component.getInstance().getContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The count column defaults to 0.
        // AUTOINCREMENT keeps ids of deleted rows from being reused, so new rows always sort after
        // older ones.
        db.execSQL("create table requests ( " +
                "id integer not null primary key autoincrement, " +
                "url text not null, " +
                "event_date text, " +
                "body text, " +
                "count integer not null default 0" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
