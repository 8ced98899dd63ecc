/*
 * Runs a full-screen menu overlay over the host activity. init wraps the menu background view from
 * MenuBackgroundCls in a container and builds the window params. showMenu asks the server for
 * badge flags, dims the activity with a popup, then adds the container to the WindowManager.
 * onDismiss undoes those steps and restores the float ball. All state lives in static fields
 * shared by every call, so init must run before showMenu or onDismiss, and again after onDestroy.
 * The container turns back-key presses and some outside touches into either closing the menu or
 * stepping back inside it.
 */
package cc.sylerel.framework.floatballplugin.newcenter.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.floatballplugin.newcenter.FloatBallManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.calctime.TimeDifferenceCls;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so there is one menu per process; every entry point works on the same
 * fields below.
 */
public abstract class MenuManager {
    /**
     * Content view of the activity last passed to init; the dimming popup is anchored to it in
     * showBackgroundPopupWindow.
     */
    static View sRoot;
    /**
     * Root view of the overlay window; it is the view added to and removed from sWindowManager,
     * and it holds the shared background view.
     */
    private static PopupViewContainer popupViewContainer;
    /**
     * Dimming popup currently shown, or null when none is; hideBackgroundPopWindow dismisses it
     * and resets it to null.
     */
    private static PopupWindow sPopupWin = null;
    /**
     * Built once per init by initWindowManagerParams and reused by every showMenu; onDestroy
     * clears it.
     */
    private static WindowManager.LayoutParams sWinParams;
    private static WindowManager sWindowManager;
    private static final String TAG = MenuManager.class.getSimpleName();

    /**
     * True only from the end of a successful showMenu until the next onDismiss, since it is set
     * after addView; it gates the timing calls in onStart and onPause.
     */
    private static boolean isShowing = false;
    @SuppressLint("NewApi")
    public static void init(Activity activity)
    {
        sRoot = activity.findViewById(android.R.id.content);
        MenuBackgroundCls.getInstance().init(activity);
        MenuBackgroundCls.getInstance().setEventListener(getCallback());
        // Takes the window service from AkSDK's current activity, not from the activity argument.
        initWindowManagerParams();
        popupViewContainer = new PopupViewContainer(activity);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        BitmapDrawable drawable = new BitmapDrawable();
        popupViewContainer.setBackground(drawable);

        listParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Empties the new container so the background view is its only child.
        popupViewContainer.removeAllViews();
        popupViewContainer.addView(MenuBackgroundCls.getInstance().getBackground(),listParams);
        // A fresh init always starts in the closed state.
        isShowing = false;
    }

    public static void prepare(){
        MenuBackgroundCls.getInstance().prepare();
    }

    /**
     * Refreshes the menu content; called by showMenu on each opening, after the earlier content is
     * dismissed.
     */
    private static void initView(){
            MenuBackgroundCls.getInstance().initUserVisView();
            MenuBackgroundCls.getInstance().onAddressEntryPointMenu();
    }

    /**
     * Restarts visit timing only when the menu was open as the app came back to the foreground.
     */
    public static void onStart(){
        AKLogUtil.i(TAG,"onStart");
        if (isShowing){
            TimeDifferenceCls.onPrepare("start");
        }
    }
    /**
     * Pairs with onStart: ends the timing span only while the menu is open.
     */
    public static void onPause(){
        AKLogUtil.i(TAG,"onPause");
        if (isShowing){
            TimeDifferenceCls.onPrepare("dismiss");
        }
    }

