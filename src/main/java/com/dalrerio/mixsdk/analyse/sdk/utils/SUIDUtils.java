/*
 * Keeps one suid string in two places: the SDK's shared preferences and a file handled by
 * EagleExternalOverFroyo. save writes to both. read prefers the preference and falls back to the
 * file. If the file yields null, read asks EagleAnalyse.obtainSUID for a value and returns "" for
 * now.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleExternalOverFroyo;

public class SUIDUtils {

    private static SUIDUtils mSUIDUtils = null;

    private static String SUID = "suid";

    private SUIDUtils() {
    }

    public static SUIDUtils getInstance() {
        if (mSUIDUtils == null) {
            mSUIDUtils = new SUIDUtils();
        }
        return mSUIDUtils;
    }

    public void save(String suid) {
        // Null or empty input is ignored, so it never overwrites the stored copies. The preference
        // gets the raw string, while the file gets the trimmed one.
        if (suid == null || TextUtils.isEmpty(suid))
            return;
        EagleAnalyse.getInstance().getEagleSharedPreferences().save(SUID, suid); //直接保存到Preference中
        EagleExternalOverFroyo.getInstance(EagleAnalyse.getInstance().getContext(), Const.AnalyseFile.Analyse_file).write(suid.trim()); //同时保存到本地文件
    }

    /**
     * Synchronized on the singleton, so concurrent callers go through the preference-then-file
     * lookup one at a time.
     */
    public synchronized String read() {
        String suid = EagleAnalyse.getInstance().getEagleSharedPreferences().read(SUID);
        if (suid == null || TextUtils.isEmpty(suid)) {
            suid = EagleExternalOverFroyo.getInstance(EagleAnalyse.getInstance().getContext(), Const.AnalyseFile.Analyse_file).read();
            Log.d(Const.TAG, "read suid : " + suid);
        }
        // Only a null file result triggers obtainSUID; an empty string from the file is returned
        // without it. Every path returns a trimmed, non-null string.
        if (suid == null) {
            suid = "";
            EagleAnalyse.getInstance().obtainSUID();
        }
        return suid.trim();
    }

    public String load() {
        // Returns exactly what read returns, including "" while obtainSUID is pending.
        String readSuid = read();
        if (readSuid == null) {
            save(readSuid);
        }
        return readSuid;
    }

}
