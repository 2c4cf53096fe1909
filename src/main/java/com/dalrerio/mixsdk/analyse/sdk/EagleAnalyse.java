/*
 * Single shared entry point for analytics reporting. initAnalyse stores the context and entity,
 * opens the shared preferences and requests an SUID when none is stored. It then starts a server
 * timestamp task, whose callback sends the first-run install report and the startup report. Each
 * report method builds a parameter string with ParamsUtils and hands it, with a kind tag and a
 * timestamp, to AnalyseService through an Intent. Event type 2 starts the heartbeat task and
 * onDestory stops it.
 */
package com.dalrerio.mixsdk.analyse.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.EventEntity;
import com.dalrerio.mixsdk.analyse.sdk.net.EagleSUIDHttpHelper;
import com.dalrerio.mixsdk.analyse.sdk.net.HeartbeatTask;
import com.dalrerio.mixsdk.analyse.sdk.net.ObtainServiceTimestamp;
import com.dalrerio.mixsdk.analyse.sdk.service.AnalyseService;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;

/**
 * 数据统计Sdk
 */
public class EagleAnalyse {
    /**
     * Created lazily; getInstance builds it on the first call and returns the same object
     * afterwards.
     */
    private static EagleAnalyse mEagleAnalyse = null;
    private Context context;// 上下文对象
    private AnalyseEntity mAnalyseEntity;// 埋点选项
    private EventEntity mEventEntity;// 事件埋点
    private EagleSharedPreferences mEagleSharedPreferences;// sp工具类
    /**
     * Set only at the end of initAnalyse; until then the install, startup, token, activation,
     * event and payment reports return without doing anything.
     */
    private boolean isInitSuccess = false;// Sdk状态初始化
    /**
     * Preference key whose stored value marks that the install report has been sent; an absent or
     * empty value means first run.
     */
    private static String isInstall = "isInstall";// Sp属性，判断是否安装标志
    public static long TimeStamp_Difference = 0L;// 服务器与本地时差时间戳

    private EagleAnalyse() {
    }

    public static EagleAnalyse getInstance() {
        return mEagleAnalyse == null ? (mEagleAnalyse = new EagleAnalyse()) : mEagleAnalyse;
    }

    /**
     * Sdk初始化
     */
    public void initAnalyse(Context context, AnalyseEntity analyseEntity) {
        this.context = context;
        this.mAnalyseEntity = analyseEntity;

        mEagleSharedPreferences = EagleSharedPreferences.getInstance(context, Const.sp_name);

        /** 获取SUID码 */
        String suid = SUIDUtils.getInstance().read();
        Log.d(Const.TAG, "suid : " + suid);
        // A missing or empty stored SUID triggers a download request before the timestamp task
        // starts.
        if (suid == null || TextUtils.isEmpty(suid)) {
            obtainSUID();
        }

        /** 获取服务器时间戳，与本地时差 */
        new ObtainServiceTimestamp(context)
                .addObtainTimestampListener(new ObtainServiceTimestamp.ITimestampListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        Log.i(Const.TAG, msg);
                        /** 获取安装状态 */
                        String isInit = mEagleSharedPreferences.read(isInstall);
                        // Example: on the first run the key is absent, so the flag is saved as
                        // installed and both install and startup are reported; on later runs only
                        // startup is reported. The flag is saved before reporting, so another
                        // callback does not repeat the install report.
                        if (null == isInit || "".equals(isInit)) {
                            /** 进行初始化上报 && 开始上报 */
                            mEagleSharedPreferences.save(isInstall, "installed");
                            reportInstall();
                        }
                        reportStartUp();
                    }
                }).startTask();
        isInitSuccess = true;
    }

    /**
     * 下载 SUID
     */
    public void obtainSUID() {
        String params = ParamsUtils.getInstance(context).editSUIDParams();
        EagleSUIDHttpHelper.getInstance().startTask(params);
    }

    /**
     * 启动后台服务
     */
    private void toStartService(String what, String params) {
        // Each report becomes an explicit Intent to AnalyseService. It carries the kind tag under
        // what, the current device timestamp under the recordtime key and the parameter string
        // under the content key, the same names as the local table's columns.
        Intent intent = new Intent();
        intent.setClass(context, AnalyseService.class);
        intent.putExtra("what", what);
        intent.putExtra(Const.RecordtimeKey, DeviceUtils.getInstance(context).getTimestamp());
        intent.putExtra(Const.ContentKey, params);
        context.startService(intent);
    }

    /**
     * 上报统计安装
     */
    public void reportInstall() {
        if (isInitSuccess) {
            String params = ParamsUtils.getInstance(context).editInstallParams();
            toStartService("install", params);
        }
    }

    /**
     * 上报统计启动
     */
    public void reportStartUp() {
        if (isInitSuccess) {
            String params = ParamsUtils.getInstance(context).editStartupParams();
            toStartService("startup", params);
        }
    }

    /**
     * 上报统计登录
     */
    public void reportToken(AnalyseEntity analyseEntity) {
        if (isInitSuccess) {
            // The new entity is stored before the parameters are built, so getAnalyseEntity
            // returns it during that step.
            this.mAnalyseEntity = analyseEntity;
            String params = ParamsUtils.getInstance(context).editTokenParams();
            toStartService("token", params);
        }
    }

    /**
     * 上报统计激活
     */
    public void reportActive(ActiveEntity activeEntity) {
        if (isInitSuccess && activeEntity != null) {
            String params = ParamsUtils.getInstance(context).editActiveParams(activeEntity);
            toStartService("activation", params);
        }
    }

    /**
     * 游戏内事件埋点上报
     */
    public void reportGameEvent(AnalyseEntity analyseEntity) {
        if (isInitSuccess) {
            this.mAnalyseEntity = analyseEntity;
            String params = ParamsUtils.getInstance(context).editGameEvent();
            toStartService("event", params);
            // 事件类型为2时开始心跳上报
            if (analyseEntity.getEvent() == 2) {
                reportHeartbeat();
            }
        }
    }

    /**
     * 心跳上报接口
     */
    public void reportHeartbeat() {
        // Unlike the other report methods, this does not check isInitSuccess.
        HeartbeatTask heartbeatTask = HeartbeatTask.getInstance(context);
        heartbeatTask.startTask();
    }

    /**
     * 上报统计点击支付接口
     */
    public void reportPayment(AnalyseEntity analyseEntity) {
        if (isInitSuccess) {
            this.mAnalyseEntity = analyseEntity;
            String params = ParamsUtils.getInstance(context).editPaymentParams();
            toStartService("payment", params);
        }
    }

    /**
     * 销毁
     */
    public void onDestory() {
        // Stops heartbeat reporting by clearing the flag on the shared HeartbeatTask instance.
        HeartbeatTask.getInstance(context).setIsHeartbeat(false);
    }

    public Context getContext() {
        return context;
    }

    public AnalyseEntity getAnalyseEntity() {
        return mAnalyseEntity;
    }

    public EagleSharedPreferences getEagleSharedPreferences() {
        return mEagleSharedPreferences;
    }

    public EventEntity getEventEntity() {
        return mEventEntity;
    }

}
