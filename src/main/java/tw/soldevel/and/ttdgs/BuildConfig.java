package tw.soldevel.and.ttdgs;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
