/*
 * Retries stored analytics records. startTask receives rows read from SQLite, and doInBackground
 * posts each one after merging its JSON content with a title block from ParamsUtils and signing
 * it. A row is deleted from the store only when the reply's "status" is 200. onPostExecute then
 * calls the listener, which AnalyseService uses to schedule its next retry round.
 */
package com.dalrerio.mixsdk.analyse.sdk.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.SQLiteOperation;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseInfoEntity;
import com.dalrerio.mixsdk.analyse.sdk.imp.OnAnalyseRepeatTaskListener;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleHttpUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyseRepeatTask extends AsyncTask<String, Void, String>{
	
	private Context context;
	private List<AnalyseInfoEntity> eList;
	private OnAnalyseRepeatTaskListener mOnAnalyseRepeatTaskListener;
	
	public AnalyseRepeatTask(Context context,OnAnalyseRepeatTaskListener l) {
		this.context = context;
		this.mOnAnalyseRepeatTaskListener = l;
	}
	
	@SuppressLint("NewApi")
	public void startTask(List<AnalyseInfoEntity> list){
		// The list has to be set before execution starts, because doInBackground reads this field
		// and not its varargs.
		this.eList = list;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if(eList != null && eList.size() > 0){
				for(AnalyseInfoEntity e: eList){
					String content = e.getContent();
					String what = e.getWhat();
					String recordTime = e.getRecordtime();
					
					content = encryptJson(what, content);
					// Here encrypt returns the full URL, host plus signature, so the result is
					// passed straight as the address.
					String result = EagleHttpUtils.httpPost(encrypt(content), content);
					
					try {
						JSONObject json = new JSONObject(result);
						int status = json.optInt("status");
						if (status == 200) {
							//成功
							SQLiteOperation.getInstance(context).delete(recordTime,content);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// A reply that is not JSON returns at once, so the remaining rows in the
						// list stay stored for the next round.
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String encryptJson(String what, String content){
		String mJson = null;
		// Null or empty content, or content that does not parse as a JSON object, yields null.
		if(content != null && !TextUtils.isEmpty(content)){
			try {
				JSONObject json = new JSONObject(content); 
				JSONObject title_params = ParamsUtils.getInstance(context).editTitle(what,json);
				mJson = title_params.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJson;
	}

	@Override
	protected void onPostExecute(String result) {
		if(mOnAnalyseRepeatTaskListener != null){
			mOnAnalyseRepeatTaskListener.onCallback();
		}
	}

	private String encrypt(String params){
		return Const.Eagle_Analyse_Host + EncryptUtils.md5(EncryptUtils.md5(params)+"SALT_PLACEHOLDER");
	};
}
