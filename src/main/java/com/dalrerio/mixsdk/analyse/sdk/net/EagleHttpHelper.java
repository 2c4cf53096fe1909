/*
 * Sends one parameter string to the analytics host in the background. startTask wraps the string
 * in an AsyncTask, and its doInBackground builds the URL from the host constant plus a double MD5
 * signature of that same string, then posts the string there. The reply is returned, but
 * onPostExecute ignores it.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;

public class EagleHttpHelper {
	
	private static EagleHttpHelper mEagleHttpHelper = null;
	
	private EagleHttpHelper(){}
	
	/**
	 * Created on the first call. The class has no fields besides this reference, so any instance
	 * behaves the same.
	 */
	public static EagleHttpHelper getInstance(){
		if(mEagleHttpHelper == null){
			mEagleHttpHelper = new EagleHttpHelper();
		}
		return mEagleHttpHelper;
	}

	@SuppressLint("NewApi")
	public void startTask(String params){
		AnalyseTask analyseTask = new  AnalyseTask(params);
		// From Honeycomb on, execute runs tasks one at a time, so the pool executor is used to let
		// uploads overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			analyseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			analyseTask.execute();
		}
	}

	class AnalyseTask extends AsyncTask<Void, Void, String> {
		
		private String params = null;
		private String url;
		
		public AnalyseTask(String params) {
			super();
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... arg0) {
			url = Const.Eagle_Analyse_Host + encrypt(params);
			return EagleHttpUtils.httpPost(url,params);
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	
	// Signature appended to the upload URL: md5(md5(params) + salt)
	private String encrypt(String params){
		return EncryptUtils.md5(EncryptUtils.md5(params)+"SALT_PLACEHOLDER");
	};
}