    /**
     * Adapter passed to MenuBackgroundCls: each menu action is forwarded to Module, event reports
     * go to DkmUpdataEventCls, and the URL methods return Module's string unchanged.
     */
    private static IMenuEventCallback getCallback(){
        return new IMenuEventCallback(){
            @Override
            public void setIdentifyingCode(DkmUserInfo userEntity, String phoneNum, String v_type) {
                Module.getVerCode(phoneNum,v_type);
            }

            @Override
            public String onMyEmail(DkmUserInfo userEntity) {
                return Module.getMyEmailH5Url(userEntity);
            }

            @Override
            public String getForumH5Url(DkmUserInfo userEntity) {
                return Module.getForumH5Url(userEntity);
            }

            @Override
            public void onModifyPasswordByMob( DkmUserInfo userEntity, String phoneNum, String idNeverifyingCode, String passwd) {
                Module.changePasswordByPhone(userEntity,phoneNum,idNeverifyingCode,passwd);
            }

            @Override
            public void onModifyPasswordByOld( DkmUserInfo userEntity, String oldPsw, String pswNew) {
                Module.changePasswordByOld(userEntity,oldPsw,pswNew);
            }

            @Override
            public void onLogout() {
                // The logout success event is tracked right after Module.logout returns, without
                // checking its outcome.
                Module.logout();
                DkmUpdataEventCls.trackEvent("logout_success",null);
            }

            @Override
            public String onGameRootWeb(DkmUserInfo userEntity) {
                return Module.getRootWebH5Url(userEntity);
            }

            @Override
            public String onGameGift(DkmUserInfo userEntity) {
                return Module.getGiftH5Url(userEntity);
            }

            @Override
            public void onCertification( DkmUserInfo userEntity, String realname, String idNeverifyingCode) {
                Module.setRealNameAuthentication(userEntity,realname,idNeverifyingCode);

            }

            @Override
            public void onBindPhone(DkmUserInfo userEntity, String phoneNum, String idNeverifyingCode, String psw) {
                Module.BindPhone(userEntity,phoneNum,idNeverifyingCode,psw);
            }

            @Override
            public String getServerOnlineAskH5Url(DkmUserInfo userEntity) {
                return Module.getServerOnlineAskH5Url(userEntity);
            }

            @Override
            public String getServerPrefectureH5Url(DkmUserInfo userEntity) {
                return Module.getServerPrefectureH5Url(userEntity);
            }

            @Override
            public String getAttentionOurH5Url(DkmUserInfo userEntity) {
                return Module.getAttentionOurH5Url(userEntity);
            }

            @Override
            public String getActivityH5Url(DkmUserInfo userEntity) {
                return Module.getActivityH5Url(userEntity);
            }

            @Override
            public void callServerPhone(Context context, DkmUserInfo userEntity) {
                Module.callServerPhone(context,userEntity);
            }

            @Override
            public void upEvent(String eventad, SortedMap<String, Object> unmap) {
                DkmUpdataEventCls.trackEvent(eventad,unmap);
            }

            @Override
            public void upEventForParam(String eventad, SortedMap<String, String> unmap) {
                DkmUpdataEventCls.trackEventForParam(eventad,unmap);
            }

            @Override
            public void getBindPhoneNum(String userId) {
                Module.getBindPhoneNum(userId);
            }
        };
    }

