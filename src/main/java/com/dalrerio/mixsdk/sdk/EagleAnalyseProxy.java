/*
 * Forwards game analytics events to the EagleAnalyse singleton through one lazily created proxy
 * instance. Startup, token, game-event and payment reports all reuse a single shared
 * AnalyseEntity: each call overwrites only its own fields, so values set by earlier calls stay on
 * the entity and go out with later reports. Active reports build a fresh ActiveEntity instead.
 * setEagAnalyseHost rewrites the static endpoint strings in Const.
 */
package com.dalrerio.mixsdk.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerio.mixsdk.analyse.sdk.EagleAnalyse;
import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.ActiveEntity;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseEntity;

public class EagleAnalyseProxy {
    private static EagleAnalyseProxy mEagleAnalyseProxy;
    /**
     * Shared report payload. The channel and app fields set in initAnalyse are never reset, so
     * they ride along in every later report that passes this object.
     */
    private AnalyseEntity entity = new AnalyseEntity();

    private EagleAnalyseProxy() {
    }

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static EagleAnalyseProxy getInstance() {
        if (mEagleAnalyseProxy == null) {
            mEagleAnalyseProxy = new EagleAnalyseProxy();
        }
        return mEagleAnalyseProxy;

    }

    public void initAnalyse(Context context, int appID, int currChannel, int subChannel, String extChannel, String sdkVersion, String userId) {
        entity.setAppid(appID);
        entity.setChannelID(currChannel);
        entity.setSubChannelID(subChannel);
        entity.setExtChannel(extChannel);
        entity.setSdkVersion(sdkVersion);
        entity.setUserID(userId);
        EagleAnalyse.getInstance().initAnalyse(context, entity);
    }

    public void reportStartUp() {
        EagleAnalyse.getInstance().reportStartUp();
    }

    /**
     * Fields not listed here, such as server or role, keep whatever a previous report left on the
     * shared entity.
     */
    public void reportToken(int isSuc, String userid, String username, String token, String channel_userid, String channel_username, int is_old, String cause) {
        entity.setIsSuc(isSuc);
        entity.setUserID(userid);
        entity.setUserName(username);
        entity.setToken(token);
        entity.setChannelUserID(channel_userid);
        entity.setChannelUserName(channel_username);
        entity.setIsOld(is_old);
        entity.setCause(cause);
        EagleAnalyse.getInstance().reportToken(entity);
    }

    public void reportActive(String code,String link,String event,String guid) {
        ActiveEntity activeEntity = new ActiveEntity();
        // String concatenation turns the current user ID into text whatever its type, e.g. 42
        // becomes "42".
        activeEntity.setUserid("" + EagleSDK.getInstance().getUToken().getUserID());
        activeEntity.setCode(code);
        activeEntity.setEvent(event);
        activeEntity.setLink(link);
        activeEntity.setGuid(guid);
        EagleAnalyse.getInstance().reportActive(activeEntity);
    }

    public void reportGameEvent(String userid, int event, String server_id, String server_name, String role_id, String role_name, String role_level) {
        entity.setUserID(userid);
        entity.setEvent(event);
        entity.setServerID(server_id);
        entity.setServerName(server_name);
        entity.setRoleID(role_id);
        entity.setRoleName(role_name);
        entity.setRoleLevel(role_level);
        EagleAnalyse.getInstance().reportGameEvent(entity);
    }

    public void reportPayment(String orderID, String userID, String productId, String productName, int price, String ServerId, String ServerName, String roleId, String roleName, String roleLevel) {
        entity.setOrderID(orderID);
        entity.setUserID(userID);
        entity.setProductID(productId);
        entity.setProductName(productName);
        entity.setMoney(price);
        entity.setServerID(ServerId);
        entity.setServerName(ServerName);
        entity.setRoleID(roleId);
        entity.setRoleName(roleName);
        entity.setRoleLevel(roleLevel);
        EagleAnalyse.getInstance().reportPayment(entity);
    }
    public void setEagAnalyseHost(String url){
        // The SUID host is always rebuilt from the SDK's configured URL, whatever url is passed.
        Const.Eagle_Analyse_SUID_Host = EagleSDK.getInstance().getAnalyseSUidURL() + "gen?sign=";
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the SDK's
        // default analytics URL. A value like "x" instead yields "x?sign=".
        if(TextUtils.isEmpty(url)){

            Const.Eagle_Analyse_Host =  EagleSDK.getInstance().getAnalyseURL() + "eagle/api/v1?sign=";
        }else{
            Const.Eagle_Analyse_Host =  url + "?sign=";
        }
    }
}
