/*
 * Holds process-wide settings as static fields: flags for the login flow, result codes, codes for
 * login and share types, and the age-tip settings. XBAgeAppropriateWindow fills the age-tip
 * settings from the server config, and AgeAppropriateFloatView reads them when it builds, places
 * and handles clicks on its icon. CancelDialog reads CANCEL_ACCOUNT_MODE to decide whether closing
 * reopens the login screen.
 */
package com.quasarel.xb.config;

/**
 * None of the mutable fields is volatile or guarded by a lock, so a reader sees whatever value was
 * last assigned.
 */
public class XBProxyConfig {

    /**
     * CancelDialog compares this with CANCEL; both are 0 by default, so cancelling that dialog
     * reopens the first-login screen unless the mode is changed first.
     */
    public static int CANCEL_ACCOUNT_MODE = 0; //注销模式

    // 是否在登录流程
    public static boolean IS_LOGGING_IN = false;

    // 是否展示登录页面
    public static boolean IS_DISPLAYING_LOGIN_PAGE = false;

    // 1成功 0取消 -1失败
    public static final int SUCCESS = 1;
    public static final int CANCEL = 0;
    public static final int FAIL = -1;

    public static final String LOGIN_TYPE_VISITORS = "1";

    public static final String LOGIN_TYPE_FACEBOOK = "2";

    public static final String LOGIN_TYPE_WONDER = "3";

    public static final String LOGIN_TYPE_ACCOUNT = "5";

    public static final String LOGIN_TYPE_GOOGLE = "6";

    public static final String LOGIN_TYPE_NAVERGAME = "7";

    public static final String LOGIN_TYPE_KAKAO = "8";

    public static final String LOGIN_TYPE_APPLE = "9";



    // 分享
    public static final String SHARE_TYPE_LINK = "share_type_link";
    public static final String SHARE_TYPE_IMAGE = "share_type_image";
    public static final String SHARE_TYPE_LINK_IMAGE = "share_type_link_and_image";


    /**
     * These numeric share targets are separate from the string content types above, and a caller
     * passes one of each.
     */
    public static final int SHARE_TYPE_FACEBOOK = 0;
    public static final int SHARE_TYPE_KAKAO = 1;
    public static final int SHARE_TYPE_INSTAGRAM = 2;




    public static int SING_TYPE = 3;

    public static boolean IS_SWITCH_ACCOUNT=false;

    //facebook、google事件
    public static final String EVENT_FIRST_OPEN="first_open";
    public static final String EVENT_FIRST_PURCHASE="first_purchase";

    /**
     * 健康提示位置X坐标
     */
    public static int JYSL_COORDINATE_X =0;
    /**
     * 健康提示位置Y坐标
     */
    public static int JYSL_COORDINATE_Y =0;
    /**
     * 内容
     */
    public static String JYSL_SDK_AGE_ADAPTATION_CONTENT ="";
    /**
     * 图标
     */
    public static String JYSL_SDK_AGE_ADAPTATION_ICON ="";
    /**
     * 0:关闭 非0:开启
     */
    public static int JYSL_ISSHOWSDKAGE =0;

}
