package net.prilevik.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.prilevik.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20313;
  public static final String VERSION_NAME = "2.3.13";
}
