/*
 * Serializable order record for a payment, kept as a plain bean of strings and numbers. Most
 * string getters turn null or empty into "". getUnionPayTn and getMyCardAuthCode instead return
 * the stored value. The amount unit has no getter and is used only by getOrderAmountStr.
 */
package com.eldedex.ksdk.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class PayInfo implements Serializable {
    private String OrderNo;
    /**
     * Whole number of hundredths of the display unit, since getOrderAmountStr divides it by 100.
     */
    private int OrderAmount;
    private String OrderAmountUnit;
    private String NotifyUrl;
    private String ALiPAyInfo;
    private String ProductId;
    private String ProductName;
    private String RoleId;
    private String ZoneId;
    private String UnionPayTn;
    private String GoogleProductId;
    private long OrderStartTime;
    private int OrderOutTime;
    private String Extradata;
    private int OrderActualAmount;
    private String MyCardAuthCode;

    public String getOrderNo() {
        // Null and empty both read back as "", so this getter never returns null.
        return TextUtils.isEmpty(OrderNo) ? "" : OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public int getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        OrderAmount = orderAmount;
    }

    public void setOrderAmountUnit(String orderAmountUnit) {
        OrderAmountUnit = orderAmountUnit;
    }

    /**
     * Divides by 100.0 so that integer division cannot cut off the fraction, formats with exactly
     * two decimals and then appends the unit if one is set. For example, 1999 with unit "USD"
     * gives "19.99USD", 5 gives "0.05", and -150 gives "-1.50". The decimal separator follows the
     * default locale, so some locales print a comma.
     */
    public String getOrderAmountStr() {
        double amount = OrderAmount / 100.0;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount) + (TextUtils.isEmpty(OrderAmountUnit) ? "" : OrderAmountUnit);
    }

    public String getNotifyUrl() {
        return TextUtils.isEmpty(NotifyUrl) ? "" : NotifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        NotifyUrl = notifyUrl;
    }

    public String getALiPAyInfo() {
        return TextUtils.isEmpty(ALiPAyInfo) ? "" : ALiPAyInfo;
    }

    public void setALiPAyInfo(String orderInfo) {
        ALiPAyInfo = orderInfo;
    }

    public String getProductId() {
        return TextUtils.isEmpty(ProductId) ? "" : ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductName() {
        return TextUtils.isEmpty(ProductName) ? "" : ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getRoleId() {
        return TextUtils.isEmpty(RoleId) ? "" : RoleId;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    public String getZoneId() {
        return TextUtils.isEmpty(ZoneId) ? "" : ZoneId;
    }

    public void setZoneId(String zoneId) {
        ZoneId = zoneId;
    }

    public long getOrderStartTime() {
        return OrderStartTime;
    }

    public void setOrderStartTime(long orderStartTime) {
        OrderStartTime = orderStartTime;
    }

    public int getOrderOutTime() {
        return OrderOutTime;
    }

    public void setOrderOutTime(int orderOutTime) {
        OrderOutTime = orderOutTime;
    }

    public String getUnionPayTn() {
        // Unlike most getters here, this one returns null when the value was never set.
        return UnionPayTn;
    }

    public void setUnionPayTn(String unionPayTn) {
        UnionPayTn = unionPayTn;
    }

    public String getExtradata() {
        return TextUtils.isEmpty(Extradata) ? "" : Extradata;
    }

    public void setExtradata(String extradata) {
        Extradata = extradata;
    }

    public String getGoogleProductId() {
        return TextUtils.isEmpty(GoogleProductId) ? "" : GoogleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        GoogleProductId = googleProductId;
    }

    public int getOrderActualAmount() {
        return OrderActualAmount;
    }

    public void setOrderActualAmount(int orderActualAmount) {
        OrderActualAmount = orderActualAmount;
    }

    public String getMyCardAuthCode() {
        // Returns the stored value as is, so an unset code reads back as null.
        return MyCardAuthCode;
    }

    public void setMyCardAuthCode(String myCardAuthCode) {
        MyCardAuthCode = myCardAuthCode;
    }
}
