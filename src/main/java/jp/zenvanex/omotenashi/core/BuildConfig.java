package jp.zenvanex.omotenashi.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String LIBRARY_PACKAGE_NAME = "jp.zenvanex.omotenashi.core";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 42705;
    public static final String VERSION_NAME = "4.27.5";
    public static final String SERVER_URL = "https://api.sdk-server.example/api/v1";
    public static final String SERVER_V2_URL = "https://api.sdk-server.example/api/v2";
}
