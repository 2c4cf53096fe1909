/*
 * It carries no data, so the listener learns only that a pass ended.
 */
package com.dalrerio.mixsdk.analyse.sdk.imp;

/**
 * Called when one pass over the stored reports is over.
 */
public interface OnAnalyseRepeatTaskListener {
	void onCallback();
}
