package com.lantalio.atom.attemper;

import com.lantalio.atomenv.GlobalEnv;

/**
 * Storage owner names and request parameter keys shared by the tasks.
 */
public class Config {
    public final static String UPGRADE_URL = "url_for_upgrade";
    public final static String UPGRADE_VERSION = "new_version";

    public final static String STORAGE_OWNER_SYS = "qunar_sys";
    public final static String STORAGE_OWNER_APK = "upgrade_apk";
    public final static String STORAGE_OWNER_UPGRADE= "upgrade";

    /**
     * Read once when this class initializes. Later changes to the host in GlobalEnv are not picked
     * up.
     */
    public final static String PARAM_HOST = GlobalEnv.getInstance().getHotDogUrl();
    public final static Object PARAM_UPLOAD_LOG = "p_behaviors";
    public final static String PARAM_T_COUNTRY_PRENUM = "p_prenumList";// 国家手机归属地数据文件
    public final static String PARAM_T_COOKIES = "p_ucUpdateCookie";
    public final static String PARAM_T_MINFO = "p_minfo";
    public final static String PARAM_T_QALOCAL = "p_qaLocal";// 上报地理位置接口
    public final static String PARAM_T_QADINFO = "p_qadInfo";// 闪屏广告拉取
    public final static String PARAM_T_SPLASHAD = "p_splashAd";
    public final static String PARAM_T_HINFO = "p_hupgrade";// 酒店包数据文件
    public final static String PARAM_T_ABTEST = "p_clientABTest";// abtest数据文件
    public final static String PARAM_T_LOGIN = "p_login";// 登录接口
    public final static String PARAM_T_HOTEL_HOTCITY = "p_updateHotCity";// 酒店热门城市数据文件
    public final static String PARAM_T_HOTELCITY = "h_updateHotelCity";// 酒店城市数据文件
    public final static String PARAM_T_HOLIDAYS = "p_updateHolidays";// 节日数据文件
    public final static String PARAM_T_APP_FLOAT_VIEW = "qpub_otherAppFloatView";
    public final static String PARAM_T_CONTACTS = "p_uploadContacts";// 通讯录上传
}