    @SuppressLint("RtlHardcoded")
    public static void showMenu()
    {
        try {
            requestDot();
            // WindowManager.addView throws if the container is still attached, so any current
            // overlay is removed first.
            onDismiss();
            initView();
            showBackgroundPopupWindow();
            TimeDifferenceCls.onPrepare("start");
            sWindowManager.addView(popupViewContainer, sWinParams);
            DkmUpdataEventCls.trackEvent("open_usercenter_success",null);
            // Extra open events depend on the state MenuBackgroundCls reports right after the
            // window is added.
            if (MenuBackgroundCls.getInstance().isUserViewVisible()){
                DkmUpdataEventCls.trackEvent("open_usercenter_user_success",null);
            }
            if (MenuBackgroundCls.getInstance().isUserShowDot()){
                DkmUpdataEventCls.trackEvent("usercenter_red_point_show",null);
            }
            if (MenuBackgroundCls.getInstance().isUserClick()){
                DkmUpdataEventCls.trackEvent("usercenter_red_point_click",null);
            }
            isShowing = true;
            // Opening the menu ends the float ball's red-point timing span if its dot is shown.
            if (FloatBallManager.isShowDot()){
                TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_END);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @SuppressLint("RtlHardcoded")
    private static void initWindowManagerParams()
    {
        sWindowManager = (WindowManager) AkSDK.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);

        sWinParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        sWinParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        sWinParams.format = PixelFormat.RGBA_8888;

        sWinParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        sWinParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

        sWinParams.gravity = Gravity.TOP | Gravity.LEFT;
        sWinParams.x = 0;
        sWinParams.y = 0;
        // Window animation style is looked up by its resource name.
        sWinParams.windowAnimations = ResourcesUtil.getStyleId(x.app(), "AniTranslucent");
    }
    private static void hideBackgroundPopWindow()
    {
        if (sPopupWin != null)
        {
            sPopupWin.dismiss();
            sPopupWin = null;
        }
    }
    @SuppressLint("RtlHardcoded")
    private static void showBackgroundPopupWindow()
    {
        onDismiss();
        View v = new View(x.app());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The alpha byte 0x66 makes the black layer partly see-through.
        v.setBackgroundColor(Color.parseColor("#66000000"));
        v.setLayoutParams(params);

        PopupWindow pw = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setContentView(v);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(false);
        // Not focusable, so the dimming popup does not take key focus from the menu window.
        pw.setFocusable(false);
        sPopupWin = pw;

        // Needs sRoot from init; it is anchored at the top-left with no offset to cover the whole
        // content view.
        sPopupWin.showAtLocation(sRoot, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /** 关闭菜单 */
    public static void onDismiss()
    {
        // All steps share one try with an empty catch. When the container is not attached, as on
        // the first close inside showMenu, removeViewImmediate throws: the earlier steps have
        // already run, but the float ball steps after it are skipped.
        try{
            hideSoftKeyboard();
            hideBackgroundPopWindow();
            // Cleared before the window is removed, so onStart and onPause stop timing even if
            // removal fails.
            isShowing = false;

            TimeDifferenceCls.onPrepare("dismiss");
            sWindowManager.removeViewImmediate(popupViewContainer);
            // Only a float ball that is currently hidden is made visible again with setVis(0).
            if (FloatBallManager.getCurrentFloatBall()!=null){
                if(!FloatBallManager.getCurrentFloatBall().isVisible()){
                    FloatBallManager.getCurrentFloatBall().setVis(0);
                    // A pending red point from the menu is carried over to the float ball as a
                    // dot, and its red-point timing starts.
                    boolean flag = MenuBackgroundCls.getInstance().getRedPointFlag();
                    if (flag){
                        FloatBallManager.setDotVis(true,null);
                        TimeDifferenceCls.calcRedPointTime("floatBall", TimeDifferenceCls.RED_START);
                    }
                }
            }

        }catch (Exception d){
        }

    }

    public static void onDestroy()
    {
        sPopupWin = null;
        sWinParams = null;
        sWindowManager = null;
        // Detaches the shared background view so a later init can add it to a new container, since
        // a view that already has a parent cannot be added again. popupViewContainer must still be
        // non-null here.
        popupViewContainer.removeView(MenuBackgroundCls.getInstance().getBackground());
        popupViewContainer = null;
    }

    public static void logout()
    {
        MenuBackgroundCls.getInstance().cancelDots();
    }

    /**
     * index is the menu label whose dot is shown or hidden; requestDot passes the same labels.
     */
    public static void showDot(boolean show,String index){
        MenuBackgroundCls.getInstance().setDotShow(show,index);
    }


    /**
     * Root of the overlay window; it turns back presses and some outside touches into closing the
     * menu or stepping back within it.
     */
    private static class PopupViewContainer extends FrameLayout
    {
        private static final String TAG = "PopupWindow.PopupViewContainer";

        public PopupViewContainer(Context context)
        {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace)
        {
            // Returns the default drawable state unchanged.
            int[] drawableState = super.onCreateDrawableState(extraSpace);
            return drawableState;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            boolean result = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) // 拦截back键
                {
                    // Without a dispatcher state, the back key falls back to default handling.
                    if (getKeyDispatcherState() == null) {
                        return super.dispatchKeyEvent(event);
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null) {
                            state.startTracking(event, this);
                        }
                        return true;

                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        // isTracking ties this up to the tracked down; a canceled or untracked up
                        // goes to default handling.
                        if (state != null && state.isTracking(event)
                                && !event.isCanceled()) {
                            if (MenuBackgroundCls.getInstance().isUserViewVisible()){
                                onDismiss();
                            }else {
                                MenuBackgroundCls.getInstance().goBack();
                            }
                            return true;

                        }
                    }
                    result = super.dispatchKeyEvent(event);
                }else {
//                其他键都需要透传
                    result = super.dispatchKeyEvent(event);
                }


            return result;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            // Adds no handling of its own; touches reach onTouchEvent through the default
            // dispatch.
            return super.dispatchTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            if ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                    ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight())))
            {
                if (MenuBackgroundCls.getInstance().isUserViewVisible()){
                    onDismiss();
                }else {
                    MenuBackgroundCls.getInstance().goBack();
                }
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            	if (MenuBackgroundCls.getInstance().isUserViewVisible()){
                    onDismiss();
                }else {
                    MenuBackgroundCls.getInstance().goBack();
                }
                return true;
            }else {
            	return super.onTouchEvent(event);
            }
        }

        @Override
        public void sendAccessibilityEvent(int eventType)
        {
            // 优先交给菜单背景视图处理
            View v = MenuBackgroundCls.getInstance().getBackground();
            if (v != null){
                v.sendAccessibilityEvent(eventType);
            }else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }


    /**
     * Sends one async badge request with the current role, user id and user name. Each is_* field
     * in the reply that equals exactly 1 shows the dot for its menu label; missing fields default
     * to 0. is_info is only logged and reported, never shown as a dot.
     */
    private static void requestDot(){
        AkRoleParam roleParam = AkSDKConfig.onEnterRoleInfo;

        String user_id = AkSDKConfig.sNewUid;
        String user_name = AkSDKConfig.sUserName;
        dkmHttp.SdkTipsonline(null,roleParam,"usercenter",user_id,user_name,  new dkmHttp.HttpCallback() {
            // Field of the anonymous callback, and each requestDot call creates a new callback, so
            // it starts false for every request; it records whether any dot was shown.
            boolean flag = false;
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                AKLogUtil.e("AkSDK_FloatBall","请求红点成功");
                int isEmail = result.optInt("is_email",0);


                int isInfo = result.optInt("is_info",0);
                int isGift = result.optInt("is_gift",0);
                int isBind = result.optInt("is_bind",0);
                int isIdno = result.optInt("is_idno",0);
                int isAttention = result.optInt("is_attention",0);
                int isActivity = result.optInt("is_activity",0);
                int isForum = result.optInt("is_forum",0);
                int isGamesite = result.optInt("is_gamesite",0);
                int isKf = result.optInt("is_kf",0);

                // Email, gift and bind also track a show event and start red-point timing; the
                // other flags only show their dot.
                if (isEmail == 1){
                    showDot(true,"我的邮件");

                    DkmUpdataEventCls.trackEvent("msg_red_point_show",null);

                    flag = true;
                    TimeDifferenceCls.calcRedPointTime("userCenterEmail", TimeDifferenceCls.RED_START);
                }
                if (isAttention == 1){
                    flag = true;
                    showDot(true,"关注我们");
                }
                if (isActivity == 1){
                    flag = true;
                    showDot(true,"活动中心");
                }
                if (isForum == 1){
                    flag = true;
                    showDot(true,"论坛");
                }
                if (isGamesite == 1){
                    flag = true;
                    showDot(true,"游戏官网");
                }
                if (isKf == 1){
                    flag = true;
                    showDot(true,"客服中心");
                }
                if (isGift == 1){
                    showDot(true,"礼包中心");
                    DkmUpdataEventCls.trackEvent("gift_red_point_show",null);

                    flag = true;
                    TimeDifferenceCls.calcRedPointTime("userCenterGift", TimeDifferenceCls.RED_START);
                }
                if (isBind == 1){
                    flag = true;
                    showDot(true,"手机绑定");
                    DkmUpdataEventCls.trackEvent("bind_phone_red_point_show",null);

                    TimeDifferenceCls.calcRedPointTime("userCenterBind", TimeDifferenceCls.RED_START);
                }
                if (isIdno == 1){
                    flag = true;
                    showDot(true,"实名认证");
                }
                AKLogUtil.e("我的邮件:" + isEmail);
                AKLogUtil.e("礼包中心:" + isGift);
                AKLogUtil.e("咨询中心:" + isInfo);
                AKLogUtil.e("手机绑定:" + isBind);
                AKLogUtil.e("实名认证:" + isIdno);
                AKLogUtil.e("关注我们:" + isAttention);
                AKLogUtil.e("活动中心:" + isActivity);
                AKLogUtil.e("官网:" + isGamesite);
                AKLogUtil.e("论坛:" + isForum);
                AKLogUtil.e("客服:" + isKf);

                // Sends one summary event when at least one dot was shown. For example, a reply of
                // {"is_gift":1} sends ext1 = {"is_email":0,"is_info":0,"is_gift":1,"is_bind":0}.
                // Only these four flags are included.
                if (flag){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("is_email",isEmail);
                        jsonObject.put("is_info",isInfo);
                        jsonObject.put("is_gift",isGift);
                        jsonObject.put("is_bind",isBind);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DkmUpdataEventCls.trackEventForParam("float_red_point_click","ext1",jsonObject.toString());
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // A failed request is only logged; dots already shown are left as they are.
                AKLogUtil.e("AkSDK_FloatBall","请求红点失败." + jsonObject);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    static void hideSoftKeyboard() {
        // Uses the background view's window token to hide the keyboard; does nothing when
        // MenuBackgroundCls has no background view.
        View view =  MenuBackgroundCls.getInstance().getBackground();
        if (view != null) {
            InputMethodManager methodManager = (InputMethodManager) x.app().getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //切换软键盘显示
    static void showSoftKeyboard() {
        InputMethodManager methodManager = (InputMethodManager) x.app().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showFlags 0 shows the keyboard as an ordinary request, and HIDE_NOT_ALWAYS lets the
        // toggle hide it only if it was not shown with SHOW_FORCED.
        methodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
