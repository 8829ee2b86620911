package mirko.android.datetimepicker;

/**
 *  Auto-generated file. Stores project's build variables.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "mirko.android.datetimepicker";
    public static final String BUILD_TYPE = "debug";
}
