/*
 * Reads the host app's label, package name, version name and code, local IPv4 address and Wi-Fi
 * name for the reports. Everything comes from the Context kept by the first getInstance call. Each
 * getter turns a failure into "" or 0 instead of throwing.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 游戏(宿主应用)信息
 */
public class GameUtils {

    private static GameUtils mGameUtils = null;

    private Context context;

    private GameUtils(Context context) {
        this.context = context;
    }

    /**
     * Keeps the Context from the first call, as ParamsUtils does.
     */
    public static GameUtils getInstance(Context context) {
        if (mGameUtils == null) {
            mGameUtils = new GameUtils(context);
        }
        return mGameUtils;
    }

    public String gameName() {
        // The label is resolved through the PackageManager, so it follows the current locale.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getGameBundle() {
        return context.getPackageName();
    }

    public String getGameVersion() {
        PackageInfo info = getPackageInfo();
        // The result is "" when the package info cannot be read or has no versionName.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getGameBuild() {
        PackageInfo info = getPackageInfo();
        // The result is 0 when the package info lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for the basic fields only, which is enough for versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 第一个非回环的IPv4地址
     */
    public String getLocalIPAddress() {
        try {
            // Interfaces are walked in the order the OS lists them, and the first non-loopback
            // IPv4 address wins, so IPv6 addresses are skipped. A null interface list or any error
            // ends in "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public String getWifiName() {
        if (!DataCollector.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wm.getConnectionInfo().getSSID();
            return ssid == null ? "" : ssid;
        } catch (Exception e) {
            return "";
        }
    }
}
