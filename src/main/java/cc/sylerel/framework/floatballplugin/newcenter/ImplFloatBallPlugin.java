/*
 * Bridges the float ball plugin interface onto static FloatBallManager and MenuManager calls. Each
 * outer-class method catches and prints any exception, so a failing ball or menu never reaches the
 * host. The icon is decoded from the SDK's current activity, so AkSDK must already hold an
 * activity before initFloatBall or showFloatBall runs. Initialization also registers a nested
 * public plugin. That plugin tears the ball down on destroy and copies two switches from the init
 * response into MenuBackgroundCls.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuBackgroundCls;
import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuManager;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.callback.IPublicCallback;
import cc.sylerel.publicclass.floatball.plugin.IFloatBallPlugin;

import org.json.JSONObject;

public class ImplFloatBallPlugin implements IFloatBallPlugin {
    /**
     * Chooses whether showFloatBall re-decodes the icon and passes it to the manager (true) or
     * calls the no-argument showFloatBall overload (false).
     */
    private boolean isCheck = true;

    /**
     * Always decodes the panda drawable first and replaces it only when the AK_NOMARKED config
     * value is exactly "jimi". The default "" or any other value keeps the panda icon, and calling
     * equals on the constant cannot fail on a null value.
     */
    private Bitmap getBitmap() {
        Activity act = AkSDK.getInstance().getActivity();
        Bitmap floatBallIcon = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(act, "dkm_icon_panda"));
        String noMarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if ("jimi".equals(noMarked)){
            floatBallIcon = BitmapFactory.decodeResource(act.getResources(), ResourcesUtil.getDrawableId(act, "dkm_icon_jimi"));
        }
        return floatBallIcon;
    }

    @Override
    public void initFloatBall(Context context) {
        // The context argument is not used; both the ball and its icon come from the SDK's current
        // activity.
        try{
            Activity act = AkSDK.getInstance().getActivity();
            FloatBallManager.InitFloatBall(act, getBitmap());
            AkPublicPlugin.getInstance().addPlugin(new ImpPublicPlugin());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showFloatBall(Activity activity) {
        try {
            // Runs the manager's logout hide step before every show, whichever branch is taken
            // below.
            FloatBallManager.logoutHideFolatBall();
            if (isCheck){
                FloatBallManager.showFloatBall(getBitmap());
            }else {
                FloatBallManager.showFloatBall();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeFloatBall() {
        try {
            FloatBallManager.hideFloatBall();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroyFloatBall() {
        try {
            FloatBallManager.destroyFloatBall();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setDotVis(boolean vis, String index) {
        try {
            FloatBallManager.setDotVis(vis,index);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowDot() {
        // Stays false when the manager throws, so a failure reads as no dot.
        boolean showDot = false;
        try {
            showDot = FloatBallManager.isShowDot();
        }catch (Exception e){
            e.printStackTrace();
        }
        return showDot;
    }

    @Override
    public void floatStart() {
        try {
            MenuManager.onStart();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void floatPause() {
        try {
            MenuManager.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showBubbleView(String content, long showTime, int msgId, IPublicCallback callback) {
        try {
            FloatBallManager.showBubbleView(content,showTime,msgId,callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registered with AkPublicPlugin during initFloatBall. Unlike the outer methods, its onDestroy
     * does not catch, so an exception from destroyFloatBall reaches the caller.
     */
    public static class ImpPublicPlugin extends IPublicPlugin {
        @Override
        public void onDestroy() {
            FloatBallManager.destroyFloatBall();
        }

        @Override
        public void initSuccessData(JSONObject jsObj) {
            super.initSuccessData(jsObj);
            // Both switches default to "1", and the setters run after the try, so they are always
            // called. A response without a "data" object leaves both at "1".
            // {"data":{"open_phone_edit_pass":"0"}} yields "0" for the password switch and "1" for
            // the first page.
            String openPhoneEditPass = "1";
            String userCenterPage = "1";
            try{
                JSONObject dataObj = jsObj.getJSONObject("data");
                if (dataObj.has("open_phone_edit_pass")){
                    openPhoneEditPass = dataObj.getString("open_phone_edit_pass");
                }else {
                    openPhoneEditPass = "1";
                }
                if (dataObj.has("go_to_user_center_page")){
                    userCenterPage = dataObj.getString("go_to_user_center_page");
                }else {
                    userCenterPage = "1";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            MenuBackgroundCls.getInstance().setMenuUserPswModifyToPhone(openPhoneEditPass);
            MenuBackgroundCls.getInstance().setFirstOpenPage(userCenterPage);
        }
    }
}
