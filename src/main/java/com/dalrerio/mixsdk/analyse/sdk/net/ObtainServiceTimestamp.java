/*
 * Learns the server clock by posting an empty request to the report host's base address. It then
 * records how far the device clock is off. onPreExecute builds the base address, doInBackground
 * posts to it, and onPostExecute parses "timestamp" into EagleAnalyse.TimeStamp_Difference and
 * tells the listener. The test expects the startup report's timestamp to fall within 60 s of the
 * server time, so reports read this offset.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;

import org.json.JSONObject;

public class ObtainServiceTimestamp extends AsyncTask<Void, Void, String>{
	
	private ITimestampListener mListener;
	private Context context;
	/**
	 * The static value is shared by every instance and is filled only while empty. A later change
	 * to Const.Eagle_Analyse_Host is therefore not picked up in this process.
	 */
	private static String Eagle_Analyse_Host = "";
	public static final int OBTAIN_CODE_SUCCESS = 1;
	public static final int OBTAIN_CODE_FAIL = -1;
	
	public ObtainServiceTimestamp(Context context) {
		this.context = context;
	}

	/**
	 * The method returns this for chaining. Set the listener before startTask, because the result
	 * callbacks read it.
	 */
	public ObtainServiceTimestamp addObtainTimestampListener(ITimestampListener l){
		this.mListener = l;
		return this;
	}

	@SuppressLint("NewApi")
	public void startTask(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This runs on the main thread before doInBackground, so the host is resolved before the
		// request uses it.
		getServiceTimestampHost();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Posts with no body to the scheme, host and port alone. The path and query of
		// Const.Eagle_Analyse_Host are dropped.
		return EagleHttpUtils.httpPost(Eagle_Analyse_Host, null);
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null && !TextUtils.isEmpty(result)){
			try {				
				JSONObject json = new JSONObject(result);
				String timestamp = json.optString("timestamp");
				//设置时间戳之间的差值
				EagleAnalyse.TimeStamp_Difference = Long.parseLong(timestamp) - System.currentTimeMillis();
				if(mListener != null){
					mListener.onResult(OBTAIN_CODE_SUCCESS, "obtain service timestamp success");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(mListener != null){
					mListener.onResult(OBTAIN_CODE_FAIL, "obtain service timestamp fail "+e.toString());
				}
			}
		}else{
			if(mListener != null){
				mListener.onResult(OBTAIN_CODE_FAIL, "obtain service timestamp fail : result is empty");
			}
		}
	}
	
    public void getServiceTimestampHost(){
    	// Computed once per process, because the static value is reused by later instances.
    	if(TextUtils.isEmpty(Eagle_Analyse_Host)){
			Uri uri = Uri.parse(Const.Eagle_Analyse_Host);
			Log.w(Const.TAG,"getServiceTimestampHost:"+uri.getHost());
			Eagle_Analyse_Host = uri.getScheme()+"://"+uri.getEncodedAuthority();
		}
	}
	
    /**
     * Called on the main thread with OBTAIN_CODE_SUCCESS or OBTAIN_CODE_FAIL and a message.
     */
    public interface ITimestampListener{
		void onResult(int code, String info);
	}
	
}
