/*
 * Declares the callbacks the float ball menu uses to reach the host. Each String method takes the
 * user and returns a URL string for a page. The void methods start account actions such as
 * password changes, logout, real-name checks, verification code requests and phone binding, or
 * report events and place a phone call, and return no outcome through this interface.
 */
package cc.sylerel.framework.floatballplugin.newcenter.menu;

import android.content.Context;

import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import java.util.SortedMap;

/**
 * 悬浮球菜单回调
 */
public interface IMenuEventCallback {
    //****************挑礼包页面****************
    /**
     * 挑礼包
     * 功能描述：挑礼包页面的URL
     */
    String onGameGift(DkmUserInfo userEntity);
    //****************我的论坛页面****************
    /**
     * 论坛
     * 功能描述：论坛页面的URL
     */
    String getForumH5Url(DkmUserInfo userEntity);
    //****************我的邮件页面****************
    /**
     * 我的邮件
     * 功能描述：邮件页面的URL
     */
    String onMyEmail(DkmUserInfo userEntity);
    //****************修改密码页面****************
    /**
     * 通过旧密码修改密码
     */
    void onModifyPasswordByOld(DkmUserInfo userEntity, String oldPsw, String pswNew);
    /**
     * 通过手机修改密码
     */
    void onModifyPasswordByMob(DkmUserInfo userEntity, String phoneNum, String idNeverifyingCode, String passwd);
    /**
     * 退出
     */
    void onLogout();
    //****************打开游戏子页面****************
    /**
     * 游戏子页面URL
     */
    String onGameRootWeb(DkmUserInfo userEntity);
    //****************实名认证****************
    /**
     * 调用实名认证的功能
     */
    void onCertification(DkmUserInfo userEntity, String realname, String idNeverifyingCode);

    //****************以下为绑定手机相关的功能****************
    /**
     *  获取验证码
     */
    void setIdentifyingCode(DkmUserInfo userEntity, String phoneNum, String v_type);
    /**
     *  绑定手机
     */
    void onBindPhone(DkmUserInfo userEntity, String phoneNum, String idNeverifyingCode, String psw);
    /**
     * 获取已绑定的手机号
     * */
    void getBindPhoneNum(String userId);

    /**
     * Like the documented page getters above, these four return a URL string for the given user.
     */
    String getServerOnlineAskH5Url(DkmUserInfo userEntity);

    String getServerPrefectureH5Url(DkmUserInfo userEntity);

    String getAttentionOurH5Url(DkmUserInfo userEntity);

    String getActivityH5Url(DkmUserInfo userEntity);

    /**
     * The only callback that also receives a Context alongside the user.
     */
    void callServerPhone(Context context, DkmUserInfo userEntity);


    /**
     * Both event uploads take a SortedMap, so entries iterate in key order. This variant accepts
     * any value type, while upEventForParam takes String values only.
     */
    void upEvent(String eventad, SortedMap<String,Object> unmap);
    void upEventForParam(String eventad,SortedMap<String,String> unmap);
}
