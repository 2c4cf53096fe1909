/*
 * Static helpers that read device facts: permission state, Build fields, system properties through
 * SysPropUtils, and whether a binary named su exists. One more helper runs a command in a shell
 * process and collects its output. Most of the property readers catch exceptions and fall back to
 * an empty string or false. The methods share no state, so they can be called in any order.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Set;

public class DataCollector {

    /**
     * 检查权限
     */
    public static boolean checkPermission(Context ctx, String permissionName) {
        // Starting from false means any exception, such as a null ctx, is reported as "not
        // granted". checkCallingOrSelfPermission passes if either the calling process or this app
        // holds the permission.
        boolean result = false;
        try {
            result = (ctx.checkCallingOrSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * 执行Shell命令
     */
    public static void shellExec(String cmd, StringBuffer out, boolean isRoot) {
        Process p = null;
        try {
            // The shell is fed its lines on stdin instead of taking cmd as an argument. When
            // isRoot is true, the "su" line switches that same session before cmd runs. With
            // stderr merged into stdout, error text also ends up in out.
            ProcessBuilder pb = new ProcessBuilder("/system/bin/sh");
            pb.redirectErrorStream(true);
            p = pb.start();
            OutputStream outS = p.getOutputStream();
            InputStream inS = p.getInputStream();
            BufferedReader inR = new BufferedReader(new InputStreamReader(inS));
            BufferedWriter outW = new BufferedWriter(new OutputStreamWriter(outS));
            // In the non-root branch, "echo 1" prints a line "1", so out starts with "1\n" before
            // the command's own output.
            outW.write(isRoot ? "su" : "echo 1");
            outW.newLine();
            outW.write(cmd);
            outW.newLine();
            // sh stays open waiting for more input, so this marker is the only way the reader
            // knows cmd has finished. A command that itself prints __finish__ on a line ends the
            // read early.
            outW.write("echo '__finish__'");
            outW.newLine();
            outW.flush();
            String temp;
            // The marker line itself is appended before the break. The loop also ends at end of
            // stream if the shell dies first. With a null out the output is read and dropped, so the
            // command still finishes before the shell is killed.
            while ((temp = inR.readLine()) != null) {
                if (out != null) out.append(temp).append("\n");
                if ("__finish__".equals(temp))
                    break;
            }
        } catch (Exception ignored) {
        } finally {
            // Destroying the process ends the waiting shell, or su session. Because exceptions are
            // swallowed, the caller gets only what was appended before a failure.
            if (p != null)
                p.destroy();
        }
    }

    /**
     * 获取启动时间
     */
    public static String getUptime() {
        String result;
        try {
            // Returns the raw property text. Both null and any exception become an empty string.
            result = SysPropUtils.get("ro.runtime.firstboot");
            if (result == null)
                result = "";
        } catch (Exception ignored) {
            result = "";
        }
        return result;
    }

    /**
     * 获取Brand信息
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        // The guard means callers such as editSUIDParams always get a String from here.
        if (brand == null) brand = "";
        return brand;
    }

    /**
     * 获取Build.MANUFACTURER
     */
    public static String getManufacturer() {
        // Unlike getBrand, this returns Build.MANUFACTURER without a null guard.
        return Build.MANUFACTURER;
    }

    /**
     * 获取ro.product.manufacturer信息
     */
    public static String getManufacturer_p() {
        String result;
        try {
            // Uses the same fallback as getUptime: null or an exception gives "".
            result = SysPropUtils.get("ro.product.manufacturer");
            if (result == null)
                result = "";
        } catch (Exception ignored) {
            result = "";
        }
        return result;
    }

    /**
     * 获取Build.Model信息
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取ro.product.model信息
     */
    public static String getModel_p() {
        String result;
        try {
            result = SysPropUtils.get("ro.product.model");
            if (result == null)
                result = "";
        } catch (Exception ignored) {
            // Unlike the other property readers, an exception here yields null, not "". Callers
            // must therefore handle null.
            result = null;
        }
        return result;
    }

    /**
     * 获取Serial No.
     */
    @SuppressLint("NewApi")
    public static String getSerialno() {
        String rst = Build.SERIAL;
        // The platform placeholder Build.UNKNOWN becomes ""; any other serial is returned
        // unchanged.
        if (rst.equals(Build.UNKNOWN)) {
            rst = "";
        }
        return rst;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isVbox() {
        // Only the keys are scanned, not the values, and the match is case-insensitive. For
        // example, a key "a.VBox.b" lowercases to "a.vbox.b" and returns true. An empty key set
        // gives false.
        Set<String> keySet = SysPropUtils.getKeySet();
        for (String key : keySet) {
            if (key.toLowerCase().contains("vbox"))
                return true;
        }
        return false;
    }

    public static boolean isRoot() {
        // Nothing is executed. The first directory holding an existing file named su makes this
        // return true, so the result only reports that such a file is present.
        String[] suSearchPaths = new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

        for (String suSearchPath : suSearchPaths) {
            File file = new File(suSearchPath + "su");
            if (file != null && file.exists())
                return true;
        }
        return false;
    }
}
