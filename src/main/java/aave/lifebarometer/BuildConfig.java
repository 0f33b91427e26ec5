package aave.lifebarometer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
