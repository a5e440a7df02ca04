package cn.lantavik.bmp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
