/*
 * Holds process-wide SDK state as static fields: ids and key set by MF.appInit and MFInit, session
 * data written by MF's login handler, server switches from init, and login-screen customizations.
 */
package com.dorvafen.mfsdk.base;

public class MFAppInfo {
    // app id
    public static String appId;
    /**
     * True only when the server's sandbox_version equals the installed version name.
     */
    public static boolean isSendBox;
    // app key
    public static String appKey;
    // app user UID
    public static String UID;
    public static String userName;
    // advid
    public static String advId = "";
    // androidId
    public static String androidId = "";
    public static final String CURRENCY_CODE = "USD";
    // product price
    public static String PRODUCT_PRICE="";
    public static String SDK_VERSION = "2.0.2";
    public static String FB_ID;
    public static String mfLoginBackground="";//url
    public static String mfLoginLogo="";    //url
    public static String mfLoginButtonLogo="";  //url
    public static String mfLoginButtonText="";
    public static String customerUrl="";
    public static String cs_ctrl="0";
    public static String assess_ctrl="0";

}
