/*
 * Forwards the host game's plugin callbacks to the DKMSDK singleton, so the game talks to this
 * class and the SDK does the work. Creating the plugin runs DKMSDK init, and initChannelSDK
 * follows as a separate framework call. Login, role reports, float ball control and activity
 * lifecycle events are then passed straight through. Several framework hooks have empty bodies and
 * send nothing to the SDK.
 */
package cc.raltato.dkm.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.sylerel.framework.plugin.IUserPlugin;
import cc.raltato.dkm.DKMSDK;

public class DKMUserPlugin extends IUserPlugin {

    /**
     * The activity argument is not used; creating the plugin is what runs DKMSDK init, so init
     * happens before any other method on this object can be called.
     */
    public DKMUserPlugin(Activity act) {
        DKMSDK.getInstance().init();
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void applicationOnCreate(Context context) {

    }

    @Override
    public void initChannelSDK() {
        DKMSDK.getInstance().initChannelSDK();
    }

    public void login() {
        DKMSDK.getInstance().login();
    }

    public void logout() {
        DKMSDK.getInstance().logout();
    }

    @Override
    public void CheckUpdateStart() {

    }

    @Override
    public void CheckUpdateFinish() {

    }

    /**
     * Entering the game hides the float ball and reports nothing.
     */
    @Override
    public void ClickEnterGameButton() {
        //点击进入游戏了
        DKMSDK.getInstance().closeFloat();
    }

    /*
    以下为上报接口：角色创建，角色进入游戏，角色升级
     */
    public void createRole() {
        //游戏调用角色创建，在这里关闭悬浮球，并上报。
        DKMSDK.getInstance().closeFloat();
        // The float ball is closed before the create-role report, the same order enterGame uses.
        DKMSDK.getInstance().createRole();
    }

    public void enterGame() {
        //游戏进入游戏，在这里关闭悬浮球，并上报。
        DKMSDK.getInstance().closeFloat();
        DKMSDK.getInstance().enterGame();
    }

    public void roleUpLevel() {
        //游戏升级，在这里上报。
        DKMSDK.getInstance().roleUpLevel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DKMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {
        DKMSDK.getInstance().onStart();
    }

    //游戏到后台
    public void onPause() {
        DKMSDK.getInstance().onPause();
    }

    //游戏从后台切换到前台
    public void onResume() {
        DKMSDK.getInstance().onResume();
    }

    //activity收到新的Intent时调用
    public void onNewIntent(Intent intent) {
        DKMSDK.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        DKMSDK.getInstance().onStop();
    }

    public void onDestroy() {
        DKMSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        DKMSDK.getInstance().onRestart();
    }

    public boolean onBackPressed() {
        // Returns the SDK's answer unchanged, so the host's back-key handling depends on what
        // DKMSDK decides.
        return DKMSDK.getInstance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /*
    显示悬浮球
     */
    public void showFloat() {
        DKMSDK.getInstance().showFloat();
    }

    /*
    关闭悬浮球
     */
    public void closeFloat() {
        DKMSDK.getInstance().closeFloat();
    }

    /*
    打开客服中心
     */
    public void openCustomerserviceCenter() {
        DKMSDK.getInstance().openCustomerserviceCenter();
    }
}
