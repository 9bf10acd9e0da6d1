package soltaren.amharic.message;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
