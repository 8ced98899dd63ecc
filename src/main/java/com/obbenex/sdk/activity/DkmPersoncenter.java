/*
 * Shows the signed-in player's account panel, with four tab buttons for the user centre, the
 * website, the news page and customer service. onCreate picks one of three layout variants from
 * the AK_NOMARKED platform setting and wires the tabs in initTitle. It then shows the user centre,
 * lets the Intent's "type" extra pick a tab, and posts an online event whose is_email and is_info
 * flags turn red dots on or off. changeui swaps the middle container's content through changeView,
 * and each page's setup method then looks up its views again in the newly inflated layout. The web
 * tabs go through webOpenpage, which sets up the page's WebView with a JavaScript bridge
 * (webplugin) and an image chooser that finishes in onActivityResult.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.view.DkmRedRadioButton;
import com.obbenex.sdk.view.DkmTipDailog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人中心
 */
public class DkmPersoncenter extends DkmBaseActivity{
    /**
     * Set to this in onCreate and used as the context for resource lookups, toasts and intents;
     * the web code also casts it to Activity to start activities and run work on the UI thread.
     */
    public Context mContext;

    /**
     * 头部UI
     */
    private TextView dkmnew_title_bar_button_left;// 左边按钮标题
    private TextView dkmnew_title_bar_title;// 中间标题
    private TextView dkmnew_title_bar_button_right;// 右边
    private ImageView iv_callback;
    private ImageView iv_close;
    private TextView iv_logo;
    /**
     * 中间容器
     */
    private RelativeLayout dkmnew_frame_relative;

    /**
     * 平台的标志
     */
    private RadioButton dkm_personcenter_logo;
    /**
     * 用户容器
     */
    private LinearLayout dkm_personcenter_user;
    /**
     * 官网容器
     */
    private LinearLayout dkm_personcenter_website;
    /**
     * 资讯容器
     */
    private LinearLayout dkm_personcenter_news;
    /**
     * 客服容器
     */
    private LinearLayout dkm_personcenter_kefu;
    /**
     * 用户容器的文字
     */
    private DkmRedRadioButton dkm_personcenter_user2;
    /**
     * 资讯容器的文字
     */
    private DkmRedRadioButton dkm_personcenter_news2;

    /**
     * 网页
     */
    private WebView mWebView;
    /**
     * webview 自定义上传文件接口，支持页面上传图片
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult answers it. It is null while no chooser request is open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    /**
     * Holds "file:" plus the absolute path of the temp image made for the camera. onActivityResult
     * turns it into the result URI when the camera returns no Intent data.
     */
    private String mCameraPhotoPath;

    /**
     * 个人中心
     */
    private TextView dkm_personcenter_username;
    private TextView dkm_personcenter_logout;
    private TextView dkm_personcenter_authuser;
    private RadioButton dkmnew_bindphone;
    private RadioButton dkmnew_pwdedit;
    private RadioButton dkmnew_center_kefu;// 在客服中心
    private DkmRedRadioButton dkmnew_useremail;

    /**
     * 标记
     */
    private int isEmail;
    private int isInfo;

    /**
     * 构建UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Hides the status bar for this activity before any content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The AK_NOMARKED value picks the layout family: "true" uses the _2 layout, "9130" uses
        // the _3 layout, and "", "0" or any other value uses the base layout. changeui and the
        // page setup methods read the same key, so sub-pages stay in the matching variant.
        String ak_nomarked_flag = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        // In a Java String switch the position of default does not matter. The explicit "true" and
        // "9130" cases still match even though default is listed first, and only other values fall
        // through to it.
        switch (ak_nomarked_flag){
            case "":
            case "0":
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_personal_center"));
                break;
            case "true":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_personal_center_2"));
                break;
            case "9130":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_personal_center_3"));
                break;
        }

        // initTitle must run first because changeui writes the title TextView and inflates into
        // the container that initTitle looks up. changeui("") reaches the default branch and shows
        // the user centre, and openview may then replace it.
        initTitle();
        changeui("");
        openview();



        // Start from empty strings so the event log still runs with "" values if reading the
        // shared SDK fields throws.
        String uid="";
        String account="";
        try {
            uid=AkSDKConfig.sNewUid;
            account= AkSDKConfig.sUserName;
        }catch (Exception e){
            e.printStackTrace();
        }

        AkRoleParam akRoleParam=AkSDKConfig.onEnterRoleInfo;
        // With no role info entered yet, an empty AkRoleParam is sent instead, so the log call
        // always gets a non-null role object.
        if(akRoleParam==null){
            akRoleParam=new AkRoleParam();
        }

        dkmHttp.SdkOnlineEventLog(uid, account, akRoleParam, new dkmHttp.HttpCallback() {
            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onSuccess(JSONObject jsonData) {
                // The response flags map to dots: is_email 1 turns on both the user-tab dot and
                // the email-button dot, and is_info 1 turns on the news-tab dot. Any other number
                // turns them off.
                AKLogUtil.d("Send Event" + jsonData.toString());
                try {
                    // getInt throws JSONException when a key is missing, which skips every dot
                    // update below it. For example, if is_info is absent, isEmail is still stored
                    // but no dot changes.
                    isEmail= jsonData.getInt("is_email");
                    isInfo= jsonData.getInt("is_info");
                    if(isEmail==1){
                        dkm_personcenter_user2.setShowSmallDot(true);
                        dkmnew_useremail.setShowSmallDot(true);
                    }else {
                        dkm_personcenter_user2.setShowSmallDot(false);
                        dkmnew_useremail.setShowSmallDot(false);
                    }

                    if(isInfo==1){
                        dkm_personcenter_news2.setShowSmallDot(true);

                    }else {
                        dkm_personcenter_news2.setShowSmallDot(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject jsonData) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 初始化头部
     */
    private void initTitle() {

        // Both settings are called on the DkmRedRadioButton class, not on an instance. They run
        // before the dot buttons are looked up or drawn.
        DkmRedRadioButton.setCircleDotRadius(5);
        DkmRedRadioButton.setPicWidth(49);

        dkmnew_title_bar_button_left = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_title_bar_button_left"));// 左边按钮
        dkmnew_title_bar_title = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_title_bar_title"));// 标题
        dkmnew_title_bar_button_right = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_title_bar_button_right"));
        // Container that changeView empties and refills with one page layout at a time.
        dkmnew_frame_relative = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_frame_relativetmp"));

        dkm_personcenter_user = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_user"));
        dkm_personcenter_website = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_website"));
        dkm_personcenter_news = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_news"));
        dkm_personcenter_kefu = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_kefu"));

        dkm_personcenter_user2 = (DkmRedRadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_user2"));
        dkm_personcenter_news2 = (DkmRedRadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_news2"));

        // The right title button closes the whole panel.
        dkmnew_title_bar_button_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns to the user centre. webpageInit later replaces this listener with one that first
        // steps back through the WebView history.
        dkmnew_title_bar_button_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                changeui("dkmnew_personcenter_usercenter");

            }
        });

