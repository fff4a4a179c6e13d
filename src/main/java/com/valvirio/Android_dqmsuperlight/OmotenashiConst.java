/*
 * Groups four public string constants for the project ID, project number, app ID and API key, read
 * statically by class name.
 */
package com.valvirio.Android_dqmsuperlight;

public final class OmotenashiConst {

    /**
     * Google Developers Console から
     * 自身の仮想Androidアプリ(appId毎)の申請を行い、詳細画面から取得する必要があります。
     */
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String API_KEY = "YOUR_API_KEY";

    private OmotenashiConst() {
        // 本クラスはインスタンス化しません。
    }
}
