/*
 * Parses a remote push payload into immutable fields: a JsonData with optional "message", "v2" and
 * "extra" objects. The "message" object supplies the id, notification id, text and creation time.
 * "v2" supplies priority, category and large image URL, with priority and category mapped through
 * the nested enums. "extra" is kept as raw JsonData. Absent sections fall back to empty strings or
 * null, so several getters can return null. PushRemoteListerService builds the JsonData this reads
 * from the Firebase data map.
 */
package jp.zenvanex.omotenashi.push;

import json.JsonData;

import java.util.Calendar;

/**
 * <p>
 *     Push RemoteDataModel.
 * </p>
 */
public class PushRemoteDataModel {

    /** google firebase extra key. */
    public static final String EXTRA_KEY = "extra";

    /**
     * REMOTE_DATA_KEY_MESSAGE and REMOTE_DATA_KEY_MESSAGE_MESSAGE share the same text: the first
     * names the top-level object, the second the text field inside it.
     */
    private static final String REMOTE_DATA_KEY_MESSAGE = "message";
    private static final String REMOTE_DATA_KEY_V2 = "v2";
    private static final String REMOTE_DATA_KEY_V2_PRIORITY = "priority";
    private static final String REMOTE_DATA_KEY_V2_CATEGORY = "category";
    private static final String REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL = "large_image_url";
    private static final String REMOTE_DATA_KEY_MESSAGE_ID = "id";
    private static final String REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID = "notification_id";
    private static final String REMOTE_DATA_KEY_MESSAGE_CREATED_AT = "created_at";
    private static final String REMOTE_DATA_KEY_MESSAGE_MESSAGE = "message";

    /**
     * Wire values that the enum parse methods match exactly, using case-sensitive equals.
     */
    private static final String CATEGORY_KEY_SOCIAL = "social";
    private static final String CATEGORY_KEY_PROMO = "promo";
    private static final String PRIORITY_KEY_LOW = "low";
    private static final String PRIORITY_KEY_DEFAULT = "default";
    private static final String PRIORITY_KEY_HIGH = "high";

    /**
     * Same string as EXTRA_KEY, which the listener service uses when filling the payload; if the
     * two ever differ, getExtra() returns null.
     */
    private static final String REMOTE_DATA_KEY_EXTRA = "extra";

    /**
     * category type
     */
    public enum CategoryType {

        /** Promotion. */
        PROMO(CATEGORY_KEY_PROMO),

        /** Social. */
        SOCIAL(CATEGORY_KEY_SOCIAL);

        private final String mName;

        CategoryType(final String value) {
            mName = value;
        }

        /**
         * Searches values() in order, comparing the wire string. It returns null for null or for
         * any unknown value, so "Promo" gives null because equals is case-sensitive.
         */
        public static CategoryType parse(final String category) {
            if (category == null) {
                return null;
            }
            for (CategoryType type : values()) {
                if (type.mName.equals(category)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Priority type
     */
    public enum PriorityType {
        /** Low. */
        LOW(PRIORITY_KEY_LOW),

        /** Default. */
        DEFAULT(PRIORITY_KEY_DEFAULT),

        /** High. */
        HIGH(PRIORITY_KEY_HIGH);
        private final String mName;

        PriorityType(final String key) {
            mName = key;
        }

        /**
         * Same lookup as CategoryType.parse: "high" gives HIGH, while null or an unknown string
         * gives null.
         */
        public static PriorityType parse(final String priority) {
            if (priority == null) {
                return null;
            }
            for (PriorityType type : values()) {
                if (type.mName.equals(priority)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** json data. */
    private final JsonData _jsonData;

    /** internal String and Calendar. */
    private final String _notificationId;
    private final String _messageId;
    private final String _message;
    private final Calendar _created_at;

    private final PriorityType _priority;
    private final CategoryType _category;
    private final String _largeImageUrl;
    private final JsonData _extra;

    /**
     * @param jsonData json data
     */
    public PushRemoteDataModel(final JsonData jsonData)
    {
        _jsonData = jsonData;

        JsonData message = jsonData.getObjectOrNull(REMOTE_DATA_KEY_MESSAGE);
        // Without a message object, the id, notification id and text are all empty and the
        // creation time is null.
        if (message == null) {
            _messageId = "";
            _notificationId = "";
            _message = "";
            _created_at = null;
        } else {
            _messageId = message.getStringOrDefault(REMOTE_DATA_KEY_MESSAGE_ID, "");
            // The notification id defaults to "0" when only this key is missing, but to "" when
            // the whole message object is absent.
            _notificationId = message.getStringOrDefault(REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID, "0");
            _message = message.getStringOrDefault(REMOTE_DATA_KEY_MESSAGE_MESSAGE, "");
            _created_at = UtilDataModelHelper.getCreatedAtFromString(message.getStringOrNull(REMOTE_DATA_KEY_MESSAGE_CREATED_AT));
        }

        JsonData v2Data = jsonData.getObjectOrNull(REMOTE_DATA_KEY_V2);
        // Without a v2 object, priority, category and large image URL are all null. With one, each
        // can still be null when its key is missing or unrecognised.
        if (v2Data == null) {
            _priority = null;
            _category = null;
            _largeImageUrl = null;
        } else {
            _priority = PriorityType.parse(v2Data.getStringOrNull(REMOTE_DATA_KEY_V2_PRIORITY));
            _category = CategoryType.parse(v2Data.getStringOrNull(REMOTE_DATA_KEY_V2_CATEGORY));
            _largeImageUrl = v2Data.getStringOrNull(REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL);
        }

        // Kept as nested JsonData; null when the payload has no extra object.
        _extra = jsonData.getObjectOrNull(REMOTE_DATA_KEY_EXTRA);
    }

    /**
     * <p>get Category</p>
     *
     * @return CategoryType
     */
    public CategoryType getCategory() {
        return _category;
    }

    /**
     * @return create at
     */
    public Calendar getCreatedAt() {
        return _created_at;
    }

    /**
     * @return extra data
     */
    public JsonData getExtra() {
        return _extra;
    }

    /**
     * @return json data
     */
    public JsonData getJsonData() {
        return _jsonData;
    }

    /**
     * @return large image url
     */
    public String getLargeImageUrl() {
        return _largeImageUrl;
    }

    /**
     * @return message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * @return message id
     */
    public String getMessageId() {
        return _messageId;
    }

    /**
     * @return notification id
     */
    public String getNotificationId() {
        return _notificationId;
    }

    /**
     * @return PriorityType
     */
    public PriorityType getPriority() {
        return _priority;
    }
}
