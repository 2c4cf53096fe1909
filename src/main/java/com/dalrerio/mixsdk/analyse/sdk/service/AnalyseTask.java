/*
 * Uploads one analytics event and reports the outcome to a listener. startTask passes what, the
 * record time and the content as varargs. doInBackground stores them in fields, merges the content
 * JSON with a title block from ParamsUtils, signs it and posts it to the host. onPostExecute
 * parses the reply and calls onSuccess with the record time and the merged content, or onFail with
 * the reply's status and message.
 */
package com.dalrerio.mixsdk.analyse.sdk.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.AnalyseCode;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.imp.OnAnalyseTaskListener;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyseTask extends AsyncTask<String, Void, String>{
	
	private Context context;
	
	private String content;
	private String recordTime;
	private String what;
	private OnAnalyseTaskListener listener;
	
	public AnalyseTask(Context context) {
		this.context = context;
	}
	/**
	 * Set this before startTask, because without a listener the outcome is only logged.
	 */
	public void setListener(OnAnalyseTaskListener mListener){
		listener = mListener;
	}
	
	@SuppressLint("NewApi")
	public void startTask(String what,String recordTime,String content){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,what,recordTime,content);
		} else {
			execute(what,recordTime,content);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Params are positional: index 0 is what, 1 is the record time and 2 is the content,
		// matching the argument order of startTask.
		what = params[0];
		recordTime = params[1];
		content = params[2];
		String result = null;
		try{
			// content is overwritten with the merged JSON, so onSuccess receives the merged form
			// and not the string that was passed in.
			content = encryptJson(content);
			result = EagleHttpUtils.httpPost(encrypt(content), content);
			Log.d(Const.TAG, "result : " + result);
		}catch(Exception e){
			e.printStackTrace();
			// This onFail call runs on the worker thread, unlike the ones in onPostExecute, which
			// run on the main thread.
			if(listener != null){
				listener.onFail(AnalyseCode.COMMIT_DATA_FAIL, "commit data fail...");
			}
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(Const.TAG, " onPostExecute result : " + result);
		try {
			// A null result after a failed post throws here and is reported as a parse failure.
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			String msg = json.optString("msg");
			if(listener != null){
				// Only status 200 counts as success. A body without "status" reads as 0 and goes
				// to onFail.
				if (status == 200) {
					listener.onSuccess(recordTime, content);
				}else{
					listener.onFail(status, msg);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null){
				listener.onFail(AnalyseCode.COMMIT_DATA_FAIL, "parse data fail...");
			}
		}
	}
	
	private String encrypt(String params){
		return Const.Eagle_Analyse_Host + EncryptUtils.md5(EncryptUtils.md5(params)+"SALT_PLACEHOLDER");
	};
	
	private String encryptJson(String content){
		String mJson = null;
		if(content != null && !TextUtils.isEmpty(content)){
			
			try {
				JSONObject json = new JSONObject(content); 
				// Reads the what field, so doInBackground must set it before this runs.
				JSONObject title_params = ParamsUtils.getInstance(context).editTitle(what,json);
				mJson = title_params.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJson;
	}
}
