package com.dalrerio.mixsdk.analyse.sdk.config;

/**
 * SDK版本号
 */
public class Version {
	// SDK版本名
	public static String VersionName = "1.1.1";
	// SDK版本编号
	public static String VersionCode = "3";
}
