/*
 * Integer result codes: both success constants are 0, failure is -1.
 */
package com.obbenex.sdk;

/**
 * 标准code码
 */

public class DKMResultCode {

    //成功
    public static final int SUCCESSCODE = 0;

    public static final int SUCCESS = 0;

    // 失败
    public static final int FAILURE = -1;


}
