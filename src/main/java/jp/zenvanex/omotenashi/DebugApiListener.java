package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import org.b.c;

public interface DebugApiListener {
    void onRequestResult(@NonNull c requestData, @NonNull c responseData, @NonNull String requestUrl, @NonNull String unauthorizedTimestamp);
}
