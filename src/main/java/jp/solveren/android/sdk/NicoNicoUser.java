/*
 * An immutable record of a user. Package code passes all five values to the package-private
 * constructor, and the final fields are then only read through the getters.
 */
package jp.solveren.android.sdk;

/**
 * A user of the service: the one signed in, or the broadcaster of a program.
 */
public class NicoNicoUser {

    private final String userId;
    private final String nickName;
    private final String thumbnailURL;
    private final String thumbnailSmallURL;
    private final boolean premium;

    /**
     * Stores what it is given without checks, so any of the four strings may be null.
     */
    NicoNicoUser(String userId, String nickName, String thumbnailURL, String thumbnailSmallURL, boolean premium) {
        this.userId = userId;
        this.nickName = nickName;
        this.thumbnailURL = thumbnailURL;
        this.thumbnailSmallURL = thumbnailSmallURL;
        this.premium = premium;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getThumbnailSmallURL() {
        return thumbnailSmallURL;
    }

    public boolean isPremium() {
        return premium;
    }
}
