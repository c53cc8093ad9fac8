package cn.com.mirarex.exchange.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
