/*
 * Keeps pending retry requests in an SQLite table so they outlive the task that queued them. Rows
 * are taken in ascending ID order, which the code treats as oldest first. One instance, reached
 * through getInstance, owns the open helper. enqueue inserts a row with URL, event date, body and
 * count, and dequeue reads the lowest-ID row and then deletes it. enqueue and dequeue are
 * synchronized on the instance, so a fetch and its delete cannot interleave with another enqueue
 * or dequeue; count and toString are not synchronized.
 */
package jp.zenvanex.omotenashi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent Queue for HTTP Retry によるリクエストの保持。
 */
class RetryQueue {
    /**
     * Shared limit. prepareForRetry refuses requests whose count has reached it, and one drain in
     * OmotenashiApiTask sends at most this many entries.
     */
    public static final int MAX_RETRY_COUNT = 5;

    // Table Name
    private static final String TABLE_NAME = "requests";

    // Column Names
    private static final String COLUMN_NAME_ID = "id";
    /**
     * These column names also serve as the JSON keys in toString.
     */
    private static final String COLUMN_NAME_URL = "url";
    private static final String COLUMN_NAME_EVENT_DATE = "event_date";
    private static final String COLUMN_NAME_BODY = "body";
    private static final String COLUMN_NAME_COUNT = "count";

    @NonNull
    private final RetryQueueOpenHelper mHelper;

    private RetryQueue() {
        mHelper = new RetryQueueOpenHelper();
    }

    /**
     * Deletes by the row ID that fetchOldest read. Only that one entry is removed, even if an
     * identical request was queued twice.
     */
    private void delete(@NonNull SQLiteDatabase db, long id) {
        db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 最古のデータを得る。
     */
    @Nullable
    private RetryData fetchOldest(@NonNull SQLiteDatabase db) {
        Cursor csr = null;

        try {
            // Sorting by ID ascending with a limit of 1 loads only the lowest-ID row. On an empty
            // table, moveToFirst fails and the method returns null.
            csr = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_ID + " asc", "1");
            if (!csr.moveToFirst()) {
                return null;
            }
            return new RetryData(
                    csr.getLong(csr.getColumnIndex(COLUMN_NAME_ID)),
                    csr.getString(csr.getColumnIndex(COLUMN_NAME_URL)),
                    csr.getString(csr.getColumnIndex(COLUMN_NAME_EVENT_DATE)),
                    csr.getString(csr.getColumnIndex(COLUMN_NAME_BODY)),
                    csr.getInt(csr.getColumnIndex(COLUMN_NAME_COUNT))
            );
        } finally {
            // The cursor is closed on every exit, including the early null return.
            if (csr != null) {
                csr.close();
            }
        }
    }

    @NonNull
    public static RetryQueue getInstance() {
        return Holder.sInstance;
    }

    public long count() {
        Cursor csr = null;
        String sql = String.format("select count(*) from %s", TABLE_NAME);
        try {
            // count(*) yields exactly one row, so reading column 0 of that row gives the number of
            // queued entries, or zero for an empty table.
            csr = mHelper.getReadableDatabase().rawQuery(sql, null);
            csr.moveToLast();
            return csr.getLong(0);
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
    }

    @Nullable
    public synchronized RetryData dequeue() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        RetryData data;
        // Checking the count first skips the query on an empty table. fetchOldest can still return
        // null, and in that case nothing is deleted.
        if (count() <= 0) {
            data = null;
        } else {
            data = fetchOldest(db);
            if (data != null) {
                delete(db, data.getId());
            }
        }
        return data;
    }

    public synchronized void enqueue(@NonNull RetryData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_URL, data.getUrl());
        values.put(COLUMN_NAME_EVENT_DATE, data.getEventDate());
        values.put(COLUMN_NAME_BODY, data.getBody());
        values.put(COLUMN_NAME_COUNT, data.getCount());
        // No ID is put into the row, so the ID comes from the table's own definition; the
        // RetryData ID is not stored.
        mHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        // The log line calls toString, which reads the whole table after every insert.
        OmoteLog.d("Retry Queue enqueued. %s", toString());
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        Cursor csr = null;
        try {
            csr = mHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
            while (csr.moveToNext()) {
                JSONObject dataJson = new JSONObject();
                dataJson.put(COLUMN_NAME_ID, csr.getLong(csr.getColumnIndex(COLUMN_NAME_ID)));
                dataJson.put(COLUMN_NAME_URL, csr.getString(csr.getColumnIndex(COLUMN_NAME_URL)));
                dataJson.put(COLUMN_NAME_EVENT_DATE, csr.getLong(csr.getColumnIndex(COLUMN_NAME_EVENT_DATE)));
                dataJson.put(COLUMN_NAME_BODY, csr.getString(csr.getColumnIndex(COLUMN_NAME_BODY)));
                dataJson.put(COLUMN_NAME_COUNT, csr.getInt(csr.getColumnIndex(COLUMN_NAME_COUNT)));
                array.put(dataJson);
            }
            return array.toString();
        } catch (JSONException e) {
            // A JSON error yields a fixed marker string instead of an exception, so it does not
            // propagate out of logging.
            return "Invalid Value";
        } finally {
            if (csr != null) {
                csr.close();
            }
        }
    }

    /**
     * The JVM initializes Holder on first access, which happens on the first getInstance call.
     * Class initialization runs only once, so only one queue is created.
     */
    private static class Holder {
        private final static RetryQueue sInstance = new RetryQueue();
    }
}
