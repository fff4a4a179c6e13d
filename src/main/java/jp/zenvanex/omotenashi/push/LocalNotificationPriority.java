package jp.zenvanex.omotenashi.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * LocalNotificationPriority is value object represent local notification priority and appropriate coder-friendly constant values.
 * Priority should be one of following values:
 *
 *
 *   - PRIORITY_HIGH: priority value is 1
 *   - PRIORITY_NORMAL: priority value is 2
 *
 *   If you want to add another priority value, use static method PRIORITY_FROM_VALUE(int value) and assign returned object to the _final static_ variable.
 */
public class LocalNotificationPriority {

    /**
     * Source-only marker; it puts no limit on the values accepted, so any int is allowed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {}

    public static final int PRIORITY_VALUE_HIGH = 1;
    public static final int PRIORITY_VALUE_NORMAL = 2;
    public static final LocalNotificationPriority PRIORITY_HIGH = new LocalNotificationPriority(PRIORITY_VALUE_HIGH);
    public static final LocalNotificationPriority PRIORITY_NORMAL = new LocalNotificationPriority(PRIORITY_VALUE_NORMAL);

    private final int mPriority;

    private LocalNotificationPriority(@Priority final int priorityValue) {
        mPriority = priorityValue;
    }

    /**
     * Each call makes a new instance, so compare priorities with equals, not ==.
     */
    public static LocalNotificationPriority PRIORITY_FROM_VALUE(@Priority final int priorityValue) {
        return new LocalNotificationPriority(priorityValue);
    }

    public int getPriorityValue() {
        return mPriority;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final LocalNotificationPriority another = (LocalNotificationPriority) o;
        if (this == another) {
            return true;
        }
        // Resolves to the typed overload, which compares values, not to this method again.
        return equals(another);
    }

    /**
     * Two priorities are equal when their values match; hashCode returns that same value so hashed
     * collections stay consistent.
     */
    public boolean equals(final LocalNotificationPriority another) {
        if (another == null) {
            return false;
        }
        return (getPriorityValue() == another.getPriorityValue());
    }

    @Override
    public int hashCode() {
        return mPriority;
    }

}
