/*
 * Runs a heartbeat loop inside one AsyncTask. Every minute it builds a heartbeat payload through
 * ParamsUtils, signs it with the double MD5 scheme and posts it to the analytics host, logging the
 * reply. The static instance and isRunning keep startTask from executing the same task twice.
 * setIsHeartbeat(false) ends the loop after the current beat, then onPostExecute clears isRunning
 * and getInstance builds a fresh task.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;

public class HeartbeatTask extends AsyncTask<Void, Void, String>{	
	
	private Context context;
	private static HeartbeatTask mHeartbeatTask;
	/**
	 * Wait before each post in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static int Sleep_Time = 60 * 1000;
	private boolean isHeartbeat = true;
	private boolean isRunning = false;
	
	private HeartbeatTask(Context context){
		this.context = context;
	}
	
	public static HeartbeatTask getInstance(Context context) {
		// An AsyncTask runs once, so a finished heartbeat is replaced for the next start.
		if (mHeartbeatTask == null || mHeartbeatTask.getStatus() == Status.FINISHED) {
			mHeartbeatTask = new HeartbeatTask(context);
		}
		return mHeartbeatTask;
	}
	@SuppressLint("NewApi")
	public void startTask(){
		if(!isRunning){
			isRunning = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(Const.TAG, "HeartbeatTask result : " + result);
		isRunning = false;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Exceptions from the sleep or the post are only printed, so one failed beat does not stop
		// the later ones.
		while (isHeartbeat) {
			try {
				Thread.sleep(Sleep_Time);
				String content = ParamsUtils.getInstance(context).editHeartbeat("event");
				 String result = EagleHttpUtils.httpPost(Const.Eagle_Analyse_Host + encrypt(content), content);
				 Log.d(Const.TAG, " HeartbeatTask result : " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
    private String encrypt(String params){
		return EncryptUtils.md5(EncryptUtils.md5(params)+"SALT_PLACEHOLDER");
	};
	public void setIsHeartbeat(boolean isHeartbeat){
		this.isHeartbeat = isHeartbeat;
	}
	
}
