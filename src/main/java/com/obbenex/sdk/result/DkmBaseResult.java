/*
 * Holds a result code and a message, both set only in the constructor; subclasses add a payload.
 */
package com.obbenex.sdk.result;

/**
 * 回调结果：code 0 成功，-1 失败（见 DKMResultCode）
 */
public class DkmBaseResult {
    private int code;
    private String msg;

    public DkmBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
