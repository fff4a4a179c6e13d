/*
 * Persistent first-in, first-out queue of API requests, kept in the "requests" table of an SQLite
 * database. One instance is created lazily through the Holder class on the first getInstance call.
 * Creating it builds the helper with Component's context, so Component must be set up before then.
 * enqueue inserts a row, and dequeue reads and deletes the row with the lowest id. Both are
 * synchronized on the instance, so two dequeue calls cannot return the same row.
 */
package jp.zenvanex.omotenashi.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * APIリクエストの再送信を管理するクラスです。
 * リトライリクエストはSQLiteに保存されます。
 *
 */
/* package */ class RetryQueue {

    private static final String TABLE_NAME = "requests";

    /* models */
    private static final String COLUMN_NAME_ID = "id";
    /**
     * The autoincrement id is not written on insert, and ascending id order equals insertion
     * order, which is what makes the queue FIFO.
     */
    private static final String COLUMN_NAME_URL = "url";
    private static final String COLUMN_NAME_EVENT_DATE = "event_date"; // Header Date
    private static final String COLUMN_NAME_BODY = "body";
    private static final String COLUMN_NAME_COUNT = "count";

    public static final int MAX_RETRY_COUNT = 5;

    private final RetryQueueOpenHelper mHelper = new RetryQueueOpenHelper();

    private RetryQueue() {
    }

    /**
     * DBから指定したIDのデータを削除します。
     *
     * @param db データベースオブジェクト
     * @param id 削除対象のID
     */
    private void delete(final SQLiteDatabase db, final long id) {
        // The id is bound as a selection argument, converted to text because selectionArgs is a
        // String array.
        db.delete(TABLE_NAME,
                COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * DBから最も過去に登録されたデータを取り出します。
     *
     * @param db データベースオブジェクト
     */
    private RetryData fetchOldest(final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Sorting by id ascending with a limit of "1" reads at most one row, the oldest.
            cursor = db.query(TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_NAME_ID + " asc",
                    "1");
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
                final String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
                final String eventDate = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE));
                final String body = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
                final int count = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT));
                return new RetryData(id, url, eventDate, body, count);
            } else {
                // An empty table gives null.
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * キューのインスタンスを返します。
     *
     */
    public static RetryQueue getInstance() {
        // The Holder class is initialized only on first access, and the JVM initializes it once,
        // so every call returns the same instance.
        return Holder.sInstance;
    }

    /**
     * 保持しているアイテム数を取得します。
     *
     */
    public long count() {
        // count(*) always yields exactly one row, so reading column 0 gives the number of queued
        // rows, which is 0 for an empty table.
        final String query = String.format("select count(*) from %s", TABLE_NAME);
        Cursor cursor = null;
        try {
            cursor = mHelper.getReadableDatabase().rawQuery(query, null);
            cursor.moveToLast();
            return cursor.getLong(0);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * キューから先頭のリトライデータを取り出します。
     *
     */
    public synchronized RetryData dequeue() {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        // Returns early on an empty table. fetchOldest can still return null, and that null is
        // passed through.
        if (count() <= 0) return null;

        final RetryData data = fetchOldest(db);
        // The row is deleted before the caller resends it, so a request that fails again has to be
        // enqueued anew.
        if (data != null) delete(db, data.getId());
        return data;
    }

    /**
     * キューにリトライリクエストを保存します。
     *
     */
    public synchronized void enqueue(RetryData data) {
        // The id column is left out so SQLite assigns the next autoincrement value, which places
        // this row at the tail.
        final ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_URL, data.getUrl());
        values.put(COLUMN_NAME_EVENT_DATE, data.getEventDate());
        values.put(COLUMN_NAME_BODY, data.getBody());
        values.put(COLUMN_NAME_COUNT, data.getCount());

        // The url column is declared not null, so data with a null URL is not stored.
        mHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        // Dumps the whole table as JSON to the debug log after each insert.
        OmoteLog.d("Retry Queue enqueued. %s", toString());
    }

    @Override
    public String toString() {
        Cursor cursor = null;
        try {
            // Builds one JSON object per row, keyed by the column names, in the order the query
            // returns rows.
            JsonArray jsonArray = new JsonArray();
            cursor = mHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.putLong(COLUMN_NAME_ID, cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID)));
                jsonObject.put(COLUMN_NAME_URL, cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)));
                jsonObject.put(COLUMN_NAME_EVENT_DATE, cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EVENT_DATE)));
                jsonObject.put(COLUMN_NAME_BODY, cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY)));
                jsonObject.putInt(COLUMN_NAME_COUNT, cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COUNT)));
                jsonArray.add(jsonObject);
            }
            return jsonArray.toJsonString();
        } catch (JsonException exception) {
            // A JSON error yields the text "Invalid Value" instead of an exception, so the log
            // call in enqueue does not throw from here.
            return "Invalid Value";
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * {@link RetryQueue}のSingleton Holderです。
     */
    private static class Holder {
        private static final RetryQueue sInstance = new RetryQueue();
    }
}
