/*
 * Asks the SUID host for a SUID on a background AsyncTask and stores it through SUIDUtils when the
 * answer has status 200. Each request signs the params and posts them as the body. startTask
 * returns at once, and the stored SUID appears only later.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.utils.EncryptUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;

import org.json.JSONObject;

public class EagleSUIDHttpHelper {

	private static EagleSUIDHttpHelper mEagleSUIDHttpHelper = null;

	private EagleSUIDHttpHelper(){}

	public static EagleSUIDHttpHelper getInstance(){
		if(mEagleSUIDHttpHelper == null){
			mEagleSUIDHttpHelper = new EagleSUIDHttpHelper();
		}
		return mEagleSUIDHttpHelper;
	}

	@SuppressLint("NewApi")
	public void startTask(String params){
		SUIDTask suidTask = new SUIDTask(params);
		// On API 11 and later the task runs on the thread pool, so it does not wait behind other
		// AsyncTasks on the serial default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			suidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			suidTask.execute();
		}
	}

	class SUIDTask extends AsyncTask<Void, Void, String> {

		private String params = null;

		public SUIDTask(String params) {
			super();
			this.params = params;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return EagleHttpUtils.httpPost(Const.Eagle_Analyse_SUID_Host + encrypt(params), params);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(Const.TAG, "suid result : " + result);
			// Only a status 200 answer with a SUID is kept; otherwise the next report asks again.
			try {
				// A null result from a failed post, or text that is not JSON, throws here and is
				// only logged, so nothing is saved.
				JSONObject json = new JSONObject(result);
				if (json.optInt("status") == 200) {
					SUIDUtils.getInstance().save(json.optString("suid"));
				}
			} catch (Exception e) {
				Log.w(Const.TAG, "obtain suid fail : " + e);
			}
		}
	}

	// Signature appended to the SUID URL: md5(md5(params) + salt)
	private String encrypt(String params){
		// Any change to params changes the signature, so the body must be posted exactly as
		// signed.
		return EncryptUtils.md5(EncryptUtils.md5(params)+"SALT_PLACEHOLDER");
	};
}
