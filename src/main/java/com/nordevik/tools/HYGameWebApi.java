/*
 * Sends the SDK's account, verification, role-event, order and configuration requests to a backend
 * over HTTP POST, and hands each raw response string to the caller's HYGameWebResult. Each request
 * method fills a map of form fields, sometimes with a sign from HYGameMD5.upperCaseMd5 over the
 * app private key and the sorted field pairs. paramEncode turns the map into a key=value&... body,
 * and a new HYGameAcyncTask is submitted to one shared single-thread executor, so requests run one
 * at a time in the order submitted. The task can show a loading dialog and returns the response
 * body on HTTP 200, or null otherwise. getInstance must run before any request method so the
 * executor exists, and image downloads use their own threads.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.views.HYGameLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HYGameWebApi {
    private static final String LOG_TAG = "WebAPI";
    /**
     * Shared by every request task. Because it has a single worker, a slow request (up to 5 s to
     * connect plus 5 s to read) delays every request queued after it. It is created in
     * getInstance.
     */
    public static ExecutorService threadExecutor;
    public static HYGameWebApi mWebAPI;
    /**
     * The two null checks are independent. If mWebAPI already exists but threadExecutor is null,
     * only a new executor is created and the same instance is returned.
     */
    public static HYGameWebApi getInstance(){
        if(mWebAPI == null){
            mWebAPI = new HYGameWebApi();
        }
        if(threadExecutor == null){
            threadExecutor = Executors.newSingleThreadExecutor();
        }
        return mWebAPI;
    }

    /**
     * Private, so callers must go through getInstance, which is also where threadExecutor is
     * created. Request methods pass that field straight to executeOnExecutor, so it has to be set
     * before they run.
     */
    private HYGameWebApi(){}



    /**
     * 获取初始化配置信息
     * @param activity
     * @param surl
     * @param res
     */
    public void nordevikGetInitConfig(Activity activity,String surl, HYGameWebResult res) {
        try {

            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_initing"), true, res);
            // The sign string is the private key followed by each sent field name and its value,
            // in alphabetical name order, with "sign" itself left out. For example, key "P",
            // channel "c1", app key "k1" and imei "i1" give "Pchannelc1client_idk1imeii1", which
            // is then passed to upperCaseMd5.
            String sign_str = HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id"
                    + HYGameImp.instance().getAppKey()+"imei"+HYGameImp.instance().getImei();
            String sign = HYGameMD5.upperCaseMd5(sign_str);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("channel", HYGameImp.instance().getAppChannel());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("sign", sign);
            // Unlike the other requests, the base URL comes from the caller, and "internal/config"
            // is appended with no separator. A base of "base/" therefore gives
            // "base/internal/config", while a base of "base" would give "baseinternal/config".
            sjNewAcyncTask.executeOnExecutor(threadExecutor, surl+"internal/config",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * 校验是否绑定手机号
     * @param activity
     * @param username
     * @param res
     */
    public void nordevikCheckIsBindPhone(Activity activity,String username, HYGameWebResult res) {
        try {
            // An empty title with bShowLoading false makes this a silent check: no dialog is
            // created.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            // "username" sorts after "imei", so it is appended last to keep the alphabetical order
            // of the signed pairs.
            String sign_str = HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id"
                    + HYGameImp.instance().getAppKey() + "imei" + HYGameImp.instance().getImei()
                    + "username" + username;
            String sign = HYGameMD5.upperCaseMd5(sign_str);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("channel", HYGameImp.instance().getAppChannel());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("username", username);
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"internal/checkPhoneIsBind",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * 获取验证码
     * @param activity
     * @param phone
     * @param res
     */
    public void nordevikGetDeviceVerificationCode(Activity activity,String phone, HYGameWebResult res) {
        try {

            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_getcode"), true, res);
            // The signed pairs are channel, client_id, imei and then phone. A wrong order would
            // produce a different sign for the same fields.
            String sign_str = HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id"
                    + HYGameImp.instance().getAppKey() + "imei"+ HYGameImp.instance().getImei() + "phone" + phone;
            String sign = HYGameMD5.upperCaseMd5(sign_str);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("channel", HYGameImp.instance().getAppChannel());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("phone", phone);
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"internal/sendSms",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 校验验证码是否正确
     * @param activity
     * @param phone
     * @param token
     * @param res
     */
    public void nordevikCheckDeviceVerificationCode(Activity activity,String phone, String token, HYGameWebResult res) {
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            // "phone" and "token" sort after "imei" and in that order, so both are appended at the
            // end of the signed string.
            String sign_str = HYGameImp.instance().getAppPrivateKey() + "channel"
                    + HYGameImp.instance().getAppChannel() + "client_id"
                    + HYGameImp.instance().getAppKey() + "imei"
                    + HYGameImp.instance().getImei() + "phone" + phone + "token" + token;
            String sign = HYGameMD5.upperCaseMd5(sign_str);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("channel", HYGameImp.instance().getAppChannel());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("phone", phone);
            map.put("token", token);
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"internal/checkPhoneToken",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }
	/**
	 * Posts to a complete URL supplied by the caller, with no encoded fields. The null body is
	 * replaced by "0" in doInBackground, and no dialog is shown.
	 */
	public void jhAntiFlag(Activity activity, String url, JSONObject jsonObject, HYGameWebResult res) {
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, url, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }

    }


    /**
     * 游戏安装
     * @param activity
     * @param jsonObject
     * @param res
     */
    public void nordevikInstall(Activity activity, JSONObject jsonObject, HYGameWebResult res) {
        // Copies eight fields from jsonObject with getString. A missing key throws JSONException,
        // which is caught below, so no request is sent and res is not called. Non-string JSON
        // values are sent as their text form.
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", jsonObject.getString("app_id"));
            map.put("imei", jsonObject.getString("imei"));
            map.put("channel", jsonObject.getString("channel"));
            map.put("model", jsonObject.getString("model"));
            map.put("os", jsonObject.getString("os"));
            map.put("idfa", jsonObject.getString("idfa"));
            map.put("platform", jsonObject.getString("platform"));
            map.put("gamename", jsonObject.getString("gamename"));
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "data/install", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }

    }


	/**
     * 账号登录
     * @param activity
     * @param username
     * @param pwd
     * @param imei
     * @param channel
     * @param client_id
     * @param version
     * @param sign
     * @param res
     */
    public void nordevikLogin(Activity activity,String username,String pwd,String imei,String channel,String client_id,String version,String sign,HYGameWebResult res){
        try {
            // The sign is taken from the caller unchanged. This method does not compute it, so the
            // caller must build it over the same fields that are sent here.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_login"),true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", client_id);
            map.put("channel", channel);
            map.put("password", pwd);
            map.put("username", username);
            map.put("imei", imei);
            map.put("version", version);
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/login",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 微信登录
     * @param activity
     * @param appid
     * @param wx_appid
     * @param wx_code
     * @param res
     */
    public void nordevikWeiXinLogin(Activity activity,String appid,String wx_appid,String wx_code,HYGameWebResult res){
        try {
            // Sends no sign and no imei, only the two app ids and the login code.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity,HYGameRes.instance().getString(activity, "nordevik_start_to_login"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("wx_appid", wx_appid);
            map.put("code", wx_code);
            map.put("appid", appid);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/weiXinLogin",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * 根据登录后获取的code，获取用户token
     * @param activity
     * @param client_id
     * @param code
     * @param res
     */
    public void nordevikLoginToken(Activity activity,String client_id,String code ,HYGameWebResult res){
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            // Uses OAuth 2.0 authorization-code field names: it exchanges a code from an earlier
            // login call for a token. It adds the app secret from HYGameImp, a fixed redirect_uri
            // of "obb" and the SDK version.
            map.put("grant_type", "authorization_code");
            map.put("client_id", client_id);
            map.put("client_secret", HYGameImp.instance().getAppSecret());
            map.put("redirect_uri", "obb");
            map.put("code", code);
            map.put("version", HYGameConstants.HYGameSDK_VERSION);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "oauth2/token", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * 一键登录（运营商登陆）
     * @param activity
     * @param params
     * @param res
     */
    public void verifyCarrierToken(Activity activity,Map<String, String> params, HYGameWebResult res){
        // There is no try block here, so an exception thrown while building the task reaches the
        // caller. The params map is encoded exactly as given, and the caller supplies every field,
        // including any sign.
        HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"),true, res);
        sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/dypnsapiLogin",paramEncode(params));
    }

    /**
     * 获取用户信息
     * @param activity
     * @param access_token
     * @param res
     */
    public void nordevikUserMe(Activity activity,String access_token ,HYGameWebResult res){
        try {
            // Sends the access token and a fixed fields value of "id".
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_info"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("fields", "id");
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "user/me", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 校验手机号
     * @param activity
     * @param phone
     * @param res
     */
    public void nordevikJudgePhoneNum(Activity activity,String phone, HYGameWebResult res){
        try {
            // A single unsigned field, with no dialog.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/checkphone",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikCheckOrder(Activity activity,String orderId, HYGameWebResult res){
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            // orderId is placed in the query string as given rather than passing through
            // paramEncode. The POST body is then the "0" substituted for a null body.
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "store/unifiedCheck?orderId="+orderId, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 检测手机是否注册
     * @param activity
     * @param phone
     * @param imei
     * @param client_id
     * @param channel
     * @param res
     */
    public void nordevikCheckPhoneNumRegister(Activity activity,String phone,String imei,String client_id,String channel, HYGameWebResult res){
        try {

            // bShowLoading is true with an empty title, so a dialog appears with no text.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            map.put("client_id", client_id);
            map.put("imei", imei);
            map.put("channel", channel);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "oauth2/checkphoneregister",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 获取随机账号
     * @param activity
     * @param res
     */
    public void nordevikGetRandomAccount(Activity activity, HYGameWebResult res){
        try {

            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_getaccount"), true, res);
            // Sends no fields. The body becomes "0", and the path starts with "Oauth2" exactly as
            // written.
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "Oauth2/randomMember", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 创建角色
     * @param activity
     * @param jsonObject
     * @param res
     */
    public void nordevikCreateRole(Activity activity, JSONObject jsonObject, HYGameWebResult res){
        try {
            // The six fields sent here are the same keys that nordevikRoleLogin reads. jsonObject
            // must contain all six, or nothing is sent.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", jsonObject.getString("app_id"));
            map.put("imei", jsonObject.getString("imei"));
            map.put("channel", jsonObject.getString("channel"));
            map.put("user_id", jsonObject.getString("user_id"));
            map.put("gateway", jsonObject.getString("gateway"));
            map.put("timestamp", jsonObject.getString("timestamp"));
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "data/create_role", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 角色登录
     * @param activity
     * @param jsonObject
     * @param res
     */
    public void nordevikRoleLogin(Activity activity,JSONObject jsonObject,HYGameWebResult res){
        try {

            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", jsonObject.getString("app_id"));
            map.put("imei", jsonObject.getString("imei"));
            map.put("channel", jsonObject.getString("channel"));
            map.put("user_id", jsonObject.getString("user_id"));
            map.put("gateway", jsonObject.getString("gateway"));
            map.put("timestamp", jsonObject.getString("timestamp"));
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "data/login", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 角色等级提升
     * @param activity
     * @param jsonObject
     * @param res
     */
    public void nordevikRoleLevelUp(Activity activity,JSONObject jsonObject,HYGameWebResult res){
        try {

            // Sends the six role-login fields plus level, role_id, role_name, server_name and
            // gamename. Any one of the eleven keys missing from jsonObject cancels the whole
            // request.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", jsonObject.getString("app_id"));
            map.put("imei", jsonObject.getString("imei"));
            map.put("channel", jsonObject.getString("channel"));
            map.put("user_id", jsonObject.getString("user_id"));
            map.put("gateway", jsonObject.getString("gateway"));
            map.put("timestamp", jsonObject.getString("timestamp"));
            map.put("level", jsonObject.getString("level"));
            map.put("role_id", jsonObject.getString("role_id"));
            map.put("role_name", jsonObject.getString("role_name"));
            map.put("server_name", jsonObject.getString("server_name"));
            map.put("gamename", jsonObject.getString("gamename"));
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "data/level", paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * 获取悬浮球位置
     * @param activity
     * @param url
     * @param jsonObject
     * @param res
     */
    public void jhFloatViewPosition(Activity activity, String url, JSONObject jsonObject, HYGameWebResult res) {
        try {
            // Like jhAntiFlag, this posts the body "0" to the caller's full URL, with no dialog.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, url, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }

    }

    /**
     * Both lifecycle hooks are empty, so pausing the activity does not cancel queued or running
     * requests. Their dialogs and callbacks still use the activity passed when they were created.
     */
    public void onPause() {
    }


    public void onResume() {
    }

    /**
     * captcha and uuid are sent only when they are non-null and non-empty. is_fast is sent as "1"
     * when true and left out entirely when false, never sent as "0". The sign comes from the
     * caller.
     */
    public void nordevikRegister(Activity activity,String username, String pwd, String imei, String channel, String client_id, String version, String captcha, String uuid, boolean is_fast, String sign, HYGameWebResult res) {
        try {
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_register"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("password", pwd);
            map.put("imei", imei);
            map.put("channel", channel);
            map.put("client_id", client_id);
            map.put("version", version);
            if(captcha != null && !captcha.equals("")){
                map.put("captcha", captcha);
            }
            if(uuid != null && !uuid.equals("")){
                map.put("uuid", uuid);
            }
            if(is_fast){
                map.put("is_fast", "1");
            }
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/register",paramEncode(map));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikBindAccount(Activity activity,String username, String bind_username, String bind_pwd, String client_id, String sign, HYGameWebResult res) {
        try {
            // The imei comes from HYGameImp rather than from the caller, unlike username,
            // client_id and sign.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_bind"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("bind_username", bind_username);
            map.put("bind_password", bind_pwd);
            map.put("client_id", client_id);
            map.put("imei", HYGameImp.instance().getImei());
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "oauth2/bind_username",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikLoginByPhoneAndPwd(Activity activity,String phone, String pwd, String gamename, String sign, HYGameWebResult res) {
        try {
            // Mixes app settings read from HYGameImp (client_id, channel, imei, app_id) with a
            // sign supplied by the caller. That sign must match these values.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_login"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("channel", HYGameImp.instance().getAppChannel());
            map.put("phone", phone);
            map.put("password", pwd);
            map.put("gamename", gamename);
            map.put("imei", HYGameImp.instance().getImei());
            map.put("sign", sign);
            map.put("app_id", HYGameImp.instance().getAppId());
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/phonelogin",paramEncode(map));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikRequestPhoneLoginCode(Activity activity, String phone, HYGameWebResult res) {
        try {
            // Sends app_id, imei and phone without a sign.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_getcode"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", HYGameImp.instance().getAppId());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("phone", phone);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/fastLoginToken",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikPhoneLoginByCode(Activity activity,String phone, String code, String gamename, String sign, HYGameWebResult res) {
        try {
            // The code entered by the user is sent under the field name "token", not "code".
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_start_to_login"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("client_id", HYGameImp.instance().getAppKey());
            map.put("imei", HYGameImp.instance().getImei());
            map.put("phone", phone);
            map.put("token", code);
            map.put("sign", sign);
            map.put("gamename", gamename);
            map.put("channel", HYGameImp.instance().getAppChannel());
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"oauth2/PhoneTokenRegisterAndLogin",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikLogout(Activity activity,String username, String client_id, String version, String sign, HYGameWebResult res) {
        try {
            // Sends no dialog and no result text to the user. The callback still receives the
            // response or null.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            map.put("client_id", client_id);
            map.put("version", version);
            map.put("imei", HYGameImp.instance().getImei());
            map.put("sign", sign);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "oauth2/logout",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikCreateOrder(Activity activity,String access_token, String user_id, String product_name, String product_id, String account, String app_order_id, String app_name, String client_id, String gateway, String channel, String order_type, String extra, String extend, String sign, String gamename,String role_id,String role_level,HYGameWebResult res) {
        try {

            // Every argument is URL-encoded by paramEncode. A null argument stops the encoding at
            // that field.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_createorder"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            map.put("product_name", product_name);
            map.put("product_id", product_id);
            map.put("account", account);
            map.put("app_order_id", app_order_id);
            map.put("app_name", app_name);
            map.put("client_id", client_id);
            map.put("gateway", gateway);
            map.put("channel", channel);
            map.put("order_type", order_type);
            map.put("extra", extra);
            map.put("extend", extend);
            map.put("sign", sign);
            map.put("gamename", gamename);
            map.put("imei", HYGameImp.instance().getImei());
            // The gateway value is sent twice, as "gateway" and as "server_id".
            map.put("server_id",gateway);
            map.put("role_id",role_id);
            map.put("role_level",role_level);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE+"pay/create_order_new",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikCheckPhone(Activity activity,String access_token, HYGameWebResult res) {
        try {

            // Sends only the token and imei, and shows no dialog.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("imei", HYGameImp.instance().getImei());
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "user/check_phone",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void nordevikIdentify(Activity activity,String access_token,String name,String identity,HYGameWebResult res) {
        try {
            // Sends the access token, name, identity, imei and app_id, with the verifying dialog
            // shown.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("name", name);
            map.put("identity", identity);
            map.put("imei", HYGameImp.instance().getImei());
            map.put("app_id", HYGameImp.instance().getAppId());
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "user/identity",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    public void personalGetCodeImage(Activity activity,String uuid,HYGameWebResult res){
        try {
            // The response is read as text by doInBackground like every other request. The
            // callback gets that string, or null on failure.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity,  HYGameRes.instance().getString(activity, "nordevik_start_to_getcode"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("app_id", HYGameImp.instance().getAppId());
            map.put("uuid", uuid);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/getCodeImage",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void personalSendEmail(Activity activity, String email, String type, HYGameWebResult res) {
        try {
            // Sends email and type unsigned, with the info dialog.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_info"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("email", email);
            map.put("type", type);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/sendEmail",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void personalSendSms(Activity activity, String phone, String type, HYGameWebResult res) {
        try {
            // The same shape as personalSendEmail, but the contact field is "phone".
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_info"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            map.put("type", type);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/sendSms",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void personalFindPwdForPhone(Activity activity, String phone, String newpwd, String code, HYGameWebResult res) {
        try {
            // The new password is sent twice, as newpwd and newpwd2, so the two values always
            // match.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("phone", phone);
            map.put("newpwd", newpwd);
            map.put("newpwd2", newpwd);
            map.put("code", code);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/findPwdForPhone",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void personalFindPwdForEmail(Activity activity, String email, String newpwd, String code, HYGameWebResult res) {
        try {
            // The same fields as personalFindPwdForPhone, with email in place of phone.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, HYGameRes.instance().getString(activity, "nordevik_str_verifying"), true, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("email", email);
            map.put("newpwd", newpwd);
            map.put("newpwd2", newpwd);
            map.put("code", code);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/findPwdForEmail",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    public void personalConfig(Activity activity, String access_token,HYGameWebResult res) {
        try {

            // Sends no dialog; only the access token is posted.
            HYGameAcyncTask sjNewAcyncTask = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            sjNewAcyncTask.executeOnExecutor(threadExecutor, HYGameConstants.SERVER_URL_USE + "personal/config",paramEncode(map));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }
    
    /**
     * These four getters only build URLs from SERVER_URL_USE. No request is made, so a wrong base
     * shows up only when the URL is later fetched.
     */
    public String nordevikNotBindIconUrl(){
        return HYGameConstants.SERVER_URL_USE+"39login/images/float_nobind.png";
    }
    public String nordevikBindedIconUrl(){
        return HYGameConstants.SERVER_URL_USE+"39login/images/float_normal.png";
    }
    public String nordevikLandscapeLogoUrl(){
        return HYGameConstants.SERVER_URL_USE+"39login/images/x/1_03.png";
    }
    public String nordevikPortaitLogoUrl(){
        return HYGameConstants.SERVER_URL_USE+"39login/images/y/1_03.png";
    }

    /**
     * 下载网络图片
     */
    public void downLoadHYGamePic(final String picUrl,final String picName) {
        // Runs on a new plain thread rather than threadExecutor, so downloads neither wait behind
        // API requests nor delay them. No callback is made, so callers can only check whether the
        // file exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads gameActivity from HYGameSettings, so that field must be set before this
                // runs. The target is files dir + "/" + DIR_NAME + "/" + picName.
                String downloadDirPath = HYGameSettings.instance().gameActivity.getFilesDir()+"/"+HYGameConstants.DIR_NAME;
                File file = new File(downloadDirPath, picName);
                // An existing file ends the call, so each picName is fetched at most once. A
                // picture changed on the server is not fetched again while the old file remains.
                if (file.exists()) {
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(picUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // The connect timeout is 10 s, twice that of the API tasks. A failed connect
                    // ends in the IOException catch, and nothing is written.
                    conn.setConnectTimeout(10000);
                    conn.connect();
                    int code = conn.getResponseCode();
                    Log.d("kxd", "--------------- picUrl = " + picUrl + ", code = " + code);
                    if (code == HttpURLConnection.HTTP_OK) {
                        File downloadDir = new File(downloadDirPath);
                        // mkdir creates only this last directory level, under the app files
                        // directory.
                        if (!downloadDir.exists()) {
                            downloadDir.mkdir();
                        }
                        // written beside the picture, and named as it once whole, so that a
                        // broken download leaves no picture behind
                        File imageFile = new File(downloadDir, picName + ".part");
                        // try-with-resources closes both streams before the rename below, so the
                        // rename only ever sees a fully written file.
                        try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(imageFile)) {
                            int len = -1;
                            byte[] buffer = new byte[1024];
                            while ((len = is.read(buffer)) != -1) {
                                Log.d("kxd", "picUrl = " + picUrl + ", len = " + len);
                                fos.write(buffer, 0, len);
                            }
                        }
                        // Reached only when the copy loop ends without an IOException. After a
                        // failure the .part file stays, and the next call downloads again and
                        // truncates it, because the final file still does not exist.
                        imageFile.renameTo(file);
                    } else {
                        Log.d("kxd", "pic 服务启发生错误");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("kxd", "pic 网络连接错误");
                } finally {
                    // Runs on every path after the connection is opened, including the non-200
                    // branch and IOException.
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * params[0] is the full URL and params[1] is the encoded body or null. The result is the
     * response text, or null on any failure. This is an inner class, so each task keeps its
     * HYGameWebApi, activity and callback until it finishes.
     */
    class HYGameAcyncTask extends AsyncTask<String, Integer, String> {
        private HYGameWebResult mRes;
        private Activity activity;
        private boolean bShowLoading;
        private String title;
        private HYGameLoadingDialog loadingDialog;

        /**
         * text is used only as the dialog title, and only when bShowLoading is true.
         */
        public HYGameAcyncTask(Activity activity, String text, boolean bShowLoading, HYGameWebResult res) {
            this.mRes = res;
            this.bShowLoading = bShowLoading;
            this.activity = activity;
            this.title = text;
        }

        @Override
        protected void onPreExecute() {
            Log.d("SJNew", "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();
            // When the task is started from the main thread, runOnUiThread creates the dialog at
            // once, before doInBackground begins. When it is started from another thread, dialog
            // creation is posted to the main thread.
            if (bShowLoading) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog = new HYGameLoadingDialog(activity, title);
                        loadingDialog.show();
                    }
                });
            }
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;

            // the request body carries passwords, signs and secrets, so it is not logged
            Log.d("SJNew", "doInBackground >>>>>>>>>>>>>>>>>>  url = " + params[0]);
            // A null body becomes "0", so the write below always has bytes to send. The four
            // requests without fields get this: jhAntiFlag, jhFloatViewPosition,
            // nordevikCheckOrder and nordevikGetRandomAccount.
            if (params[1] == null) {
                params[1] = "0";
            }
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // A connect or read that takes longer than 5 s throws SocketTimeoutException, an
                // IOException. It is caught below and gives a null result.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);

                // Send request
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // After paramEncode the body holds only ASCII: literal keys, "=", "&" and
                // percent-encoded values. getBytes therefore gives the same bytes whatever the
                // default charset.
                wr.write(params[1].getBytes());
                wr.flush();
                wr.close();

                //得到http连接状态码
                int statusCode = urlConnection.getResponseCode();
                Log.e("SJNew", "statusCode = " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    // Reads the whole response into memory in 1 KB chunks before turning it into
                    // one string.
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    inputStream.close();
                    baos.close();
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    return new String(baos.toByteArray());

                } else {
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs after the return value is chosen on every path, so the connection is
                // released whether the result is a body or null.
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where runOnUiThread executes at once. The
            // dialog is therefore dismissed before the callback below runs.
            if (bShowLoading) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Covers the case where the posted dialog creation has not run, or
                        // bShowLoading was set but no dialog was made.
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
            // the response may carry access tokens, so only its presence is logged
            Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>hasResult = " + (result != null));
            // Called once per task with the body or null. res must be non-null, since the call is
            // made without a check.
            mRes.result(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // doInBackground never calls publishProgress, so this only logs if some other code
            // publishes progress.
            super.onProgressUpdate(values);
            Log.d("SJNew", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Builds "k1=v1&k2=v2". Keys are appended as is, and values are URL-encoded as UTF-8, so
     * {"phone":"1 2"} gives "phone=1+2". The pair order follows HashMap iteration, which is
     * unspecified. That does not matter to the server-side check, because the sign is computed
     * over a fixed alphabetical order before encoding.
     */
    private String paramEncode(Map<String, String> map) {
        StringBuffer strBuf = new StringBuffer();
        try {
            // A null value makes URLEncoder.encode throw after that key and "=" were appended. The
            // catch then returns what was built so far, ending with "key=" and without removing a
            // trailing "&".
            for (Map.Entry<String, String> entry : map.entrySet()) {
                strBuf.append(entry.getKey());
                strBuf.append("=");
                strBuf.append(URLEncoder.encode(entry.getValue(),"utf-8"));
                strBuf.append("&");
            }
            // Drops the "&" after the last pair. With an empty map the length is 0, so
            // deleteCharAt(-1) throws, the catch swallows it, and "" is returned.
            strBuf.deleteCharAt(strBuf.length() - 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return strBuf.toString();
    }
}
