/*
 * Holds three counts of a program. Package code sets the package-private fields directly, and
 * callers read them through the getters. Each count is zero until set.
 */
package jp.solveren.android.sdk;

/**
 * Counts of a program while it runs.
 */
public class NicoNicoProgramStatistics {

    int watchCount;
    int commentCount;
    int timeshiftReservationCount;

    public int getWatchCount() {
        return watchCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getTimeshiftReservationCount() {
        return timeshiftReservationCount;
    }
}
