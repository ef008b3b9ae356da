/*
 * Gathers device identifiers, network type and cell location into public static fields, each left
 * empty or zero when a value cannot be read. init reads the Android ID first because deviceId
 * falls back to it when no IMEI is available. The telephony and cell reads run only when their
 * runtime permission is granted and swallow SecurityException. The network type is mapped to one
 * of the private codes, and the hardware address comes from the wlan0 interface.
 */
package com.android.base.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.android.base.build.BuildConfig;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identity and state, read once by {@link #init(Context)} when the application starts.
 */
public class DeviceInfo {

    /**
     * Codes stored in connectionType; no connection and unrecognised network types both read as 0.
     */
    private static final int CONNECTION_UNKNOWN = 0;
    private static final int CONNECTION_ETHERNET = 1;
    private static final int CONNECTION_WIFI = 2;
    private static final int CONNECTION_CELLULAR = 3;
    private static final int CONNECTION_2G = 4;
    private static final int CONNECTION_3G = 5;
    private static final int CONNECTION_4G = 6;

    /**
     * These fields change only when init runs, so they hold the values read at that time.
     */
    public static String deviceId = "";
    public static String androidId = "";
    /**
     * Taken from the library's build constant; init never changes it.
     */
    public static String channel = BuildConfig.ANDROID_DOWNLOAD_CHANNEL;
    public static int connectionType = CONNECTION_UNKNOWN;
    public static String mac = "";
    public static String imsi = "";
    public static int cellId;
    public static int lac;

    /**
     * Each permission-guarded call below is preceded by a granted() check or wrapped in a
     * SecurityException catch.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static void init(Context context) {
        androidId = nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        mac = readMac();
        connectionType = readConnectionType(context);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (telephony != null && granted(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // From Android 10 ordinary apps cannot read the IMEI, so it is not requested there
                // and deviceId falls back to the Android ID.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    imei = telephony.getDeviceId();
                }
                // If this throws, imsi keeps its previous value, empty on the first run.
                imsi = nonNull(telephony.getSubscriberId());
            } catch (SecurityException ignored) {
                // not readable by this app on this Android version
            }
        }
        // On Android 10, or without READ_PHONE_STATE, imei stays null, so deviceId equals
        // androidId.
        deviceId = imei == null || imei.isEmpty() ? androidId : imei;

        if (telephony != null && granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            try {
                // Only a GSM cell location carries a cell id and area code; any other kind leaves
                // cellId and lac at their previous values, 0 on the first run.
                if (telephony.getCellLocation() instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) telephony.getCellLocation();
                    cellId = location.getCid();
                    lac = location.getLac();
                }
            } catch (SecurityException ignored) {
                // location not readable
            }
        }
    }

    private static boolean granted(Context context, String permission) {
        // Counts the app's own grant when no IPC call from another process is being handled.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private static int readConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return CONNECTION_UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return CONNECTION_UNKNOWN;
        }
        // No active network, or one not yet connected, counts as unknown.
        if (info == null || !info.isConnected()) {
            return CONNECTION_UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile subtypes are grouped by generation; any subtype not listed here falls
                // back to plain cellular.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return CONNECTION_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return CONNECTION_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return CONNECTION_4G;
                    default:
                        return CONNECTION_CELLULAR;
                }
            default:
                return CONNECTION_UNKNOWN;
        }
    }

    private static String readMac() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is used, compared without case.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Each byte becomes two upper-case hex digits joined by colons; %02X treats a
                    // negative Byte as unsigned, so bytes 2 and -1 give 02:FF.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
            // no readable interface
        }
        // Reached when no interface is named wlan0 or when listing the interfaces throws.
        return "";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
