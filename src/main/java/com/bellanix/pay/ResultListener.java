/*
 * Callback that receives a numeric result code together with a result string.
 */
package com.bellanix.pay;

/**
 *    result回调的方法接口
 */
public interface ResultListener {
    public void result(int code, String result);
}
