/*
 * Collects a name and an ID number from a dialog and submits them, with the logged-in user's id
 * and token, through dkmHttp.SdkIdCheck. Before submitting, it checks that both fields are
 * non-empty and allows at most one request every four seconds. On success it opens the shared
 * DkmAuthSureDialog and sets the user's id check flag to 1; on failure or a server message it sets
 * the flag to 0, and a message is also shown in the error label. One dialog instance is shared
 * through getInstance, DismissInstance and DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.bean.DkmUserInfo;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmAuth extends DkmBaseDialogAct {
    /**
     * Created lazily by getInstance and cleared only by DestoryInstance, so the same dialog and
     * the Context it was built with are reused until then.
     */
    private static DkmAuth sDialog = null;
    Button btn_auth;
    EditText ed_name;
    EditText ed_idcard;
    private TextView ed_errortips;
    private ImageView mCallbackAllow;
    /**
     * Milliseconds; authentication compares the time since the last started request against this,
     * so a tap within 4 s only logs.
     */
    private long mTimeOut = 4000;//连续调用接口时间间隔
    /**
     * Starts at zero, so the first check always passes because the current time minus zero is far
     * above 4000.
     */
    private long mLastIdCheckTime = 0;//上一次调用接口时间

    public DkmAuth(Context context) {
        super(context);

    }

    public DkmAuth(Context context, int Style) {
        super(context, Style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches it; setListener
        // comes after initView because it uses btn_auth and mCallbackAllow.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_auth"));
        initView();
        setListener();
    }

    public static DkmAuth getInstance(Context context) {//获取单例对象
        // The outer check skips the lock once the dialog exists; a null context returns the
        // current value, which may be null.
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmAuth(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {//取消实例
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Only drops the reference without dismissing, so the next getInstance builds a new dialog.
     */
    public static void DestoryInstance() {//摧毁实例
        if (sDialog != null) {
            sDialog = null;
        }
    }

    protected void initView() {
        ed_name = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_name"));
        ed_idcard = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "ed_idcard"));
        btn_auth = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_auth"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        ed_errortips = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "ed_errortips"));
        // INVISIBLE keeps the label's space, so showing an error does not move the other views.
        ed_errortips.setVisibility(View.INVISIBLE);
        // Only the value "jimi" swaps the button background; any other value, including the empty
        // default, keeps the layout's own background.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (type) {
            case "jimi":
                btn_auth.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "dkm_rect_orange_strokebg"));
                break;
            default:
                break;
        }

    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authentication();
            }
        });
    }

    private void authentication() {
        String str_name = ed_name.getText().toString().trim();
        String str_idcard = ed_idcard.getText().toString().trim();
        // Only emptiness after trimming is checked here, and the name is tested first, so with
        // both empty only the name message appears.
        if (str_name.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入正确的中文姓名");
        } else if (str_idcard.equals("")) {
            ed_errortips.setVisibility(View.VISIBLE);
            ed_errortips.setText("请输入有效的证件号码");
        } else {
            // Example: last request at 10000, tap at 12500 gives 2500 < 4000 and only logs; a tap
            // at 14000 gives 4000, which is not less, so it proceeds.
            if ((System.currentTimeMillis() - mLastIdCheckTime) < mTimeOut) {
                AKLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该pay接口，无法继续调用");
            } else {
                // Stamped before the logged-in user check, so a tap with no logged-in user also
                // starts the four-second window.
                mLastIdCheckTime = System.currentTimeMillis();
                DkmUserInfo userdata = DkmUserModel.getLoginUserInfo();
                if (userdata != null) {
                    dkmHttp.SdkIdCheck(userdata.getUserId(), userdata.getSdkToken(), str_name, str_idcard, new dkmHttp.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            DkmAuthSureDialog.getInstance(mContext).show();
                            DkmUserModel.getLoginUserInfo().setIdCheck(1);
                        }

                        @Override
                        public void onFail(JSONObject response) {
                            DkmUserModel.getLoginUserInfo().setIdCheck(0);
                        }

                        @Override
                        public void onMessage(String info) {
                            // The server's text replaces any earlier validation message in the
                            // same label.
                            ed_errortips.setVisibility(View.VISIBLE);
                            ed_errortips.setText(info);
                            DkmUserModel.getLoginUserInfo().setIdCheck(0);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        }
    }
}
