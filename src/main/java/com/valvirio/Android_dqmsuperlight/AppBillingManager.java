/*
 * Keeps MyBillingHandler's bookkeeping in static state. Each retry entry is stored under its
 * purchase token as a JSON array holding the purchase JSON and then the signature. initialize must
 * run before any retry-list method, because they all read sRetryPrefs. The ignore set and the
 * retry counts live only in memory.
 */
package com.valvirio.Android_dqmsuperlight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * MyBillingHandler's bookkeeping. The retry list (purchases sent to consume and not yet
 * confirmed) is kept in preferences by token, so it outlives a restart; the ignore list and the
 * retry counts last for the run.
 */
public class AppBillingManager {
    static final String TAG = "AppBillingManager";

    // Consume retries allowed per token after a timeout or disconnect
    static final int RETRY_LIMIT = 3;

    private static SharedPreferences sRetryPrefs;
    private static final HashSet<String> sIgnoreTokens = new HashSet<>();
    private static final HashMap<String, Integer> sRetryCounts = new HashMap<>();

    /**
     * Holds only the most recent log line.
     */
    static String sLogText;

    // The request data handed over after a consume
    static int sRequestCode;
    static int sResultCode;
    static Intent sRequestData;

    public static void initialize(Context context) {
        sRetryPrefs = context.getSharedPreferences("billing_retry", Context.MODE_PRIVATE);
    }

    /**
     * Appends to the caller's list rather than replacing it. An entry that is not a JSON array
     * with at least two elements is logged and skipped, and the rest are still read; for example,
     * token t with value ["{…}","sig"] yields purchase {…}, signature sig, token t.
     */
    public static void getRetryList(ArrayList<AppRetryPurchaseData> list) {
        for (String token : sRetryPrefs.getAll().keySet()) {
            try {
                JSONArray entry = new JSONArray(sRetryPrefs.getString(token, null));
                AppRetryPurchaseData data = new AppRetryPurchaseData();
                data.setData(entry.getString(0), entry.getString(1), token);
                list.add(data);
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
    }

    public static boolean isRetryData(String token) {
        return sRetryPrefs.contains(token);
    }

    public static void addRetryData(AppRetryPurchaseData data) {
        String entry = new JSONArray().put(data.getPurchase()).put(data.getSignature()).toString();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // isRetryData sees the token immediately; adding the same token again overwrites its
        // entry.
        sRetryPrefs.edit().putString(data.getToken(), entry).apply();
    }

    public static void removeRetryData(String token) {
        sRetryPrefs.edit().remove(token).apply();
    }

    /**
     * A token that was never counted may retry; with RETRY_LIMIT 3, counts 1 and 2 still allow a
     * retry and 3 refuses, so a token gets at most three retries per process.
     */
    public static boolean isCanRetry(String token) {
        Integer count = sRetryCounts.get(token);
        return count == null || count < RETRY_LIMIT;
    }

    public static void addRetryCount(String token) {
        Integer count = sRetryCounts.get(token);
        sRetryCounts.put(token, count == null ? 1 : count + 1);
    }

    public static boolean isIgnoreData(String token) {
        return sIgnoreTokens.contains(token);
    }

    public static void addIgnoreData(String token) {
        sIgnoreTokens.add(token);
    }

    public static void setLogText(String text) {
        sLogText = text;
        Log.d(TAG, text);
    }

    /**
     * Always returns true.
     */
    public static boolean setRequestData(int requestCode, int resultCode, Intent data) {
        sRequestCode = requestCode;
        sResultCode = resultCode;
        sRequestData = data;
        return true;
    }
}
