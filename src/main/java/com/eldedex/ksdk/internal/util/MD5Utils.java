/*
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal text. MD5Encode
 * turns the string into bytes, with either the platform default charset or the given one, hashes
 * them, and passes the digest to byteArrayToHexString, which appends two characters from
 * byteToHexString for each byte.
 */
package com.eldedex.ksdk.internal.util;

import java.security.MessageDigest;

/**
 * 采用MD5方式进行加密
 *
 */
public class MD5Utils {
    
    private static final String hexDigIts[] = { 
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    
    public static String MD5Encode(String content,String charsetName){
        
        String resultString = null;
        try {
            resultString = new String(content);
            MessageDigest md = MessageDigest.getInstance("MD5");
            if(charsetName==null || "".equals(charsetName)){
                // 采用平台默认的字符集
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            }else{
                // 采用指定的字符集 如ISO8859-1
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetName)));
            }
        } catch (Exception e) {
            // Any exception, such as null content or an unsupported charset name, yields null
            // instead of propagating, so callers must check for null.
            resultString = null;
        }
        return resultString;
    }
    
    public static String byteArrayToHexString(byte b[]) {  
        StringBuffer resultSb = new StringBuffer();  
        for (int i = 0; i < b.length; i++){  
            resultSb.append(byteToHexString(b[i]));  
        }  
        return resultSb.toString();  
    }
    
    public static String byteToHexString(byte b) {  
        int n = b;  
        // Java bytes are signed, so adding 256 maps -1 to 255; the digits are then 15 and 15,
        // giving "ff".
        if (n < 0)  
            n += 256;  
        int d1 = n / 16;  
        int d2 = n % 16;  
        return hexDigIts[d1] + hexDigIts[d2];  
    }
}
