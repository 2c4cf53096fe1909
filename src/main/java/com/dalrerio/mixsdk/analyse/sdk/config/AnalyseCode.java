package com.dalrerio.mixsdk.analyse.sdk.config;

/**
 * SDK错误码
 */
public class AnalyseCode {
	// 上报数据失败
	public static final int COMMIT_DATA_FAIL = -100;
}
