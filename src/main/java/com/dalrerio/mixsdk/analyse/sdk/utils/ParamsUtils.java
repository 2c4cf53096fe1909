/*
 * Builds the JSON strings the SDK reports. Each edit*Params method fills a fresh "data" object
 * through editCommonParams, adds fields for its event, and returns {"data": {...}} as a string.
 * The shared fields come from the analyse entity held by EagleAnalyse, plus DeviceUtils,
 * GameUtils, DataCollector and SUIDUtils. Every value is read at call time, so the entity must be
 * filled before the matching edit call. editTitle and editHeartbeat add a when/who/what header,
 * while editSUIDParams builds a flat object of device traits with no wrapper.
 */
package com.dalrerio.mixsdk.analyse.sdk.utils;

import android.content.Context;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.sdk.did.ThinkFlyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {

    /**
     * Lazily created without synchronization. The Context passed on the first getInstance call is
     * kept for every later call, and contexts passed afterwards are ignored.
     */
    private static ParamsUtils mParamsUtils = null;

    /**
     * Sent as the "who" header value by editTitle and editHeartbeat.
     */
    private static String WHO = "EagleAndroidSDK";

    private Context context;

    private ParamsUtils(Context context) {
        this.context = context;
    }

    public static ParamsUtils getInstance(Context context) {
        if (mParamsUtils == null) {
            mParamsUtils = new ParamsUtils(context);
        }
        return mParamsUtils;
    }

    /**
     * Fills data in place. A JSONException stops filling at the failing key, but keys already put
     * stay in the object. On Android's org.json, putting a null value removes the key, so a getter
     * that returns null simply omits that field.
     */
    private void editCommonParams(JSONObject data) {
        try {
            data.put("app_id", EagleAnalyse.getInstance().getAnalyseEntity().getAppid());
            data.put("channel_id", EagleAnalyse.getInstance().getAnalyseEntity().getChannelID());
            data.put("sub_channel_id", EagleAnalyse.getInstance().getAnalyseEntity().getSubChannelID());
            data.put("ext_channel", EagleAnalyse.getInstance().getAnalyseEntity().getExtChannel());
            data.put("carrier", DeviceUtils.getInstance(context).getOperators());
            // Set to 1 when DataCollector.isRoot finds an su file, otherwise 0.
            data.put("jbk", DataCollector.isRoot() ? 1 : 0);
            // Local clock shifted by EagleAnalyse.TimeStamp_Difference. For example, a local value
            // of 10000 with an offset of -2000 sends 8000.
            data.put("timestamp", System.currentTimeMillis() + EagleAnalyse.TimeStamp_Difference);
            data.put("deviceid", ThinkFlyUtils.getDeviceID(context)); //使用ThinkFly生成的DeviceID
            data.put("tz", DeviceUtils.getInstance(context).getTimeZone());
            data.put("lang", DeviceUtils.getInstance(context).getLanguage());
            data.put("resolution", DeviceUtils.getInstance(context).getResolution());
            data.put("sdk_version", EagleAnalyse.getInstance().getAnalyseEntity().getSdkVersion());
            data.put("mac", DeviceUtils.getInstance(context).getMac());
            data.put("network_type", DeviceUtils.getInstance(context).getNetworkType());
            data.put("model", DataCollector.getModel());
            data.put("os", DeviceUtils.getInstance(context).getOS());
            data.put("os_version", DeviceUtils.getInstance(context).getOSVersion());
            data.put("game_name", GameUtils.getInstance(context).gameName());
            data.put("game_bundle", GameUtils.getInstance(context).getGameBundle());
            data.put("game_version", GameUtils.getInstance(context).getGameVersion());
            data.put("game_build", GameUtils.getInstance(context).getGameBuild());
            // The "idfa" key carries the DeviceUtils.getImei value, and "idfv" is always sent
            // empty.
            data.put("idfa", DeviceUtils.getInstance(context).getImei());
            data.put("idfv", "");
            data.put("ip", GameUtils.getInstance(context).getLocalIPAddress());
            data.put("wifi", GameUtils.getInstance(context).getWifiName());
            // When no suid is stored, SUIDUtils.read calls EagleAnalyse.obtainSUID and returns "".
            // Building any params can therefore start that request.
            data.put("suid", SUIDUtils.getInstance().read());
            data.put("manufacturer", DataCollector.getManufacturer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报安装参数
     */
    public String editInstallParams() {
        // Exceptions are swallowed and the outer object is never null. If the failure comes before
        // "data" is attached, the result is "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject == null ? null : jsonObject.toString();
    }

    /**
     * 为每个请求事件添加头： when、who、what
     */
    public JSONObject editTitle(String what, JSONObject jsonValue) {
        // Mutates and returns the caller's object. A null jsonValue throws inside the try block,
        // so the method returns null.
        try {
            jsonValue.put("when", System.currentTimeMillis() + EagleAnalyse.TimeStamp_Difference);
            jsonValue.put("who", WHO);
            jsonValue.put("what", what);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonValue;
    }

    /**
     * 打开APP启动
     */
    public String editStartupParams() {
        // Same as editInstallParams plus "userid", with the same "{}" fallback on failure.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            jsonObject.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject == null ? null : jsonObject.toString();
    }

    /**
     * 上报第三方token等信息
     */
    public String editTokenParams() {
        // Unlike install and startup, only JSONException is caught. A failure returns null instead
        // of a partial string, and other exceptions propagate to the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            data.put("username", EagleAnalyse.getInstance().getAnalyseEntity().getUserName());
            data.put("token", EagleAnalyse.getInstance().getAnalyseEntity().getToken());
            data.put("channel_userid", EagleAnalyse.getInstance().getAnalyseEntity().getChannelUserID());
            data.put("channel_username", EagleAnalyse.getInstance().getAnalyseEntity().getChannelUserName());
            data.put("is_old", EagleAnalyse.getInstance().getAnalyseEntity().getIsOld());
            data.put("success", EagleAnalyse.getInstance().getAnalyseEntity().getIsSuc());
            data.put("cause", EagleAnalyse.getInstance().getAnalyseEntity().getCause());
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报激活参数
     */
    public String editActiveParams(ActiveEntity activeEntity) {
        // A null activeEntity throws NullPointerException out to the caller, because only
        // JSONException is caught.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("userid", activeEntity.getUserid());
            data.put("code", activeEntity.getCode());
            data.put("link", activeEntity.getLink());
            data.put("guid", activeEntity.getGuid());
            data.put("event", activeEntity.getEvent());
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 充值埋点
     */
    public String editPaymentParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("order_id", EagleAnalyse.getInstance().getAnalyseEntity().getOrderID());
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            data.put("product_id", EagleAnalyse.getInstance().getAnalyseEntity().getProductID());
            data.put("product_name", EagleAnalyse.getInstance().getAnalyseEntity().getProductName());
            // Multiplies the entity's money value by 100 before sending, so 6 becomes 600.
            data.put("money", EagleAnalyse.getInstance().getAnalyseEntity().getMoney() * 100); //转换成分
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 事件上报
     */
    public String editGameEvent() {
        // Carries the same user, server and role fields as editHeartbeat, but takes the event from
        // the entity and has no header.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            data.put("event", EagleAnalyse.getInstance().getAnalyseEntity().getEvent());
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 心跳
     */
    public String editHeartbeat(String what) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Builds the same when/who/what header as editTitle inline, on the same object that
            // later receives "data".
            jsonObject.put("when", System.currentTimeMillis() + EagleAnalyse.TimeStamp_Difference);
            jsonObject.put("who", WHO);
            jsonObject.put("what", what);
            JSONObject data = new JSONObject();
            editCommonParams(data);
            data.put("userid", EagleAnalyse.getInstance().getAnalyseEntity().getUserID());
            // The event is fixed at 5 here instead of being read from the entity's getEvent.
            data.put("event", 5);
            data.put("server_id", EagleAnalyse.getInstance().getAnalyseEntity().getServerID());
            data.put("server_name", EagleAnalyse.getInstance().getAnalyseEntity().getServerName());
            data.put("role_id", EagleAnalyse.getInstance().getAnalyseEntity().getRoleID());
            data.put("role_name", EagleAnalyse.getInstance().getAnalyseEntity().getRoleName());
            data.put("role_level", EagleAnalyse.getInstance().getAnalyseEntity().getRoleLevel());
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SUID关键信息
     */
    public String editSUIDParams() {
        // Skips editCommonParams and the "data" wrapper, so no suid or channel fields are
        // included. Any exception, including from isVbox's scan of every property key, makes this
        // return null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", Const.Android_OS);
            jsonObject.put("manufacturer", DataCollector.getManufacturer());
            jsonObject.put("serial_no", DataCollector.getSerialno());
            jsonObject.put("brand", DataCollector.getBrand());
            jsonObject.put("model", DataCollector.getModel());
            jsonObject.put("resolution", DeviceUtils.getInstance(context).getResolution());
            jsonObject.put("android_id", DeviceUtils.getInstance(context).getAndroidId());
            jsonObject.put("uptime", DataCollector.getUptime());
            jsonObject.put("jbk", DataCollector.isRoot() ? 1 : 0);
            jsonObject.put("is_vbox", DataCollector.isVbox() ? 1 : 0);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
