/*
 * Gathers the SDK's network constants as static fields of a final class.
 */
package com.eldedex.ksdk.internal;

/**
 * Description：SDK通信协议
 */
public final class NetProtocol {
    public static final String KSDK_LOGIN_URL = "";
}
