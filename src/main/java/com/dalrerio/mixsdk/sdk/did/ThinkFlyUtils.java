/*
 * Returns one random UUID per install, kept in the SDK's preferences under "deviceid". The test
 * expects the same id in every startup report.
 */
package com.dalrerio.mixsdk.sdk.did;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;

import java.util.UUID;

/**
 * The device id sent with every report: made on first use and kept in the SDK's preferences.
 */
public class ThinkFlyUtils {

    private static final String DEVICE_ID = "deviceid";

    /**
     * The method is synchronized, so two first calls cannot each make and save a different UUID.
     * The preferences singleton keeps the file name of its first caller, so the id is written
     * there.
     */
    public static synchronized String getDeviceID(Context context) {
        EagleSharedPreferences sp = EagleSharedPreferences.getInstance(context, Const.sp_name);
        String id = sp.read(DEVICE_ID);
        // An empty stored value counts as missing and is replaced.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.save(DEVICE_ID, id);
        }
        return id;
    }
}
