/*
 * Keeps scheduled local notifications in an SQLite table, stored either in a file or in memory
 * depending on an app manifest flag. add builds a PushLocalDataModel from its arguments, removes
 * any stored rows with the same label, inserts the new row and then prunes rows whose time has
 * passed. The iterator and printAllDB read rows back and rebuild models from the columns. When a
 * row cannot be read because a column is missing, recreateDB discards the stored data and swaps in
 * a fresh helper. Every method therefore fetches its database from the current _helper instead of
 * keeping one.
 */
package jp.zenvanex.omotenashi.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import json.JsonData;

import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class NotificationPool {

    /**
     * Boolean manifest meta-data key read by isPersistent; it chooses a named database file over
     * an in-memory one.
     */
    private static final String KEY_LOCAL_NOTIFICATION_PERSISTENT = "OMOTENASHI_LOCAL_NOTIFICATION_PERSISTENT";

    private final boolean _isPersistent;
    /**
     * Written into the expire column of every inserted row; it is computed once per pool, so all
     * rows from one instance carry the same value.
     */
    private final long _defaultExpireDateMilliSecond;
    /**
     * Not final because recreateDB replaces it.
     */
    private NotificationPoolOpenHelper _helper;
    private Context _context;

    /**
     * Persistence is decided once here, so a manifest change only affects pools created
     * afterwards.
     */
    NotificationPool(Context context) {
        _isPersistent = NotificationPool.isPersistent(context);
        _helper = new NotificationPoolOpenHelper(context, _isPersistent);
        _context = context;
        _defaultExpireDateMilliSecond = getMaxCalendarMilliseconds();
    }

    /**
     * Maps one model onto one row. The label column takes model.getId(), and the json column holds
     * the model's whole JSON text.
     */
    private void addPushLocalDataModelToDB(PushLocalDataModel model) {
        ContentValues values = new ContentValues();
        values.put(NotificationPoolOpenHelper.KEY_LABEL, model.getId());
        values.put(NotificationPoolOpenHelper.KEY_SCHEDULED_AT, UtilDataModelHelper.getFormattedDate(model.getScheduledAt()));
        values.put(NotificationPoolOpenHelper.KEY_SCHEDULED_ID, model.getScheduledId());
        values.put(NotificationPoolOpenHelper.KEY_TITLE, model.getTitle());
        values.put(NotificationPoolOpenHelper.KEY_MESSAGE, model.getMessage());
        values.put(NotificationPoolOpenHelper.KEY_NOTIFICATION_ID, model.getNotificationId());
        values.put(NotificationPoolOpenHelper.KEY_IMAGE_PATH, model.getImagePath());
        values.put(NotificationPoolOpenHelper.KEY_EXTRA, model.getExtraString());
        values.put(NotificationPoolOpenHelper.KEY_PRIORITY, model.getLocalNotificationPriority().getPriorityValue());
        values.put(NotificationPoolOpenHelper.KEY_WHEN, model.getTimeInMillis());
        values.put(NotificationPoolOpenHelper.KEY_EXPIRE, _defaultExpireDateMilliSecond);
        values.put(NotificationPoolOpenHelper.KEY_JSON, model.getJsonData().toString());

        SQLiteDatabase db = _helper.getWritableDatabase();
        // Insert failures are reported through the return value, not an exception, so nothing here
        // signals a failed insert.
        db.insert(NotificationPoolOpenHelper.TABLE_NAME, null, values);
    }

    /**
     * Produces the latest date the default Calendar reaches, as epoch milliseconds, used as the
     * default expire value.
     */
    private long getMaxCalendarMilliseconds() {
        Calendar endOfTime = Calendar.getInstance();
        // Month and day are reset first so that raising the year and month cannot roll a large
        // current day forward. For example, the 31st in a 30-day month would spill into the next
        // month; starting from January 1 avoids that, and the day is raised afterwards.
        endOfTime.set(Calendar.MONTH, 0);
        endOfTime.set(Calendar.DAY_OF_MONTH, 1);
        endOfTime.set(Calendar.MINUTE, 0);
        endOfTime.set(Calendar.SECOND, 0);
        endOfTime.set(Calendar.YEAR, endOfTime.getMaximum(Calendar.YEAR));
        // Each getActualMaximum sees the fields already set, so the day maximum is that of the
        // chosen year and month, e.g. 31 for December.
        endOfTime.set(Calendar.MONTH, endOfTime.getActualMaximum(Calendar.MONTH));
        endOfTime.set(Calendar.DAY_OF_MONTH, endOfTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        endOfTime.set(Calendar.MINUTE, endOfTime.getActualMaximum(Calendar.MINUTE));
        endOfTime.set(Calendar.SECOND, endOfTime.getActualMaximum(Calendar.SECOND));
        return endOfTime.getTimeInMillis();
    }

    /**
     * get PushLocalDataModel from database cursor.
     *
     * @param cursor database cursor, must in right position
     * @return PushLocalDataModel that created by database cursor. return null if no data found
     */
    private PushLocalDataModel getPushLocalDataModelFromCursor(Cursor cursor) {
        // Fields are read by column name. getColumnIndexOrThrow throws IllegalArgumentException
        // for a name the table lacks, which lands in the catch and yields null.
        try {
            String title = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_TITLE));
            String message = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_MESSAGE));
            // The notification time comes from the millisecond column; the stored schedule_at text
            // is not read.
            long when = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
            Calendar notificationDate = Calendar.getInstance();
            notificationDate.setTimeInMillis(when);
            long millis = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXPIRE));
            Calendar expireDate = Calendar.getInstance();
            expireDate.setTimeInMillis(millis);
            String label = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_LABEL));
            LocalNotificationPriority priority = LocalNotificationPriority.PRIORITY_FROM_VALUE(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_PRIORITY)));
            int notificationID = cursor.getInt(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_NOTIFICATION_ID));
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_IMAGE_PATH));
            String extra = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_EXTRA));
            String scheduledId = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_SCHEDULED_ID));
            // Rebuilt through the same JSON path that add uses when scheduling.
            return getPushLocalDataModelFromData(title, message, notificationDate, label, priority, notificationID, imagePath, extra, scheduledId);
        } catch (IllegalArgumentException e) {
            OmoteLog.e("cursor may be broken");
            OmoteLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Packs the fields into a JsonData under fixed keys and constructs the model from it. A
     * JsonDataException raised while building yields null, which add passes on to its caller.
     */
    private PushLocalDataModel getPushLocalDataModelFromData(String title, String message, Calendar notificationDate, String label, LocalNotificationPriority priority, int notificationID, String imagePath, String extra, String scheduledId) {
        JsonData data = new JsonData();
        try {
            data.putString("LOCAL_DATA_KEY_LABEL", label);
            data.putString("LOCAL_DATA_KEY_SCHEDULED_AT", UtilDataModelHelper.getFormattedDate(notificationDate));
            data.putString("LOCAL_DATA_KEY_SCHEDULED_ID", scheduledId);
            data.putString("LOCAL_DATA_KEY_TITLE", title);
            data.putString("LOCAL_DATA_KEY_MESSAGE", message);
            data.putInt("LOCAL_DATA_KEY_NOTIFICATION_ID", notificationID);
            data.putString("LOCAL_DATA_KEY_IMAGE_PATH", imagePath);
            data.putString("LOCAL_DATA_KEY_EXTRA", extra);
            data.putInt("LOCAL_DATA_KEY_PRIORITY", priority.getPriorityValue());
            // The same instant is kept twice: as formatted text and as epoch milliseconds.
            data.putLong("LOCAL_DATA_KEY_WHEN", notificationDate.getTimeInMillis());
            return new PushLocalDataModel(data);
        } catch (json.JsonDataException e) {
            OmoteLog.e("Invalid Parameter");
        }
        return null;
    }

    /**
     * True only when a row has the label and the first such row parses into a model. A row that
     * fails to parse triggers recreateDB and counts as absent.
     */
    private boolean isExistSameLabelInDB(final String label) {
        SQLiteDatabase db = _helper.getReadableDatabase();
        try (Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, null, NotificationPoolOpenHelper.KEY_LABEL + " = ?", new String[]{label}, null, null, null)) {
            if (cursor.getCount() > 0) {
                if (!cursor.moveToFirst()) {
                    OmoteLog.e("failed cursor.moveToFirst().");
                    return false;
                }
                PushLocalDataModel model = getPushLocalDataModelFromCursor(cursor);
                if (model == null) {
                    OmoteLog.e("db may be broken.");
                    recreateDB();
                    return false;
                } else {
                    OmoteLog.d(model.getJsonData().toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * return whether persistent mode is enabled or not.
     *
     * @param context context
     * @return true if persistent mode is enabled, false if disabled.
     */
    public static boolean isPersistent(Context context) {
        // Stays true when the package lookup fails or the app has no meta-data at all; a null
        // metaData throws, and the general handler catches it. When meta-data exists but lacks the
        // key, Bundle.getBoolean returns false, selecting in-memory mode.
        boolean isPersistent = true;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = app.metaData;
            isPersistent = metadata.getBoolean(KEY_LOCAL_NOTIFICATION_PERSISTENT);
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
        } catch (Exception e) {
            OmoteLog.printStackTrace(e);
        }
        return isPersistent;
    }

    /**
     * Deletes each row whose millisecond time is earlier than now, one delete by primary key per
     * row. The time and message columns are read only for the log line.
     */
    private void removePassedNotificationFromDB() {
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        SQLiteDatabase db = _helper.getWritableDatabase();
        String[] columns = {NotificationPoolOpenHelper.KEY_DB_ID, NotificationPoolOpenHelper.KEY_WHEN, NotificationPoolOpenHelper.KEY_MESSAGE};

        // get all expired notification IDs
        try (Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, columns, NotificationPoolOpenHelper.KEY_WHEN + " < ?", new String[]{Long.toString(currentTimeInMillis)}, null, null, null)) {
            // The bound value is text, but the time column is declared integer, so SQLite's type
            // affinity converts it to a number before comparing.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));
                        long when = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_WHEN));
                        Calendar notificationDate = Calendar.getInstance();
                        notificationDate.setTimeInMillis(when);
                        String message = cursor.getString(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_MESSAGE));
                        OmoteLog.d("remove passed push data : id : " + id + " : " + UtilDataModelHelper.getFormattedDate(notificationDate) + " : " + message);
                        // The literal "id" is the same name as KEY_DB_ID.
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
                    } catch (IllegalArgumentException e) {
                        // A missing column means the table does not have the expected layout, so
                        // the data is discarded and the loop stops.
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        return;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Each call draws a fresh random scheduledId, even when re-adding an existing label. The order
     * is: replace same-label rows, insert, then prune. A row whose stored time is already past is
     * inserted and then removed by that prune in the same call, while the model is still returned.
     */
    public PushLocalDataModel add(String title, String message, Calendar scheduledAt, String id, LocalNotificationPriority priority, int notificationId, String imagePath, String extra) {
        String scheduledId = UUID.randomUUID().toString();
        PushLocalDataModel model = getPushLocalDataModelFromData(title, message, scheduledAt, id, priority, notificationId, imagePath, extra, scheduledId);
        // Nothing is written when the model cannot be built.
        if (model == null) return null;

        // removeNotificationFromDB deletes every row carrying the label, not only the first one
        // checked here.
        if (isExistSameLabelInDB(id)) {
            removeNotificationFromDB(id);
        }
        addPushLocalDataModelToDB(model);
        OmoteLog.d(model.getJsonData().toString());
        // 過ぎたプッシュを削除
        removePassedNotificationFromDB();
        return model;
    }

    /**
     * Each iterator opens its own cursor over the whole table.
     */
    Iterator<PushLocalDataModel> getNotificationObjectListIterator() {
        return new NotificationPoolIterator();
    }

    void printAllDB() {
        OmoteLog.d("Print All Notification DB");
        Iterator<PushLocalDataModel> iterator = new NotificationPoolIterator();
        while (iterator.hasNext()) {
            PushLocalDataModel model = iterator.next();
            if (model != null) {
                OmoteLog.d(model.getJsonData().toString());
            } else {
                // Printing stops at the first row that fails to parse, so rows after it are not
                // shown.
                break;
            }
        }
    }

    /**
     * For a named database, the file is deleted so that the new helper's onCreate builds the table
     * again. An in-memory database has no file, so its rows are deleted instead.
     */
    void recreateDB() {
        if (_isPersistent) {
            _context.deleteDatabase(_helper.getDatabaseName());
        } else {
            removeAllNotification();
        }
        _helper = new NotificationPoolOpenHelper(_context, _isPersistent);
    }

    void removeAllNotification() {
        SQLiteDatabase db = _helper.getWritableDatabase();
        db.delete(NotificationPoolOpenHelper.TABLE_NAME, null, null);
    }

    /**
     * Every row carrying this label is deleted.
     */
    void removeNotificationFromDB(String label) {
        SQLiteDatabase db = _helper.getReadableDatabase();
        String[] columns = {NotificationPoolOpenHelper.KEY_DB_ID, NotificationPoolOpenHelper.KEY_LABEL};

        // get all notification IDs with the given label
        try (Cursor cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, columns, NotificationPoolOpenHelper.KEY_LABEL + " = ?", new String[]{label}, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(NotificationPoolOpenHelper.KEY_DB_ID));
                        db.delete(NotificationPoolOpenHelper.TABLE_NAME, "id = ?", new String[]{String.valueOf(id)});
                    } catch (IllegalArgumentException e) {
                        OmoteLog.e("fatal error in database");
                        recreateDB();
                        return;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Prunes past rows first. For a non-null model it then drops every row with that model's
     * label; a null model only prunes.
     */
    void removePassedAndSameNotificationFromDB(PushLocalDataModel model) {
        removePassedNotificationFromDB();
        if (model != null) {
            removeNotificationFromDB(model.getId());
        }
    }

    /**
     * model must be non-null, since its id is read directly.
     */
    void removeSameNotification(PushLocalDataModel model) {
        removeNotificationFromDB(model.getId());
    }

    /**
     * Walks every row in table order over one cursor, closed once hasNext finds no row left. next()
     * may return null for a row that fails to parse.
     */
    private class NotificationPoolIterator implements Iterator<PushLocalDataModel> {
        private Cursor _cursor;

        NotificationPoolIterator() {
            SQLiteDatabase db = _helper.getReadableDatabase();
            _cursor = db.query(NotificationPoolOpenHelper.TABLE_NAME, null, null, null, null, null, null, null);
            // On an empty table moveToFirst fails and leaves the position at 0, equal to the count
            // of 0, so the first hasNext returns false.
            _cursor.moveToFirst();
        }

        @Override
        public boolean hasNext() {
            // The position reaching the count means every row was consumed. For example, with 3
            // rows the position is 3 after the third next(), and the cursor is closed. The
            // isClosed check keeps later calls returning false.
            if (_cursor.isClosed() || _cursor.getCount() <= _cursor.getPosition()) {
                _cursor.close();
                return false;
            }
            return true;
        }

        @Override
        public PushLocalDataModel next() {
            // Assumes hasNext returned true: reads the current row, then advances one.
            PushLocalDataModel model = getPushLocalDataModelFromCursor(_cursor);
            _cursor.moveToNext();
            return model;
        }
    }
}
