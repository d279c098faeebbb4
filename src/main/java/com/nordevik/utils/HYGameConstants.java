/*
 * Holds SDK-wide constants and the mutable static server addresses that are resolved at startup.
 * The constants are a version string, asset file names, key strings and numeric function codes.
 * initFileRootPath records the app's external files directory and creates a fixed subfolder under
 * it. initHttpsUrl reads channel and aggregate settings from XML files and builds primary and
 * backup address lists. It then probes the main list in order with an init-config request and the
 * aggregate list through a URL checker, and stores the addresses that answered in SERVER_URL_USE
 * and JH_SERVER_URL_USE. Both probes are asynchronous, so these static fields keep their defaults
 * or interim values until the callbacks run.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameUrlCheckModel;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class HYGameConstants {

    public static final String HYGameSDK_VERSION = "5.0.3";
    public static final String LOGO_NAME_PORTRAIT = "logo_portrait.png";
    public static final String LOGO_NAME_LANDSCAPE = "logo_landscape.png";
    public static final String FLOAT_NAME_NORMAL = "float_normal.png";
    public static final String FLOAT_NAME_UNBIND = "float_unbind.png";


    /**
     * Empty until initHttpsUrl assigns it, first synchronously and then again when the probe
     * answers.
     */
    public static String SERVER_URL_USE = ""; // 主要接口地址
    public static String UserCenter_URL_USE = "http://usercenter.example"; // 用户中心接口地址
    public static String JH_SERVER_URL_USE = "https://aggregate.primary.example/"; // 聚合服务器接口地址


    public static final String HYGame_AccessToken = "HYGame_AccessToken";
    public static final String HYGame_User_Id = "HYGame_User_Id";
    public static final String HYGame_PackageId = "HYGame_PackageId";

    // 本地文件
    public static String HYGameSDK_File_Root_Path = ""; // 存储根路径(外部)
    public static final String DIR_NAME = "sjsdk";
    public static final String HYGame_IS_FIRST_OPEN_APP = "HYGame_IS_FIRST_OPEN_APP"; // 是否第一次打开应用

    // 支付
    public static final String HYGame_Product_Name = "HYGame_Product_Name"; // 购买商品名称
    public static final String HYGame_Product_Id = "HYGame_Product_Id"; // 购买商品ID
    public static final String HYGame_Product_Price = "HYGame_Product_Price"; // 购买商品价格（元）
    public static final String HYGame_Product_Extends = "HYGame_Product_Extends"; // 购买商品透传参数
    public static final String HYGame_Server_Id = "HYGame_Server_Id"; // 购买商品区服ID
    public static final String HYGame_Server_Name = "HYGame_Server_Name"; // 购买商品区服名称
    public static final String HYGame_Role_Id = "HYGame_Role_Id"; // 购买商品角色ID
    public static final String HYGame_Role_Level = "HYGame_Role_Level"; // 购买商品角色等级
    public static final String HYGame_Role_Name = "HYGame_Role_Name"; // 购买商品角色名称
    public static final String HYGame_Order_Id = "HYGame_Order_Id"; // 创建订单ID

    public static final String HYGame_Identify_Flag = "HYGame_Identify_Flag";
    public static final String HYGame_JH_AppId = "HYGame_JH_AppId";
    public static final String HYGame_JH_UserId = "HYGame_JH_UserId";
    public static final String HYGame_Open_GameBBS = "HYGame_Open_GameBBS"; // 是否开放游戏论坛


    /**
     * Key paired with the FUNC_CODE_* values below, which run from 1 to 15 with no value repeated.
     */
    public static final String FUNCTION_CODE = "FUNCTION_CODE";
    public static final int FUNC_CODE_LOGIN = 1;
    public static final int FUNC_CODE_REGISTER = 2;
    public static final int FUNC_CODE_AGREEMENT = 3;
    public static final int FUNC_CODE_PHONE_LOGIN = 4;
    public static final int FUNC_CODE_FIND_PWD = 5;
    public static final int FUNC_CODE_USERCENTER = 6;
    public static final int FUNC_CODE_WEB_PAY = 7;
    public static final int FUNC_CODE_SMRZ = 8;
    public static final int FUNC_CODE_AUTO_LOGIN = 9;
    public static final int FUNC_CODE_DEVICE_VERIFICATION = 10;
    public static final int FUNC_CODE_AGE_TIPS = 11;
    public static final int FUNC_CODE_FINDPWD_METHODS = 12;
    public static final int FUNC_CODE_FINDPWD_BY_PHONE = 13;
    public static final int FUNC_CODE_FINDPWD_BY_EMAIL = 14;
    public static final int FUNC_CODE_FINDPWD_BY_SERVER = 15;


    /**
     * 获取文件存储根目录
     *
     * @param activity 活动对象
     */
    public static void initFileRootPath(Activity activity) {
        // 外部存储根目录
        HYGameSDK_File_Root_Path = activity.getExternalFilesDir(null).getPath();
        // The path of the app-specific external directory is now stored as the root, before the
        // subfolder name is appended.
        Log.d("kxd", "HYGameSDK_File_Root_Path = " + HYGameSDK_File_Root_Path);
        final String file_path = HYGameSDK_File_Root_Path + "/" + HYGameConstants.DIR_NAME;
        File dbp = new File(file_path);
        // mkdir creates only the last level; its parent is the directory just returned, so that
        // level is all that can be missing.
        if (!dbp.exists()) {
            dbp.mkdir();
        }
    }

    /**
     * 设置请求地址
     *
     * @param activity 活动对象
     */
    public static void initHttpsUrl(final Activity activity, final HYGameCommonResult urlCb) {
        // A null value or "0" selects the default hosts; any other value is inserted into each
        // host name below.
        final String juheAppId = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
        Log.d("kxd", "juheAppId = " + juheAppId);

        final String SERVER_URL_1_Part2 = HYGameXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_HY_URL1");
        final String SERVER_URL_2_Part2 = HYGameXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_HY_URL2");

        // 主要接口地址，http开头时直接使用，否则拼接 https://sdk 前缀
        final String SERVER_URL_1 = SERVER_URL_1_Part2.startsWith("http") ? SERVER_URL_1_Part2 : "https://sdk" + SERVER_URL_1_Part2;
        SERVER_URL_USE = SERVER_URL_1;
        final List<String> sjUrlList;
        // Full http addresses from the channel file are used unchanged, and juheAppId is ignored
        // for this list.
        if (SERVER_URL_1_Part2.startsWith("http")) {
            sjUrlList = Arrays.asList(SERVER_URL_1_Part2, SERVER_URL_2_Part2);
        } else {
            if (juheAppId == null) {
                sjUrlList = Arrays.asList("https://sdk" + SERVER_URL_1_Part2, "https://sdk" + SERVER_URL_2_Part2);
            } else {
                if (juheAppId.equals("0")) {
                    sjUrlList = Arrays.asList("https://sdk" + SERVER_URL_1_Part2, "https://sdk" + SERVER_URL_2_Part2);
                } else {
                    sjUrlList = Arrays.asList("https://sdk" + juheAppId + SERVER_URL_1_Part2, "https://sdk" + juheAppId + SERVER_URL_2_Part2);
                }
            }
        }

        List<String> jhUrlList;
        if (juheAppId == null) {
            jhUrlList = Arrays.asList("https://aggregate.primary.example/", "https://aggregate.backup.example/");
        } else {
            if (juheAppId.equals("0")) {
                jhUrlList = Arrays.asList("https://aggregate.primary.example/", "https://aggregate.backup.example/");
            } else {
                // Same scheme for the aggregate hosts: for example, juheAppId "7" puts 7 right
                // after "aggregate" in both the primary and the backup host.
                jhUrlList = Arrays.asList("https://aggregate" + juheAppId + ".primary.example/", "https://aggregate" + juheAppId + ".backup.example/");
            }
        }
        // JuHe_Server_Url in juhe_config.xml, when it is an http address, replaces both aggregate hosts.
        final String juheServerUrl = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Server_Url");
        if (juheServerUrl != null && juheServerUrl.startsWith("http")) {
            // Listing the same address twice keeps the two-entry shape for the checker;
            // JH_SERVER_URL_USE is also set now, before any check answers.
            jhUrlList = Arrays.asList(juheServerUrl, juheServerUrl);
            JH_SERVER_URL_USE = juheServerUrl;
        }

        // 用户中心地址
        UserCenter_URL_USE = HYGameXmlTools.readXmlMsg(activity, "channel_config.xml", "Channel_HY_USERCENTER_URL");
        // Sequential fallback: the first address is tried, and only a null response leads to a
        // request to the second; the address that answers becomes SERVER_URL_USE, and its response
        // goes to urlCb.onSuccess.
        HYGameWebApi.getInstance().nordevikGetInitConfig(activity, sjUrlList.get(0), new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    HYGameWebApi.getInstance().nordevikGetInitConfig(activity, sjUrlList.get(1), new HYGameWebResult() {
                        @Override
                        public void result(String res) {
                            if (res == null) {
                                // When both requests fail, the field goes back to the first built
                                // address, urlCb gets onFailed with an empty string, and an error
                                // toast is shown.
                                SERVER_URL_USE = SERVER_URL_1;
                                Log.d("kxd", "1 SERVER_URL_USE = " + SERVER_URL_USE);
                                urlCb.onFailed("");
                                HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 3);
                            } else {
                                SERVER_URL_USE = sjUrlList.get(1);
                                urlCb.onSuccess(res);
                            }
                        }
                    });
                } else {
                    SERVER_URL_USE = sjUrlList.get(0);
                    urlCb.onSuccess(res);
                }
            }
        });

        // 获取可用的聚合接口地址
        HYGameUrlCheckModel.getInstance().checkUrlEnable(activity, jhUrlList, new HYGameCommonResult() {
            // This check runs alongside the main probe and finishes on its own; urlCb reports only
            // the main probe, so it can fire before the aggregate address is settled.
            @Override
            public void onSuccess(String info) {
                // info is the address the checker picked from jhUrlList.
                JH_SERVER_URL_USE = info;
                Log.d("kxd", "0 JH_SERVER_URL_USE = " + JH_SERVER_URL_USE);
            }

            @Override
            public void onFailed(String info) {
                // On failure the default primary aggregate host is used, even when juheAppId or
                // JuHe_Server_Url had chosen other hosts.
                JH_SERVER_URL_USE = "https://aggregate.primary.example/";
                Log.d("kxd", "1 JH_SERVER_URL_USE = " + JH_SERVER_URL_USE);
            }
        });
    }
}
