/*
 * onSuccess hands back the report's recordtime and content, and onFail gives a code and message.
 */
package com.dalrerio.mixsdk.analyse.sdk.imp;

/**
 * Result of one report upload.
 */
public interface OnAnalyseTaskListener {
	void onSuccess(String recordtime, String content);

	void onFail(int code, String msg);
}
