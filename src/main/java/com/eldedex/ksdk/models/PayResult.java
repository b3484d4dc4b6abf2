/*
 * Holds a payment outcome as a mutable bean: a numeric status, a result string and a memo, each
 * read and written through plain getters and setters.
 */
package com.eldedex.ksdk.models;

public class PayResult {
    private int Status; // 结果
    private String Result; // 支付结果
    private String memo;
    
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
