package jp.zenvanex.omotenashi.push;

public final class BuildConfig {
  public static final String APPLICATION_ID = "jp.zenvanex.omotenashi.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "push";
  public static final int VERSION_CODE = 40501;
  public static final String VERSION_NAME = "4.5.1.1";
  public static final boolean DEBUG = false;
}