        // Reopening the user centre inflates a new email button, so its dot is set again from the
        // stored isEmail flag.
        dkm_personcenter_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeui("dkmnew_personcenter_usercenter");

                if(isEmail==1){
                    dkmnew_useremail.setShowSmallDot(true);
                }

                // Tab highlighting: the chosen tab gets dkm_btn_select2 and the other three get
                // dkm_btn_select. Every tab handler and openview repeat this four-line pattern
                // with a different tab selected.
                dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
            }
        });

        dkm_personcenter_website.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
                dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                // website() sets the title, inflates the web page and loads the "website" URL, in
                // that order.
                website();
            }
        });

        dkm_personcenter_news.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
                dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                // Opens the "news" web page. Viewing it counts as reading, so the news dot is
                // cleared; runOnUiThread runs the Runnable at once because click handlers already
                // run on the UI thread.
                usernews();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dkm_personcenter_news2.setShowSmallDot(false);
                    }
                });
            }
        });

        dkm_personcenter_kefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
                dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                // gs() opens the customer-service web page under the title set inside it.
                gs();
            }
        });
    }

    /**
     * 打开界面
     */
    private void openview() {
        // With no extras the view from onCreate stays as it is. With extras, "kefu" highlights the
        // service tab and opens it, while "usercenter" or any other string shows the user centre
        // with the user tab highlighted.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String uicode = bundle.getString("type");
            switch (uicode) {
                case "usercenter":
                default:
                    changeui("dkmnew_personcenter_usercenter");
                    dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
                    break;
                case "kefu":
                    dkm_personcenter_kefu.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select2"));
                    dkm_personcenter_news.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    dkm_personcenter_website.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    dkm_personcenter_user.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_btn_select"));
                    gs();
                    break;

            }
        }

    }

    /**
     * 改变ui布局
     */
    private void changeui(String uicode) {
        // Routes a page key to its layout and setup. An unknown key, including the "" passed from
        // onCreate, falls to the default branch and shows the user centre.
        switch (uicode) {
            case "dkmnew_personcenter_usercenter":
            default:
                dkmnew_title_bar_title.setText("账户中心");
                // The user-centre layout comes in three variants chosen by AK_NOMARKED. In the
                // "9130" variant the left title button is hidden on this top-level page, and
                // viewBackKey shows it again on the sub-pages.
                String ak_nomarked_flag = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                switch (ak_nomarked_flag){
                    case "":
                    case "0":
                    default:
                        changeView("dkmnew_personcenter_usercenter");
                        break;
                    case "true":
                        changeView("dkmnew_personcenter_usercenter_2");
                        break;
                    case "9130":
                        changeView("dkmnew_personcenter_usercenter_3");
                        dkmnew_title_bar_button_left.setVisibility(View.GONE);    //隐藏控件
                        break;
                }

                // Both calls must follow changeView, because findViewById only finds the
                // user-centre views after they have been added to the container.
                usercenter();
                usercenterListener();
                break;
            case "dkmnew_personcenter_userauth":
                dkmnew_title_bar_title.setText("实名认证");
                // Placing viewBackKey before or after changeView makes no difference here, because
                // the left button lives in the title bar, not in the swapped container.
                viewBackKey();
                changeView(uicode);
                userauth();
                break;
            case "dkmnew_personcenter_bindphone":
                dkmnew_title_bar_title.setText("手机绑定");
                changeView(uicode);
                viewBackKey();
                bindphone();
                break;
            case "dkmnew_personcenter_pwdedit":
                dkmnew_title_bar_title.setText("密码修改");
                changeView(uicode);
                viewBackKey();
                pwdEdit();
                break;
            // Only inflates the WebView page. The caller sets the title and then calls
            // webOpenpage, which needs this layout in place first.
            case "dkmnew_personcenter_web":   //使用的是已经在xml定义好的ui
            {
                changeView(uicode);
            }
            break;
        }

    }

    //9130 模式下显示回退键
    private void viewBackKey(){
        // Only the "9130" variant hides the left button, so only that variant needs it made
        // visible again on sub-pages.
        String ak_nomarked_flag = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        if (ak_nomarked_flag.equals("9130")){
            dkmnew_title_bar_button_left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变中间ui布局
     */
    private void changeView(String uicode) {
        // Inflated with a null root, so the XML root's layout_ attributes are not applied when the
        // view is added to the RelativeLayout.
        View usercentView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, uicode), null, false);
        // Removing the old page keeps exactly one page in the container. Field references to the
        // old page's views then point at detached views until the next setup method looks them up
        // again.
        if (dkmnew_frame_relative.getChildCount() > 0) {
            dkmnew_frame_relative.removeAllViews();
        }
        dkmnew_frame_relative.addView(usercentView);
    }

    /**
     * Bind button of the phone-binding page, looked up in bindphone().
     */
    Button btn_bind;

    /**
     * 个人中心
     */
    private void usercenter() {
        // 初始化对象
        dkm_personcenter_username = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_username"));
        // These views exist only after the user-centre layout is inflated. dkmnew_center_kefu may
        // be absent from some variants, which is why usercenterListener checks it for null.
        dkm_personcenter_logout = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_logout"));
        dkm_personcenter_authuser = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_authuser"));
        dkmnew_bindphone = (RadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_bindphone"));
        dkmnew_useremail = (DkmRedRadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_useremail"));
        dkmnew_pwdedit = (RadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_pwdedit"));
        dkm_personcenter_logo = (RadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_logo"));
        dkmnew_center_kefu = (RadioButton) findViewById(ResourcesUtil.getViewID(mContext, "dkmnew_center_kefu"));

        // Paint.setFlags replaces the whole flag set, which drops anti-aliasing, so
        // setAntiAlias(true) below turns it back on.
        dkm_personcenter_logout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dkm_personcenter_authuser.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dkm_personcenter_logout.getPaint().setAntiAlias(true);
        dkm_personcenter_authuser.getPaint().setAntiAlias(true);

        // With no signed-in user the name label keeps whatever text the layout gives it.
        DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
        if (userinfo != null) {
            String nickname = "";
            String UserName = "";

            nickname = userinfo.getNickName();
            UserName = userinfo.getUserName();
            // An empty nickname falls back to the login name. For example, nickname "" and user
            // name "abc" show "账户：abc".
            if (nickname.equals("")) {
                nickname = UserName;
            }
            dkm_personcenter_username.setText("账户：" + nickname);
        }
    }

    /**
     * 相应事件
     */
    private void usercenterListener() {

        // 退出账号监听
        dkm_personcenter_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes first, then the platform logs out with no callback. The
                // change-account callback then gets code 0 with an empty message.
                finish();

                //执行注销操作
                DKMPlatform.getInstance().logout(mContext, null);

                JSONObject js = new JSONObject();
                try {
                    js.put("uid", AkSDKConfig.sUid);
                    js.put("account", AkSDKConfig.sAccount);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                //返回状态码
                DKMConfigManager.getChangeAccountCallback().onCallback(new DkmBaseResult(0, ""));
            }
        });

        // 实名认证
        dkm_personcenter_authuser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the real-name form, whose submit is throttled by mTimeOut in
                // authentication().
                changeui("dkmnew_personcenter_userauth");
            }
        });

        // 手机账号绑定
        dkmnew_bindphone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeui("dkmnew_personcenter_bindphone");
            }
        });

        //我的邮件
        dkmnew_useremail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the "msg" web page and clears both email dots, the one on this button and
                // the one on the user tab.
                useremail();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dkmnew_useremail.setShowSmallDot(false);
                        dkm_personcenter_user2.setShowSmallDot(false);
                    }
                });
            }
        });

        // 密码修改
        dkmnew_pwdedit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeui("dkmnew_personcenter_pwdedit");
            }
        });

        //在客服中心
        if (dkmnew_center_kefu != null) {
            // Some layout variants have no service button, so the listener is only attached when
            // the view exists.
            dkmnew_center_kefu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
                    // Without a signed-in user the URL is built from empty id and token strings.
                    // The "kefuonline" page then opens in DkmGoWebsiteActivity under the "url"
                    // extra.
                    String userid = "";
                    String sdktoken = "";
                    if (userinfo != null) {
                        userid = userinfo.getUserId();
                        sdktoken = userinfo.getSdkToken();
                    }
                    String url = dkmHttp.SdkOpenUrl(userid, sdktoken, "kefuonline");
                    Intent intent = new Intent();
                    intent.setClass(mContext, DkmGoWebsiteActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * 官网
     */
    private void website() {
        // The title is set before changeui. The web branch of changeui leaves the title alone, so
        // it survives, and webOpenpage needs the WebView layout that changeui inflates.
        dkmnew_title_bar_title.setText("官网");
        changeui("dkmnew_personcenter_web");
        webOpenpage("website");
    }

    /**
     * 资讯
     */
    private void usernews() {
        // Same order as website(): title, then the WebView layout, then the "news" URL.
        dkmnew_title_bar_title.setText("资讯中心");
        changeui("dkmnew_personcenter_web");
        webOpenpage("news");
    }

    /**
     * 我的邮件
     */
    private void useremail() {
        // Same order as website(), loading the "msg" page.
        dkmnew_title_bar_title.setText("我的邮件");
        changeui("dkmnew_personcenter_web");
        webOpenpage("msg");
    }

    /**
     * 礼包
     */
    private void useregif() {
        dkmnew_title_bar_title.setText("礼包");
        changeui("dkmnew_personcenter_web");
        webOpenpage("git");
    }

    /**
     * 客服中心
     */
    private void gs() {
        // Same order as website(), loading the "kefu" page.
        dkmnew_title_bar_title.setText("客服中心");
        changeui("dkmnew_personcenter_web");
        webOpenpage("kefu");
    }

    // *****************************************分页**********************************************
    // -------------------用户实名认证---------------------
    private EditText ed_name;
    private EditText ed_idcard;
    private EditText ed_phonenum;

    private Button btn_authsure;// 确定提交

    private TextView ed_errortips;

    /**
     * 实名认证
     */
    private void userauth() {
        // Real-name verification has a single form, so this only delegates to auth().
        auth();
    }

    /**
     * 实名认证UI
     */
    private void auth() {

        // 初始化对象
        btn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
        ed_name = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_name"));
        ed_idcard = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_idcard"));
        ed_phonenum = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_phonenum"));
        // Both btn_authsure and the shared btn_sure field point to the view with id "btn_sure" on
        // the auth page.
        btn_authsure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));

        ed_errortips = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "ed_errortips"));
        // The error line starts hidden and is shown only by validation failures or server
        // messages.
        ed_errortips.setVisibility(View.INVISIBLE);

        setEditTextWithDelete(ed_name, ed_errortips);
        setEditTextWithDelete(ed_idcard, ed_errortips);
        setEditTextWithDelete(ed_phonenum, ed_errortips);

        // 改色
        if(PlatformConfig.getInstance().getData("AK_NOMARKED", "").equals("9130")){
            // The "9130" variant uses the blue rectangle background for this submit button.
            btn_authsure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_blue_bg"));
        }

         //确定提交
        btn_authsure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                authentication();
            }
        });
    }

    //实名认证请求间隔限制
    private long mTimeOut=4000;//默认两次请求间隔ms
    /**
     * Starts at 0, so the first submission always passes: the current time minus 0 is far above
     * 4000.
     */
    private long mLastIdCheckTime = 0;

    /**
     * @Description: 实名认证
     */
    private void authentication() {
        // Checks run in order, name and then ID number, and the first failure writes its message
        // to ed_errortips. The phone number is read but is not part of the request below.
        String str_name = ed_name.getText().toString().trim();
        String str_idcard = ed_idcard.getText().toString().trim();
        String str_phonenum = ed_phonenum.getText().toString().trim();
        if (str_name.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入正确的中文姓名");
        } else if (str_idcard.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入有效的证件号码");
        } else if (System.currentTimeMillis() - mLastIdCheckTime < mTimeOut) {
            //在指定时间内，不允许重复调用
            AKLogUtil.d((mTimeOut / 1000) + "秒钟之内调用过该pay接口，无法继续调用");
        } else {
            // The timestamp is taken before the login check, so even a pass with no signed-in user
            // uses up the 4-second window.
            mLastIdCheckTime = System.currentTimeMillis();
            DkmUserInfo userdata = DkmUserModel.getLoginUserInfo();
            if (userdata != null) {
                dkmHttp.SdkIdCheck(userdata.getUserId(), userdata.getSdkToken(), str_name, str_idcard,
                        new dkmHttp.HttpCallback() {
                            @Override
                            public void onMessage(String msg) {
                                // Server messages go to the inline error line rather than to a
                                // toast.
                                ed_errortips.setVisibility(View.VISIBLE);
                                ed_errortips.setText(msg);
                            }

                            @Override
                            public void onSuccess(JSONObject jsonData) {
                                ToastUtil.showToast(mContext, "验证成功！");
                            }

                            @Override
                            public void onFail(JSONObject jsonData) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }
    }

    // --------------手机绑定-----------------------
    EditText et_phonenum;
    private Button dkm_get_veticode = null;
    private EditText dkm_edt_veficode = null;
    private Button btn_cancel;

    private ImageView dkm_iv_phone_delete;

    /**
     * 手机绑定UI
     */
    private void bindphone() {
        // 初始化对象
        btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        // Looks up the bind-phone page's views; this must run after changeView has inflated
        // dkmnew_personcenter_bindphone.
        btn_cancel = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_cancel"));
        et_phonenum = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_iv_phone_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));
        btn_cancel = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_cancel"));

        // 编辑改变事件
        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete);

        if(PlatformConfig.getInstance().getData("AK_NOMARKED", "").equals("9130")){
            // The "9130" variant uses the blue rectangle background for this button.
            btn_bind.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_blue_bg"));
        }
        // 点击按钮事件
        btn_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum = et_phonenum.getText().toString().trim();
                String smscode = dkm_edt_veficode.getText().toString().trim();

                // The request is sent only when both the phone number and the SMS code are
                // non-empty; otherwise a toast names the missing field.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                } else if (TextUtils.isEmpty(smscode)) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                } else {

                    // The user id and sdk token come from the signed-in user, read twice in the
                    // same call.
                    dkmHttp.SdkBindPhone(phonenum, smscode, DkmUserModel.getLoginUserInfo().getUserId(), DkmUserModel.getLoginUserInfo().getSdkToken(), new dkmHttp.HttpCallback() {
                        @Override
                        public void onMessage(String msg) {
                            ToastUtil.showToast(mContext, msg);
                        }

                        @Override
                        public void onSuccess(JSONObject jsonData) {
                            DkmTipDailog dialog = new DkmTipDailog(mContext);
                            dialog.setMessage("绑定成功");
                            // A successful bind closes the whole panel.
                            finish();
                        }

                        @Override
                        public void onFail(JSONObject jsonData) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        });

        // 获取验证码
        dkm_get_veticode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phonenum.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {
                    // Requests an SMS code for the "bind" purpose, passing the tapped button along
                    // to DkmCommonModel.getVerCode.
                    DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phone, "bind");
                }
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to the user centre without sending anything.
                changeui("dkmnew_personcenter_usercenter");
            }
        });
    }

    // ----------------密码修改确定的确定按钮----------------------

    private Button pwdOldbtn_sure;
    private Button pwdOldbtn_cancel;
    private Button btn_save;

    private TextView dkm_personcenter_pwdphone;
    private TextView dkm_personcenter_pwdpwd;

    private LinearLayout include_personcenter_phone;    //手机修改密码的容器
    private LinearLayout include_personcente_pwd;        //原密码修改密码的容器

    /**
     * 密码修改的UI
     */
    private void pwdEdit() {
        // One layout holds both reset forms. The old-password form is shown and the phone form
        // hidden by default.
        dkm_personcenter_pwdphone = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_pwdphone"));
        dkm_personcenter_pwdpwd = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_personcenter_pwd"));
        include_personcenter_phone = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "include_personcenter_phone"));
        include_personcente_pwd = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "include_personcente_pwd"));

        include_personcenter_phone.setVisibility(View.GONE);
        include_personcente_pwd.setVisibility(View.VISIBLE);

        // Both forms are wired up front, so each form's buttons work whichever option the user
        // picks first. The option clicks below rerun them, and setOnClickListener replaces the
        // earlier listeners.
        pwdEditByOld();
        pwdEditPhone();

        // "#f06666" marks the active option and "#aba9aa" the inactive one. The option click
        // handlers swap these two colours.
        dkm_personcenter_pwdphone.setTextColor(Color.parseColor("#aba9aa"));
        dkm_personcenter_pwdpwd.setTextColor(Color.parseColor("#f06666"));
        // setFlags replaces the paint flags, so anti-aliasing is turned back on in the next two
        // lines.
        dkm_personcenter_pwdphone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dkm_personcenter_pwdpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        dkm_personcenter_pwdphone.getPaint().setAntiAlias(true);
        dkm_personcenter_pwdpwd.getPaint().setAntiAlias(true);

        // 选中手机号修改密码
        dkm_personcenter_pwdphone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                include_personcenter_phone.setVisibility(View.VISIBLE);
                include_personcente_pwd.setVisibility(View.GONE);
                pwdEditPhone();
                dkm_personcenter_pwdphone.setTextColor(Color.parseColor("#f06666"));
                dkm_personcenter_pwdpwd.setTextColor(Color.parseColor("#aba9aa"));
                // Forces a redraw so the colour swap shows at once.
                dkm_personcenter_pwdphone.invalidate();
                dkm_personcenter_pwdpwd.invalidate();

            }
        });

        // 选中原密码重置
        dkm_personcenter_pwdpwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                include_personcenter_phone.setVisibility(View.GONE);
                include_personcente_pwd.setVisibility(View.VISIBLE);
                pwdEditByOld();
                dkm_personcenter_pwdphone.setTextColor(Color.parseColor("#aba9aa"));
                dkm_personcenter_pwdpwd.setTextColor(Color.parseColor("#f06666"));
                dkm_personcenter_pwdphone.invalidate();
                dkm_personcenter_pwdpwd.invalidate();
            }
        });
    }

    private EditText et_mobile = null; // 手机号码
    private EditText et_pwd = null;    //设置密码
    private EditText ed_pwd;
    /**
     * Shared by the auth page and the phone-reset form; each page's setup reassigns it from its
     * own layout.
     */
    private Button btn_sure = null;
    private ImageView dkm_iv_phone_delete2;
    private ImageView dkm_iv_password_delete4 = null;
    private ImageView dkm_iv_pwd_see;
    //-----------------修改密码 第一种情况---------------------------//
    /*
    * 先说明手机号的重置
    * */

    // 手机号码修改密码UI
    private void pwdEditPhone() {
        // Reassigns the shared code fields to this form's views. The code input here uses id
        // "dkm_edt_veficode_phone", while the send-code button reuses id "dkm_get_veticode".
        et_mobile = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_mobile_phone"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode_phone"));
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd_phone"));
        btn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
        btn_cancel = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_cancel"));
        dkm_iv_phone_delete2 = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete2"));
        dkm_iv_password_delete4 = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_password_delete4"));
        dkm_iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));

        //为输入框设置删除监听点
        setEditTextWithDelete(et_mobile, dkm_iv_phone_delete2);

        //为输入框设置删除监听点
        setEditTextWithDelete(et_pwd, dkm_iv_password_delete4);

        // Each tap toggles the password field between shown and hidden, switching the eye icon
        // between "raltato_see" and "raltato_nosee".
        dkm_iv_pwd_see.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(et_pwd, dkm_iv_pwd_see, "raltato_see", "raltato_nosee");
            }
        });

        //发送验证码
        dkm_get_veticode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                } else {
                    // Requests an SMS code for the "editpwd" purpose.
                    DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phonenum, "editpwd");
                }
            }
        });

        if(PlatformConfig.getInstance().getData("AK_NOMARKED", "").equals("9130")){
            // The "9130" variant uses the blue rectangle background for this button.
            btn_sure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_blue_bg"));
        }
        // 确定按钮事件
        btn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before validation, so input made only of spaces counts as
                // empty.
                String phonenum = et_mobile.getText().toString().trim();
                String smsCode = dkm_edt_veficode.getText().toString().trim();
                String nomalPwd = et_pwd.getText().toString().trim();
                //phone 的情况
                userNameFind("", phonenum, smsCode, nomalPwd);
            }
        });

        // 取消按钮事件
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeui("dkmnew_personcenter_usercenter");
            }
        });

    }

    /**
     * @Description: 找回密码（需要短信验证码）
     */
    private void userNameFind(String userName, String phonenum, String smsCode, String nomalPwd) {
        // Checks run in order: phone number, SMS code, then password. Each failure shows a toast
        // and stops.
        if (TextUtils.isEmpty(phonenum)) {
            ToastUtil.showToast(mContext, "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showToast(mContext, "验证码为空");
            return;
        }
        if (TextUtils.isEmpty(nomalPwd)) {
            ToastUtil.showToast(mContext, "请输入密码");
        } else if (nomalPwd.length() >= 6 && nomalPwd.length() <= 12) {
            // The reset is keyed by phone number and SMS code, not by the signed-in user.
            dkmHttp.SdkEditPwd(phonenum, smsCode, nomalPwd,
                    new dkmHttp.HttpCallback() {
                        @Override
                        public void onMessage(String msg) {
                            ToastUtil.showToast(mContext, msg);
                        }

                        @Override
                        public void onSuccess(JSONObject jsonData) {
                            ToastUtil.showToast(mContext, "找回密码成功！");
                        }

                        @Override
                        public void onFail(JSONObject data) {


                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            ToastUtil.showToast(mContext, "密码过短,密码为6-12个字母或数字");
        }
    }

    //-------------修改密码 第二种情况-------//
    private ImageView iv_oldpwd;    //旧密码输入框的删除图标
    private ImageView iv_newpwd;    //新密码输入框的删除图标
    private ImageView iv_surepwd;    //确认密码输入框的删除图标
    private EditText ed_oldpwd;
    private EditText ed_newpwd;
    private EditText ed_surepwd;

    private ImageView dkm_iv_oldpwd_see;    //旧密码是否显示的小图
    private ImageView dkm_iv_newpwd_see;    //新密码是否显示的小图
    private ImageView dkm_iv_surepwd_see;    //确定密码是否显示的小图

    // 原密码修改密码UI
    private void pwdEditByOld() {
        // Looks up the old-password form's fields, delete icons, eye icons and buttons from the
        // pwdedit layout.
        ed_oldpwd = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_oldpwd"));
        ed_newpwd = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_newpwd"));
        ed_surepwd = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_surepwd"));
        iv_oldpwd = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_oldpwd"));
        iv_newpwd = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_newpwd"));
        iv_surepwd = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_surepwd"));
        dkm_iv_oldpwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_oldpwd_see"));
        dkm_iv_newpwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_newpwd_see"));
        dkm_iv_surepwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_surepwd_see"));

        pwdOldbtn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "pwdOldbtn_sure"));
        pwdOldbtn_cancel = (Button) findViewById(ResourcesUtil.getViewID(mContext, "pwdOldbtn_cancel"));

        //输入框删除监听 旧密码
        setEditTextWithDelete(ed_oldpwd, iv_oldpwd, new DkmCallBack<DkmBaseResult>() {
            @Override
            public void onCallback(DkmBaseResult result) {
            }
        });

        setEditTextWithDelete(ed_newpwd, iv_newpwd, new DkmCallBack<DkmBaseResult>() {
            @Override
            public void onCallback(DkmBaseResult result) {
            }
        });

        setEditTextWithDelete(ed_surepwd, iv_surepwd, new DkmCallBack<DkmBaseResult>() {
            @Override
            public void onCallback(DkmBaseResult result) {
            }
        });

        // 确定修改密码按钮监听事件
        if(PlatformConfig.getInstance().getData("AK_NOMARKED", "").equals("9130")){
            // The "9130" variant uses the blue rectangle background for this button.
            pwdOldbtn_sure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_blue_bg"));
        }
        pwdOldbtn_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });

        // 旧密码是否可见
        dkm_iv_oldpwd_see.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each eye icon toggles only its own field, using the same pair of icons.
                setPasswordTransformat(ed_oldpwd, dkm_iv_oldpwd_see, "raltato_see", "raltato_nosee");
            }
        });
        // 新密码是否可见
        dkm_iv_newpwd_see.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(ed_newpwd, dkm_iv_newpwd_see, "raltato_see", "raltato_nosee");
            }
        });
        // 确认密码是否可见
        dkm_iv_surepwd_see.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordTransformat(ed_surepwd, dkm_iv_surepwd_see, "raltato_see", "raltato_nosee");
            }
        });

        // 取消修改密码
        pwdOldbtn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to the user centre without sending anything.
                changeui("dkmnew_personcenter_usercenter");
            }
        });
    }

    /**
     * 修改密码（原密码修改）
     */
    private void changePwd() {
        // Empty-field checks run in order: old, new, confirmation. Only after they pass is the new
        // password's length checked.
        String str_oldpwd = ed_oldpwd.getText().toString().trim();
        String str_newpwd = ed_newpwd.getText().toString().trim();
        String str_surepwd = ed_surepwd.getText().toString().trim();



        if (TextUtils.isEmpty(str_oldpwd)) {
            ToastUtil.showToast(mContext, "请输入原密码");
        } else if (TextUtils.isEmpty(str_newpwd)) {
            ToastUtil.showToast(mContext, "新密码 (6-12个字母或数字)");
        } else if (TextUtils.isEmpty(str_surepwd)) {
            ToastUtil.showToast(mContext, "确认新密码 (6-12个字母或数字)");

        }else if(str_newpwd.getBytes().length>=6&&str_newpwd.getBytes().length<=12){
            // A mismatched confirmation stops first. A new password equal to the old one stops
            // next.
            if (!str_newpwd.equals(str_surepwd)) {
                ToastUtil.showToast(mContext, "两次新密码输入不一致");
                return;
            }else if (str_newpwd.equals(str_surepwd)&&str_surepwd.equals(str_oldpwd)){
                ToastUtil.showToast(mContext, "新密码不能与旧密码一致");
                return;
            }
            DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
            if (userinfo != null) {
                // str_surepwd equals str_newpwd at this point, so the confirmed value is what gets
                // sent. With no signed-in user nothing is sent.
                DkmUserModel.changePwd(userinfo.getUserId(), userinfo.getSdkToken(), userinfo.getUserName(),
                        str_oldpwd, str_surepwd, new DkmCallBack<DkmBaseResult>() {
                            @Override
                            public void onCallback(DkmBaseResult result) {
                            }
                        });
            }
        }else{
            // Reached when the new password is under 6 or over 12 bytes.
            ToastUtil.showToast(mContext, "请输入密码 (6-12个字母或数字)");
        }
    }

    // ---------------------------webview相关展示代码-------------------------------------------
    LinearLayout webError = null;
    /**
     * URL of the last load that failed, set by onReceivedError and cleared by onPageStarted. The
     * error view only retries when it is non-empty.
     */
    private String weberrorurl = "";

    private void webOpenpage(String paramstr) {
        // webpageInit must run first because each visit to a web tab inflates a new WebView.
        // Without a signed-in user the WebView stays blank.
        webpageInit();
        DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
        if (userinfo != null) {
            // The page key selects the URL: "website", "news", "msg", "git" or "kefu".
            String url = dkmHttp.SdkOpenUrl(userinfo.getUserId(), userinfo.getSdkToken(), paramstr);

            //webplugin 供页面调用使用
            mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);
            mWebView.loadUrl(url);

        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void webpageInit() {
        // Binds to the WebView and error view of the layout just inflated by changeui, replacing
        // any earlier references.
        mWebView = (WebView) findViewById(ResourcesUtil.getViewID(mContext, "openwebview"));
        webError = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "openwebviewerror"));
        WebSettings webSettings = mWebView.getSettings();

        // 如果不设置WebViewClient，请求会跳转系统浏览器
        webSettings.setUseWideViewPort(true);
        // With wide viewport on, pages are first shown zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript is needed for the webplugin bridge as well as for the pages themselves.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images load automatically only on KitKat and newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // MyWebViewClient keeps http/https links inside this WebView and tracks load errors.
        // MyWebChromeClient supplies the image chooser.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Replaces the left-button listener from initTitle. It steps back through the WebView
        // history and returns to the user centre only when there is no earlier page.
        dkmnew_title_bar_button_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    changeui("dkmnew_personcenter_usercenter");
                }

            }
        });

        // Each new WebView page starts with the error view hidden.
        webError.setVisibility(View.GONE);

        webError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the failed URL only when one was recorded.
                if (!weberrorurl.equals("")) {
                    mWebView.loadUrl(weberrorurl);
                }
            }
        });
    }

    /**
     * @Description: 供 webview 内 js 调用的接口，调用格式：webplugin.{methodName}()
     */
    public class webplugin {

        /**
         * Name under which the bridge object is exposed to page JavaScript.
         */
        public static final String ANDROIDJSPLUG = "webplugin";

        //退出web
        @JavascriptInterface
        public void closeweb() {
            // Called by the page to close the whole panel.
            finish();
        }

        //刷新
        @JavascriptInterface
        public void refresh() {
            // Bridge methods run on a WebView background thread, not the UI thread, so WebView
            // calls are posted back to the WebView's thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.reload();
                }
            });
        }

        //返回上一页
        @JavascriptInterface
        public void back() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
            // Going back is skipped when there is no history, so a call on the first page does
            // nothing.
            try{
                if(mWebView!=null&&mWebView.canGoBack()){
                    mWebView.goBack();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
                }
            });
        }

        //跳转web
        @JavascriptInterface
        public void opengift(final String url) {
            // Opens the page-supplied URL in DkmGoWebsiteActivity, switching to the UI thread to
            // start it.
            try {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DkmGoWebsiteActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //跳转web（客服）
        @JavascriptInterface
        public void openkefuonline(final String url) {
            // Same as opengift, for the online customer-service page.
            try {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DkmGoWebsiteActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * @Description: 跳转电话
         */
        @JavascriptInterface
        public void callphone(String phone) {
            // The string is parsed unchanged as the Intent data, so the page must pass a full URI
            // such as tel: followed by the number. ACTION_DIAL only fills in the dialer and does
            // not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
            // 默认dialer界面
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        /**
         * @Description: 支付成功
         */
        @JavascriptInterface
        public void paySuccess() {

        }

        /**
         * @Description: 支付失败
         */
        @JavascriptInterface
        public void payFail() {

        }

        /**
         * @Description: 返回游戏
         */
        @JavascriptInterface
        public void backGame() {

        }

        /**
         * @Description: 错误情况下，返回游戏
         */
        @JavascriptInterface
        public void errorBackGame() {

        }

        /**
         *@Description: 复制
         */
        @JavascriptInterface
        public void copy(String text){
            try{
                // Puts the text on the system clipboard; any exception is caught and ignored.
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(text);
            }catch (Exception e){

            }
        }

    }

    /**
     * 设置客户端
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AKLogUtil.d("shouldOverrideUrlLoading : " + url);

            if (url.indexOf(":") == -1) {
                url = "http://" + url;
            }

            showLoadingDialog();
            boolean override = false;
            // Any non-http(s) scheme goes to the system through ACTION_VIEW and returns true so
            // the WebView does not load it. If no app handles it, the error is logged and true is
            // still returned.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // Could be cell phone, etc
                try {
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    closeLoadingDialog();
                    ((Activity) mContext).startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    AKLogUtil.d("Error opening external app " + url + ": " + e.toString());
                }
            } else {
                // Links ending in ".apk" are handed to the system to open outside the WebView.
                if (url.endsWith(".apk")) {
                    closeLoadingDialog();

                    Uri rui = Uri.parse(url);
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, rui);
                    ((Activity) mContext).startActivity(intent);
                } else {
                    // Other web links use the default WebViewClient result, which is false, so the
                    // WebView loads them itself.
                    override = super.shouldOverrideUrlLoading(view, url);
                }
            }

            return override;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);

            closeLoadingDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load clears any earlier error state, so the retry view appears only for
            // failures of the current load.
            webError.setVisibility(View.GONE);
            weberrorurl = "";
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the retry view over the page and stores the failing URL for the retry tap.
            webError.setVisibility(View.VISIBLE);
            weberrorurl = failingUrl;
        }
    }

    /**
     * webview 图片上传支持
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Both overloads forward to the two-argument form, which answers null. On WebViews that
         * call these methods uploads are cancelled, and a file can only be picked through
         * onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            uploadMsg.onReceiveValue(null);//选择文件只在onShowFileChooser中实现，旧版WebView取消本次上传

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier request that is still open gets null first, so it ends before the new
            // callback takes its place.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // A camera option is offered only when some activity can take pictures.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // If creating the file throws, photoFile stays null and the camera option is
                    // dropped below.
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    AKLogUtil.d("DkmPersoncenter", "Unable to create Image File" + ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The "file:" prefix lets Uri.parse in onActivityResult rebuild a file URI
                    // from this string.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            // Gallery picker limited to images that can be opened as streams.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // The gallery is the chooser's main target, and the camera Intent, when present, is
            // added as an extra choice.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            ((Activity) mContext).startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // Returning true tells the WebView this method handles the request and will answer
            // filePathCallback later.
            return true;
        }
    }

    /**
     * Creates an empty file in the public Pictures folder, named JPEG_yyyyMMdd_HHmmss_ plus random
     * characters from createTempFile, ending in ".jpg". An IOException is thrown if the file
     * cannot be created there.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    private void showLoadingDialog() {
    }

    private void closeLoadingDialog() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the chooser's request code with an open callback is handled here. Anything else
        // goes to the superclass.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, no Intent data means the camera wrote to mCameraPhotoPath, and a
                // data string means a picked image. A cancel or empty result leaves results null,
                // which tells the page nothing was chosen.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered once and then cleared, so onShowFileChooser sees no open
            // request next time.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * @Description: 接收插件消息
     */
    public class DkmPlugin extends IPublicPlugin {
        /**
         * 接收在线消息
         */
        @Override
        public void OnlineMessage(JSONObject message) {
            // Incoming online messages are only logged; nothing in this activity acts on them.
            AKLogUtil.d("OnlineMessage message = " + message);

        }
    }
}
