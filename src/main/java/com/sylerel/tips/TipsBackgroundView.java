/*
 * Builds a tip bar that runs across the top of the screen, shows scrolling text next to an
 * animated horn icon, and hides itself after a set number of seconds. showTipForSecond stores the
 * text, URL, message id and click-action details in instance fields, then
 * HideControl.startHideTimer makes the bar visible through show if it is hidden and posts a
 * delayed hide. A click reports the message id to the server and then opens the stored URL
 * according to the stored action type. getTipsBackgroundView calls init whenever mTipsView is
 * null, so both remove and a failed init lead to a rebuild on the next access.
 */
package com.sylerel.tips;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.updateplugin.entity.ExportDownloadEntity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.framework.floatballplugin.newcenter.MarqueeTextView;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TipsBackgroundView implements View.OnClickListener {
    private MarqueeTextView showtipsTv;
    private LinearLayout showtipslayout;
    private ImageView hornIv;
    private View mTipsView=null;
    private WindowManager mWindowManager;

    private HideControl mHideControl;

    /**
     * show and showTipForSecond write the URL and message id, and onClick reads them. With an
     * empty URL, a click only sends the report.
     */
    private String mTipsUrl = "";
    private int mMsgId  = 0;

    /**
     * Only showTipForSecond writes the action type and download fields, and show leaves them
     * alone. A tip shown through show alone therefore keeps the previous action settings. The type
     * starts at 1.
     */
    private int mTipsType = 1;
    private String mPackageName = "";
    private String mGameDownLoadTitle= "";
    private int mSize = 0;



    private Context context;
    private static TipsBackgroundView instance;

    private TipsBackgroundView(){

    }


    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static TipsBackgroundView getInstance(){
        if(instance==null){
            instance = new TipsBackgroundView();
        }
        return instance;
    }


    /**
     * Must run while AkSDK has a current activity, because that activity is the context for the
     * window service, the layout lookup and inflation. It also replaces mHideControl with a new
     * HideControl.
     */
    public void init(){
        try {
            context = AkSDK.getInstance().getActivity();
            mHideControl = new HideControl();
            mWindowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int id = ResourcesUtil.getLayoutId(context, "raltato_tips_topview");
            mTipsView = View.inflate(context, id, null);
            // The view starts invisible, so adding it to the window shows nothing until show makes
            // it visible.
            mTipsView.setVisibility(View.INVISIBLE);
            showtipsTv = (MarqueeTextView) mTipsView.findViewById(ResourcesUtil.getViewID(context,"showtipsTv"));

            showtipslayout = (LinearLayout) mTipsView.findViewById(ResourcesUtil.getViewID(context,"showtipslayout"));
            hornIv = (ImageView) mTipsView.findViewById(ResourcesUtil.getViewID(context,"hornIv"));

            showtipslayout.setOnClickListener(this);

            // The cast below needs this drawable resource to be an AnimationDrawable. If it is
            // not, the ClassCastException reaches the catch and the view is discarded.
            hornIv.setBackgroundResource(ResourcesUtil.getDrawableId(context,"dkm_tips_horn_anim"));
            final AnimationDrawable animationDrawable = (AnimationDrawable)hornIv.getBackground();
            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The animation starts from the pre-draw callback, once the view is about to
                    // draw. Returning true lets each draw pass go ahead.
                    animationDrawable.start();
                    return true;
                }
            };
            hornIv.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

            final WindowManager.LayoutParams param = new WindowManager.LayoutParams(99);
            param.format = PixelFormat.RGBA_8888; // 背景透明
            // Not focusable, so input focus stays with the window beneath. The bar spans the full
            // screen width at the top and is as tall as its content.
            param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            param.gravity = Gravity.TOP;
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            param.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowManager.addView(mTipsView, param);

        } catch (Exception e) {
            e.printStackTrace();
            mTipsView = null;//未能添加到窗口，下次再试
        }
    }

    @Override
    public void onClick(View v) {
        // The report goes out before the URL check, so every click is reported with this message
        // id and type 12. The callbacks ignore the outcome.
        SortedMap<String, String> sdkParam = new TreeMap<String, String>();
        sdkParam.put("msg_id",""+mMsgId);
        sdkParam.put("type","12");


        dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid, AkSDKConfig.sUserName, null,new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                AKLogUtil.d("tips success");
            }

            @Override
            public void onFail(JSONObject result) {

            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onComplete() {

            }
        });


        if (!StringUtil.isEmpty(mTipsUrl)) {

            // The action type decides how the URL opens. Type 1 starts an in-app web activity,
            // types 2 and any unknown value send an ACTION_VIEW intent in a new task, and type 3
            // starts an APK download with the stored size, title and package name.
            switch (mTipsType) {
                case 1://内置浏览器

                    try {
                        // The activity class is loaded by name at run time. If loading or starting
                        // it fails, the exception is printed and nothing opens.
                        Class dkmGowebsiteAcitivity = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(),dkmGowebsiteAcitivity);
                        intent.putExtra("url",mTipsUrl);
                        v.getContext().startActivity(intent);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2://调用系统浏览器展现link
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mTipsUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://下载apk
                    ToastUtil.showToast(AkSDK.getInstance().getActivity(),"开始下载.....");
                    DownloadManagerProxy.startDownload(mTipsUrl, true, ExportDownloadEntity.TYPE_ALL,mSize,mGameDownLoadTitle,mPackageName);
                    break;
                default:
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mTipsUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }


        }
    }

    /**
     * Returns the current view, or calls init to build and add a new one when the field is null.
     * The result is still null if init fails.
     */
    public View getTipsBackgroundView() {
        if (mTipsView != null) {
            return mTipsView;
        }

        init();
        return mTipsView;
    }

    /**
     * Because this goes through getTipsBackgroundView, calling hide after remove builds and adds a
     * fresh bar, which init leaves invisible.
     */
    public void hide(){
        try {

            if (getTipsBackgroundView()!=null){

                getTipsBackgroundView().setVisibility(View.INVISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the URL and message id even when pTips is empty, but makes the bar visible only when
     * the text is non-empty.
     */
    public void show(String pTips,String pTipsUrl,int pMsgId){

        try{
            mTipsUrl = pTipsUrl;
            mMsgId  = pMsgId;
            if(getTipsBackgroundView()!=null && !StringUtil.isEmpty(pTips)) {

                if (showtipsTv!=null){

                    showtipsTv.setText(pTips);
                }

                getTipsBackgroundView().setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Gets the window service from the context saved by init, detaches the view immediately and
     * clears the field.
     */
    public void remove(){
        try {
            if (getTipsBackgroundView()!=null){
                mWindowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);

                mWindowManager.removeViewImmediate(mTipsView);
                mTipsView = null;//下次显示时重新创建并添加
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }





    /**
     * Example: a second value of 0 becomes 10, and the hide runs 10 000 ms later. If no view has
     * been built yet, showtipsTv is null, so the text is set later when startHideTimer builds the
     * view and calls show. An empty pTips changes nothing and starts no timer.
     */
    public void showTipForSecond( int second ,String pTips,String pTipsUrl, int pMsgId,int pTipsType,String pPackageName,String pGameDownLoadTitle,int pSize){

        AKLogUtil.d("showTipForSecond second = "+second);

        if (second<=0){//防止配置时间有问题，导致提示没被正确关闭。如用户手动设置为0，默认显示10s
            second = 10;
            AKLogUtil.d("showTipForSecond second <=  0 重新赋值="+second);
        }

        if(mHideControl==null){
            mHideControl = new HideControl();
        }

        if(!StringUtil.isEmpty(pTips)){
            if (showtipsTv!=null){

                showtipsTv.setText(pTips);
            }

            mTipsUrl = pTipsUrl;
            mMsgId  = pMsgId;

            mTipsType = pTipsType;
            mPackageName = pPackageName;
            mGameDownLoadTitle= pGameDownLoadTitle;
            mSize = pSize;

            mHideControl.startHideTimer(second,pTips,pTipsUrl,pMsgId);//second秒后自动关闭
        }




    }

    /**
     * Holds the auto-hide timing. A runnable posted with a delay sends MSG_HIDE to the same
     * handler, and the handler's handleMessage calls hide on the outer instance.
     */
    public class HideControl{

        /**
         * 隐藏弹框
         */
        public static final int MSG_HIDE= 1;
        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
            }
        };

        /**
         * A Handler built without a Looper argument binds to the Looper of the thread that creates
         * this HideControl, so hide runs on that thread.
         */
        private HideHandler mHideHandler = new HideHandler();

        /**
         * 启动定时调用的功能
         *
         * @param Millis 秒数
         */
        public void startHideTimer(int Millis,String pTips,String pTipsUrl,int pMsgId) {
            // Removing the pending runnable first restarts the countdown, so each new tip gets its
            // full duration. show runs only while the bar is invisible; when the bar is already
            // visible, the text the caller just set stays on screen. The argument is in seconds,
            // so 5 gives a delay of 5000 ms.
            mHideHandler.removeCallbacks(hideRunable);
            if(getTipsBackgroundView().getVisibility() == View.INVISIBLE){
                TipsBackgroundView.this.show(pTips,pTipsUrl,pMsgId);
            }
            mHideHandler.postDelayed(hideRunable, Millis * 1000);
        }

        /**
         * 结束调用
         */
        public void endHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
        }

        /**
         * 重置计时器
         */
        public void resetHideTimer(int Millis) {
            // Restarts the countdown the same way startHideTimer does, but does not show the bar.
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, Millis * 1000);
        }

        public class HideHandler extends Handler{

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_HIDE:
                        TipsBackgroundView.this.hide();
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
