/*
 * Adds a user object to the base code and message. Nothing requires it to be set, so check the
 * code before using it.
 */
package com.obbenex.sdk.result;

import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

/**
 * 登录结果：成功时带登录用户
 */
public class DkmLoginResult extends DkmBaseResult {
    private DkmUserInfo userInfo;

    public DkmLoginResult(int code, String msg, DkmUserInfo userInfo) {
        super(code, msg);
        this.userInfo = userInfo;
    }

    public DkmUserInfo getUserInfo() {
        return userInfo;
    }
}
