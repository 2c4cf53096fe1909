/*
 * Keeps one text file in the app's external files folder and rewrites or reads it whole as UTF-8.
 * The first getInstance call fixes the file, and every later caller shares that one instance.
 * Failures never throw: write only logs them, and read returns null.
 */
package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.Context;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储文件读写 (Froyo and above: the app's external files folder)
 */
public class EagleExternalOverFroyo {
	private static EagleExternalOverFroyo mEagleExternalOverFroyo;
	private File file;

	private EagleExternalOverFroyo(Context context, String fileName) {
		file = new File(context.getExternalFilesDir(null), fileName);
	}

	/**
	 * The first context and file name passed are kept for the rest of the process.
	 */
	public static EagleExternalOverFroyo getInstance(Context context, String fileName) {
		if (mEagleExternalOverFroyo == null) {
			mEagleExternalOverFroyo = new EagleExternalOverFroyo(context, fileName);
		}
		return mEagleExternalOverFroyo;
	}

	// 覆盖写入文件
	public void write(String text) {
		try {
			// The mkdirs result is ignored. If the folder still cannot be made, the
			// FileOutputStream below throws, and the catch logs it.
			file.getParentFile().mkdirs();
			// Opening without append truncates the file, so each write replaces all of the old
			// text.
			OutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// The caller gets no signal that the write failed.
			Log.w(Const.TAG, "write " + file + " fail : " + e);
		}
	}

	// 读取文件内容，文件不存在时返回null
	public String read() {
		// A missing file and a failed read both return null, so a caller cannot tell them apart.
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The text comes back exactly as stored, with any spaces or newlines still in it.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.w(Const.TAG, "read " + file + " fail : " + e);
			return null;
		}
	}
}
