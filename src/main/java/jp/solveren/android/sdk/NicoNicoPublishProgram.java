/*
 * Holds the data of the broadcast program. Package code writes the package-private fields
 * directly, and callers read them through the getters. Each getter returns the stored object
 * itself, so a Calendar or List it hands out is the same one the program holds. Until package code
 * sets them, the remaining fields stay null, zero or false.
 */
package jp.solveren.android.sdk;

import java.util.Calendar;
import java.util.List;

/**
 * The program being broadcast.
 */
public class NicoNicoPublishProgram {

    public enum PermittedAudience {
        Everyone
    }

    /**
     * The community the program is broadcast in.
     */
    public static class Community {

        private final String communityId;
        private final String name;
        private final String thumbnailURL;

        /**
         * Package-private, so only this package builds a Community. Its fields are final, so it
         * cannot change after it is built.
         */
        Community(String communityId, String name, String thumbnailURL) {
            this.communityId = communityId;
            this.name = name;
            this.thumbnailURL = thumbnailURL;
        }

        public String getCommunityId() {
            return communityId;
        }

        public String getName() {
            return name;
        }

        public String getThumbnailURL() {
            return thumbnailURL;
        }
    }

    String programId;
    String title;
    String programDescription;
    String thumbnailURL;
    /**
     * Created up front so getStatistics does not return null before any count is known. Its counts
     * start at zero.
     */
    NicoNicoProgramStatistics statistics = new NicoNicoProgramStatistics();
    Community community;
    /**
     * Null until package code sets it, as is endDate.
     */
    Calendar beginDate;
    Calendar endDate;
    /**
     * The only comment on this value, on its getter, gives it in seconds. Nothing here keeps it in
     * step with endDate.
     */
    long remainingTime;
    /**
     * Everyone is the only constant of PermittedAudience, so this default is the only value the
     * field can hold.
     */
    PermittedAudience permittedAudience = PermittedAudience.Everyone;
    boolean timeshiftEnabled;
    List<String> tags;
    boolean kaodashi;
    NicoNicoUser user;

    public String getProgramId() {
        return programId;
    }

    public String getTitle() {
        return title;
    }

    public String getProgramDescription() {
        return programDescription;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public NicoNicoProgramStatistics getStatistics() {
        return statistics;
    }

    public Community getCommunity() {
        return community;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    /**
     * Seconds left until the program ends.
     */
    public long getRemainingTime() {
        return remainingTime;
    }

    public PermittedAudience getPermittedAudience() {
        return permittedAudience;
    }

    public boolean isTimeshiftEnabled() {
        return timeshiftEnabled;
    }

    /**
     * Returned as stored, so it is null until set, and a change to the list shows in the program.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Whether the broadcaster shows their face.
     */
    public boolean isKaodashi() {
        return kaodashi;
    }

    public NicoNicoUser getUser() {
        return user;
    }
}
