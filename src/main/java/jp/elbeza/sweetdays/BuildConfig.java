package jp.elbeza.sweetdays;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.elbeza.sweetdays";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Real";
  public static final int VERSION_CODE = 3884;
  public static final String VERSION_NAME = "1.6.00";
}
