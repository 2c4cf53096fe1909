/*
 * Background service that uploads analytics events. Each start intent carries "what", a record
 * time and a JSON content string, which go to an AnalyseTask. On success the matching row is
 * deleted from SQLite, and on failure the report is stored. Separately, a Handler on the main
 * looper fires every five minutes, reads all stored rows and hands them to AnalyseRepeatTask. It
 * reschedules itself when that task finishes, or immediately when nothing is stored.
 */
package com.dalrerio.mixsdk.analyse.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.SQLiteOperation;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseInfoEntity;
import com.dalrerio.mixsdk.analyse.sdk.imp.OnAnalyseRepeatTaskListener;
import com.dalrerio.mixsdk.analyse.sdk.imp.OnAnalyseTaskListener;

import java.util.List;

public class AnalyseService extends Service{
	
	private static final int RUN_REPEAT = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes between retry rounds.
	 */
	private static final long REPEAT_TIME = 5 * 60 * 1000;
	
	private Handler mHandler = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding returns null, so the service is used by starting it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RUN_REPEAT:
					List<AnalyseInfoEntity> list = SQLiteOperation.getInstance(AnalyseService.this).query();
					if(list != null && list.size() > 0){
						new AnalyseRepeatTask(AnalyseService.this,new OnAnalyseRepeatTaskListener() {
							@Override
							public void onCallback() {
								// The next round is queued only after this batch finishes, so
								// rounds from this loop do not overlap.
								toAnalyseRepeat();
							}
						}).startTask(list);
					}else{
						toAnalyseRepeat();
					}
					break;

				default:
					break;
				}
			}
		};
		// Starts the loop, so the first round runs five minutes after creation.
		toAnalyseRepeat();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a restart by the system, carries no event, so nothing is sent.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}else{
			// Kept per intent, so a failure stores its own report even when later intents came in.
			final String what = intent.getStringExtra("what");
			final String mRecordtime = intent.getStringExtra(Const.RecordtimeKey);
			final String mContent = intent.getStringExtra(Const.ContentKey);
			Log.d(Const.TAG, "recordtime : "+mRecordtime +"; what : " + what);
			AnalyseTask aTask = new AnalyseTask(this);
			aTask.setListener(new OnAnalyseTaskListener(){
				@Override
				public void onSuccess(String recordtime, String content) {
					SQLiteOperation.getInstance(AnalyseService.this).delete(recordtime, content);
				}
				@Override
				public void onFail(int code, String msg) {
					Log.d(Const.TAG, "fail msg : "+msg);
					SQLiteOperation.getInstance(AnalyseService.this).add(what, mRecordtime, mContent);
				}});
			aTask.startTask(what,mRecordtime,mContent);
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onCreate schedules the loop again when the service is started anew.
		mHandler.removeMessages(RUN_REPEAT);
		mHandler = null;
	}
	
	private void toAnalyseRepeat(){
		// The handler is null after onDestroy, so a repeat task that finishes late does not
		// restart the loop.
		if(mHandler != null){
			mHandler.sendEmptyMessageDelayed(RUN_REPEAT, REPEAT_TIME);
		}
	}
}
