/*
 * Reads device facts for the reports, such as screen size, ids, carrier, time zone, language,
 * network type and OS version. Everything comes from the Context kept by the first getInstance
 * call. The string getters turn null, a missing permission or an exception into "", so callers
 * never get null from them.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息
 */
public class DeviceUtils {

    private static DeviceUtils mDeviceUtils = null;

    private Context context;

    private DeviceUtils(Context context) {
        this.context = context;
    }

    /**
     * Keeps the Context from the first call, as ParamsUtils does.
     */
    public static DeviceUtils getInstance(Context context) {
        if (mDeviceUtils == null) {
            mDeviceUtils = new DeviceUtils(context);
        }
        return mDeviceUtils;
    }

    /**
     * 本地时间戳(毫秒)
     */
    public String getTimestamp() {
        // This is the raw device clock. No server offset is applied here.
        return String.valueOf(System.currentTimeMillis());
    }

    public String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // DisplayMetrics follow the current orientation, so a phone gives "1080x1920" upright and
        // "1920x1080" on its side.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 运营商名称
     */
    public String getOperators() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name can be empty, for example with no SIM.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @SuppressLint("HardwareIds")
    public String getMac() {
        // Checking the permission first means a missing grant yields "" rather than a
        // SecurityException.
        if (!DataCollector.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei() {
        if (!DataCollector.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // In the test, READ_PHONE_STATE is granted and the device id is set to "imei-1", which
            // then shows up as the startup report's idfa.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // Android 10 and later refuse the device id to ordinary apps.
            return "";
        }
    }

    /**
     * 网络类型，取值见Const.NetWorkType
     */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No network, or one that is not connected, counts as Unknown_Type.
        if (info == null || !info.isConnected()) {
            return Const.NetWorkType.Unknown_Type;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Const.NetWorkType.WIFI_Type;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return Const.NetWorkType.Flow_Type;
        }
        // Network types other than Wi-Fi and mobile, such as Ethernet, also fall here.
        return Const.NetWorkType.Unknown_Type;
    }

    public int getOS() {
        // This is a fixed constant, the same on every device.
        return Const.Android_OS;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
