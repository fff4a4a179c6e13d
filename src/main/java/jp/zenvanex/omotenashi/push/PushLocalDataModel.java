/*
 * Reads a local-notification payload from a JsonData object once, in the constructor, into
 * immutable fields that the getters return. Missing string fields become empty strings. The
 * scheduled time is parsed by UtilDataModelHelper. Priority and firing time fall back to defaults
 * when reading them throws. The original JsonData is kept as well, so callers can still reach the
 * raw payload. PushLocalNotificationReceiver builds one of these from its intent extra and hands
 * it both to the callbacks and to PushLocalNotifier.
 */
package jp.zenvanex.omotenashi.push;

import json.JsonData;

import java.util.Calendar;

/**
 * <p>
 *     Push LocalNotification DataModel.
 * </p>
 */
public class PushLocalDataModel {
    /** google firebase extra key. */
    public static final String EXTRA_KEY = "envelop";

    /** Data Key. */
    public static final String LOCAL_DATA_KEY = "LOCAL_DATA_KEY";
    /**
     * Field keys inside the JSON payload, each read once by the constructor; whatever writes the
     * payload has to use the same strings.
     */
    public static final String LOCAL_DATA_KEY_SCHEDULED_ID = "LOCAL_DATA_KEY_SCHEDULED_ID";
    public static final String LOCAL_DATA_KEY_SCHEDULED_AT = "LOCAL_DATA_KEY_SCHEDULED_AT";
    public static final String LOCAL_DATA_KEY_LABEL = "LOCAL_DATA_KEY_LABEL";
    public static final String LOCAL_DATA_KEY_NOTIFICATION_ID = "LOCAL_DATA_KEY_NOTIFICATION_ID";
    public static final String LOCAL_DATA_KEY_TITLE = "LOCAL_DATA_KEY_TITLE";
    public static final String LOCAL_DATA_KEY_MESSAGE = "LOCAL_DATA_KEY_MESSAGE";
    public static final String LOCAL_DATA_KEY_WHEN = "LOCAL_DATA_KEY_WHEN";
    public static final String LOCAL_DATA_KEY_PRIORITY = "LOCAL_DATA_KEY_PRIORITY";
    public static final String LOCAL_DATA_KEY_IMAGE_PATH = "LOCAL_DATA_KEY_IMAGE_PATH";
    public static final String LOCAL_DATA_KEY_EXTRA = "LOCAL_DATA_KEY_EXTRA";

    /** json data. */
    private final JsonData _jsonData;

    /** internal String and Calendar. */
    private final String _scheduledId;
    private final Calendar _scheduledAt;
    /**
     * Holds the LOCAL_DATA_KEY_LABEL value, which getId() returns; it is separate from the
     * scheduled id.
     */
    private final String _labelId;
    /**
     * Kept as a string. PushLocalNotifier parses it to an int, so the empty default makes parsing
     * fail and no notification is shown.
     */
    private final String _notificationId;
    private final String _messageTitle;
    private final String _messageText;
    private final String _imagePath;
    private final String _extra;
    private final LocalNotificationPriority _localNotificationPriority;
    private final long _timeInMillis;

    /**
     * @param data PushLocalData
     */
    public PushLocalDataModel(JsonData data) {
        _jsonData = data;
        _labelId = data.getStringOrDefault(LOCAL_DATA_KEY_LABEL, "");

        _notificationId = data.getStringOrDefault(LOCAL_DATA_KEY_NOTIFICATION_ID, "");
        _scheduledId = data.getStringOrDefault(LOCAL_DATA_KEY_SCHEDULED_ID, "");
        // Unlike the string fields, this passes null straight to UtilDataModelHelper when the key
        // is absent, rather than using an empty default.
        _scheduledAt = UtilDataModelHelper.getCreatedAtFromString(data.getStringOrNull(LOCAL_DATA_KEY_SCHEDULED_AT));
        _messageTitle = data.getStringOrDefault(LOCAL_DATA_KEY_TITLE, "");
        _messageText = data.getStringOrDefault(LOCAL_DATA_KEY_MESSAGE, "");
        _imagePath = data.getStringOrDefault(LOCAL_DATA_KEY_IMAGE_PATH, "");
        _extra = data.getStringOrDefault(LOCAL_DATA_KEY_EXTRA, "");
        // Starts at 1 and keeps that value if getInt throws for any reason; PRIORITY_FROM_VALUE
        // then maps the int to the enum.
        int priority = 1;
        try {
            priority = data.getInt(LOCAL_DATA_KEY_PRIORITY);
        } catch (Exception ignored){}
        _localNotificationPriority = LocalNotificationPriority.PRIORITY_FROM_VALUE(priority);
        // Firing time in milliseconds; it stays 0 when getLong throws.
        long whenInLong = 0;

        try {
            whenInLong = data.getLong(LOCAL_DATA_KEY_WHEN);
        } catch (Exception ignore) {
        }
        _timeInMillis = whenInLong;
    }

    /**
     * <p>get Extra String</p>
     *
     * @return extra string
     */
    public String getExtraString() {
        return _extra;
    }

    /**
     * <p>get Id</p>
     *
     * @return id
     */
    public String getId() {
        // Returns the label, not the scheduled id; getScheduledId() gives that.
        return _labelId;
    }

    /**
     * @return image path
     */
    public String getImagePath() {
        return _imagePath;
    }

    /**
     * @return json data
     */
    public JsonData getJsonData() {
        return _jsonData;
    }

    /**
     * <p>get local notification priority</p>
     *
     * @return LocalNotificationPriority
     */
    public LocalNotificationPriority getLocalNotificationPriority() {
        return _localNotificationPriority;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return _messageText;
    }

    /**
     * <p>get notification id</p>
     *
     * @return notification id
     */
    public String getNotificationId() {
        return _notificationId;
    }

    /**
     * @return scheduled data
     */
    public Calendar getScheduledAt() {
        return _scheduledAt;
    }

    /**
     * @return scheduled id
     */
    public String getScheduledId() {
        return _scheduledId;
    }

    /**
     * @return timeInMillis
     */
    public long getTimeInMillis() {
        return _timeInMillis;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return _messageTitle;
    }
}
