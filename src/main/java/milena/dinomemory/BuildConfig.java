package milena.dinomemory;

public final class BuildConfig {
  // Fields from build type: release
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.3";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "milena.dinomemory";
  public static final String BUILD_TYPE = "release";
}
