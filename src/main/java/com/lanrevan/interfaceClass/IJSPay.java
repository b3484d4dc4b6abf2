/*
 * Declares string-returning methods named after payment channels, void methods that start a
 * payment by channel or by card details, cancel, and a price lookup by card type.
 */
package com.lanrevan.interfaceClass;

public interface IJSPay {

    String happy();

    String idr();

    String indomog();

    String truemoney();

    String unipin();

    String vtc();

    String vinaphone();

    String oneTwoCall();

    String viettel();

    String mobifone();

    void payBySms();

    void payByOfflineOTC();

    void payByOfflineATM();

    void payByLine();

    void payByBlueClient();

    void payByCashcard(String cardType, String cardSerial, String cardPin);

    void cancel();

    String getPrices4cashcard(String cardType);
}
