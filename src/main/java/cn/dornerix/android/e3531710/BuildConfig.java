package cn.dornerix.android.e3531710;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
