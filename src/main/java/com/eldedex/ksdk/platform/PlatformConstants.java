/*
 * Shared values for the SDK's platforms: the Android permission sets each channel checks before
 * acting, the package names used to test whether a payment app is installed, and integer codes
 * grouped by range: 1000s for the platform, 2000s for login kinds, 3000s for pay channels, 4000s
 * for login outcomes and 5000s for payment outcomes.
 */
package com.eldedex.ksdk.platform;

import android.Manifest;

public interface PlatformConstants {
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int KSDKPLATGORM= 1000;
    public static final int KSDKLOGIN= 2000;
    public static final int LINELOGIN= 2001;
    public static final int FBLOGIN= 2002;
    public static final String[] ALIPAYPERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] WECHATPAYPERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String ALIPAYPACKAGENAME = "com.eg.android.AlipayGphone";
    public static final String WECHATPACKNAME = "com.tencent.mm";
    public static final String[] UNIONPAYPERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] MYCARDPERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * ALIPAY is also the Message.what on the message that carries an Alipay payment result to the
     * handler.
     */
    public static final int ALIPAY = 3001;
    public static final int WEICHATPAY = 3002;
    public static final int UNIONPAY = 3003;
    public static final int GOOGLEPAY = 3004;
    public static final int LOGINSUCCESS = 4000;
    public static final int LOGINCANCLE = 4001;
    public static final int LOGINFAIL = 4002;
    /**
     * Payment outcome codes reach onPayFail as decimal strings, so a PAYPERMISSION failure arrives
     * as "5009".
     */
    public static final int PAYSUCCESS = 5000;
    public static final int PAYCANCEL = 5001;
    public static final int PAYFAIL = 5002;
    public static final int PAYING = 5003;
    public static final int PAYAGAIN = 5004;
    public static final int PAYNETERROR = 5006;
    public static final int PAYUNKNOW = 5007;
    public static final int PAYOTHER = 5008;
    public static final int PAYPERMISSION = 5009;
    public static final int PAYCLIENTNO = 5010;
}
