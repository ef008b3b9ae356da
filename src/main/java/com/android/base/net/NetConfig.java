package com.android.base.net;

/**
 * Where the app's own server is. The one setting is the system property {@value #SERVER_PROPERTY}
 * (a URL ending in '/'); without it the server is looked for on this machine.
 */
public class NetConfig {
    public static final String SERVER_PROPERTY = "bubuduo.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    /**
     * Only used as the project name in getSensorsServerUrl.
     */
    private static String env = "default";

    public static void setEnv(String env) {
        NetConfig.env = env;
    }

    public static String getBaseUrl() {
        // Read on every call, so a changed property takes effect at once. RetrofitClient rebuilds
        // itself when this changes.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getAltBaseUrl() {
        return getBaseUrl();
    }

    /**
     * The SensorsData receiving address on the same server, for the project named by {@link #setEnv}.
     */
    public static String getSensorsServerUrl() {
        return getBaseUrl() + "sa?project=" + env;
    }

    public static String getAppVersion() {
        return "1.1.1";
    }
}
