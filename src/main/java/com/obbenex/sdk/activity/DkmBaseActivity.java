/*
 * Base activity for the SDK's screens. On creation it removes the title bar, registers a broadcast
 * receiver and keeps the navigation and status bars hidden by re-posting a hide task on every
 * system UI visibility change. Subclasses share helpers for window sizing, a lazily created
 * progress dialog, input checks, dismissing the soft keyboard, and clear buttons or labels bound
 * to EditText fields. Every live instance listens for one action: type "close" finishes each of
 * them, and type "login" makes each of them start the login activity. Stored credentials come from
 * AppUtil.getUserData() and default to empty strings.
 */
package com.obbenex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;

import com.obbenex.sdk.listener.DkmCallBack;
import com.obbenex.sdk.result.DkmBaseResult;
import com.obbenex.sdk.view.ProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DkmBaseActivity extends Activity {
    /**
     * Broadcast action shared by register(), the send methods and ReceiverTool; the "type" extra
     * selects what receivers do.
     */
    public static final String ACTION = "com.obbenex.activity.manager";
    /**
     * Message.what value that hiddenDialogHandler maps to hiddenDialog(); other values are
     * ignored.
     */
    public static final int HIDDENDIALOG = 800;
    /**
     * Fractions of the display size that setWindowSize() applies in landscape only; change them
     * through setWindowSizeLandscape() before calling it. Example: a 1920x1080 display gives a
     * window 1056 wide and 918 tall.
     */
    public float widthScale = 0.55f;
    public float heightScale = 0.85f;
    private RelativeLayout mRelativeLayout = null;
    /**
     * Created in onCreate; posting mHideRunnable through it runs the flag change on the main
     * thread after the current message finishes.
     */
    private Handler sHandler;
    /**
     * Created by the first showDialog() call and reused afterwards; null until then.
     */
    protected ProgressDialog dialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; null before register() runs.
     */
    private ReceiverTool rt;
    /**
     * On API 19 and up the immersive-sticky flags hide both bars and lay content out beneath them,
     * so a swipe shows the bars only briefly; older versions only hide navigation.
     */
    Runnable mHideRunnable = new Runnable() {//去除底部虚拟按键
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上时
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };
    /**
     * Handler bound to the looper of the thread that built the activity, so other threads can
     * close the progress dialog by sending HIDDENDIALOG.
     */
    public Handler hiddenDialogHandler = new Handler() {//隐藏ProgressDialog
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDDENDIALOG:
                    hiddenDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls request no title; window features must be requested before content is set, so
        // subclasses should call super.onCreate before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering here means the receiver is in place before the screen can react to close or
        // login broadcasts.
        register();
        sHandler = new Handler();
        // Posted rather than run directly, so the flags are applied after onCreate returns and the
        // subclass has set its content.
        sHandler.post(mHideRunnable);
        final View decorView = getWindow().getDecorView();//去除底部虚拟按键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The system clears the hide flags when bars reappear, for example after a touch; this
            // listener hides them again on each change.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    sHandler.post(mHideRunnable);
                }
            });
        }
    }

    /**
     * 横屏设置窗体百分比大小
     *
     * @param W 0.0-1.0 window百分比宽度
     * @param H 0.0-1.0 window百分比高度
     */
    public void setWindowSizeLandscape(float W, float H) {
        this.widthScale = W;
        this.heightScale = H;
    }

    /**
     * 根据windown大小进行适配
     */
    public void setWindowSize() {
        // Only landscape and portrait are handled; any other orientation leaves the window
        // attributes as they are.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏根据百分比调节

            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // The cast to int truncates, so fractional pixels are dropped.
            p.height = (int) (d.getHeight() * heightScale);   //高度按heightScale设置
            p.width = (int) (d.getWidth() * widthScale);    //宽度按widthScale设置
            getWindow().setAttributes(p);     //设置生效
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {    //竖屏新方式
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // Portrait ignores widthScale and heightScale. Example: a 1080x1920 display gives a
            // window 972 wide and 1152 tall.
            p.height = (int) (d.getHeight() * 0.6);   //高度设置为屏幕的0.6
            p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
            getWindow().setAttributes(p);     //设置生效
        }
    }

    /**
     * 验证用户名和密码的合理性
     *
     * @param user 用户名
     * @param pass 密码
     */
    public boolean verificationUserInfo(String user, String pass) {
        // The user name is checked first, so only one toast appears. Both values must have 6 to 50
        // characters inclusive, and null or empty fails before length() is called. Example: user
        // "abc" gives the account toast and false, whatever the password is.
        boolean tag = false;
        if (TextUtils.isEmpty(user) || user.length() < 6 || user.length() > 50) {
            ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "invaild_account_input"));
        } else if (TextUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 50) {
            ToastUtil.showToast(this, ResourcesUtil.getStringFormResouse(this, "invail_password"));
        } else {
            tag = true;
        }
        return tag;
    }

    /**
     * ProgressDialog Show
     *
     * @param message
     */
    protected void showDialog(String message) {
        // One dialog per activity; a second call only changes the message of the dialog already on
        // screen and opens no new one.
        if (dialog == null) {
            dialog = ProgressDialog.createDialog(this);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(message);
        // show() can throw when the activity's window is no longer valid; the exception is only
        // printed.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ProgressDialog Hid
     */

    protected void hiddenDialog() {
        // The null and isShowing checks make this a no-op before the first showDialog() or after
        // an earlier dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in onCreate, so a destroyed activity stops reacting to ACTION.
        unRegister();
    }

    private void register() {
        rt = new ReceiverTool();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        registerReceiver(rt, filter);
    }

    private void unRegister() {
        // rt is null only when register() never ran.
        if (rt != null)
            unregisterReceiver(rt);
    }

    /**
     * Finishes every live instance of this class, this one included, because each one registers
     * ReceiverTool for ACTION.
     */
    protected void sendCloseAllActivityAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("type", "close");
        sendBroadcast(intent);
    }


    /**
     * Each live instance that receives this starts DkmLoginActivity from its own receiver.
     */
    protected void sendOpenLoginViewAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("type", "login");
        sendBroadcast(intent);
    }

    /**
     * Static form of sendCloseAllActivityAction for callers that hold only a Context.
     */
    public static void closeAllActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("type", "close");
        context.sendBroadcast(intent);
    }

    /**
     * Returns the stored user name, or an empty string when there is no user data or no name, so
     * callers never get null.
     */
    protected String getPassport() {
        String result = "";
        UserData mUserData = AppUtil.getUserData();
        if (mUserData != null && mUserData.getUserName() != null) {
            result = mUserData.getUserName();
        }
        return result;
    }

    /**
     * Same fallback as getPassport: an empty string when the user data or its password is null.
     */
    protected String getPassword() {
        String result = "";
        UserData mUserData = AppUtil.getUserData();
        if (mUserData != null && mUserData.getPassword() != null) {
            result = mUserData.getPassword();
        }
        return result;
    }

    /**
     * Uses the focused view's window token, so nothing happens when no view has focus.
     * HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
     */
    protected void hideSoftInput(Context context) {// 隐藏虚拟键盘
        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        View view = getCurrentFocus();
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down is checked: if an EditText has focus and the touch lies outside it, the
        // keyboard is hidden, and the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window's views first and reach the activity's onTouchEvent only
        // when no view consumes them.
        return onTouchEvent(ev);
    }

    /**
     * Compares the event position with the EditText's bounds in window coordinates, using strict
     * comparisons, so a touch exactly on an edge counts as outside. Example: a field at (100,200)
     * sized 300x50 keeps the keyboard for (150,220) and hides it for (50,220) or (100,220). Views
     * other than EditText, or null, return false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * @param userName 检测用户名：6-20字符（数字+字母）
     */
    protected boolean isUserNameCorrect(String userName) {
        // Requires 6 to 20 ASCII letters or digits and rejects names made only of digits.
        // Examples: "abc123" passes, "123456" fails the digit test, "ab12" fails the length. Both
        // patterns are anchored, so find() tests the whole string.
        boolean tag = false;
        if (!TextUtils.isEmpty(userName)) {
            Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
            Matcher m = p.matcher(userName);

            // 验证纯数字的正则表达式
            Pattern p2 = Pattern.compile("^[0-9]*$");
            Matcher m2 = p2.matcher(userName);

            boolean res1 = m.find();// 是否是6-20字符的字符串
            boolean res2 = m2.find();// 是否是纯数字

            if (res1 && !res2)
                tag = true;
        }
        return tag;
    }

    /***
     * 验证是否为纯数字账号
     */
    protected boolean isMobileAccount(String mobiles) {
        // True for any non-empty string made only of ASCII digits, whatever its length; "^[0-9]*$"
        // would also match an empty string, but the empty check returns false first.
        boolean tag = false;
        if (!TextUtils.isEmpty(mobiles)) {
            Pattern p = Pattern.compile("^[0-9]*$");
            Matcher m = p.matcher(mobiles);
            tag = m.find();// 是否是纯数字
        }
        return tag;
    }

    /**
     * 效验手机号码格式：1开头的11位数字
     */
    protected boolean isMobileNumCorrect(String mobiles) {
        // Exactly 11 digits with 1 first: "12345678901" passes, while "22345678901" or a 10-digit
        // string fails.
        boolean tag = false;
        if (!TextUtils.isEmpty(mobiles)) {
            Pattern p = Pattern.compile("^[1][\\d]{10}$");
            Matcher m = p.matcher(mobiles);
            tag = m.find();
        }
        return tag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param et
     * @param iv 给EditText添加一张可取消内容的图片
     */

    protected void setEditTextWithDelete(final EditText et, final ImageView iv) {
        // The icon starts GONE and later switches between VISIBLE and INVISIBLE, so once it has
        // been shown it keeps its layout space. It shows only when the trimmed text is non-empty
        // and the field is both enabled and focused; text made only of spaces counts as empty.
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field and fires afterTextChanged, which hides the icon
                // again.
                et.setText(null);
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                String str = et.getText().toString().trim();
                if (!str.equals("") && et.isEnabled() && et.hasFocus()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Replaces any focus listener already set on et, since a view keeps only one.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = et.getText().toString().trim();
                if (hasFocus && !str.equals("") && et.isEnabled()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * @param et edittext
     * @param iv 图片
     * @param callBack 回调检测
     */
    protected void setEditTextWithDelete(final EditText et, final ImageView iv, final DkmCallBack<DkmBaseResult> callBack) {
        // Same visibility rules as the first overload, but hidden means GONE. callBack gets code 1
        // with the trimmed text after each edit that leaves visible text while the field is
        // focused and enabled, and code 1 with an empty string after a tap on the icon.
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText(null);
                callBack.onCallback(new DkmBaseResult(1, ""));
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = et.getText().toString().trim();
                if (!str.equals("") && et.isEnabled() && et.hasFocus()) {
                    // Fires on every such edit, not only the last one; edits that leave the field
                    // blank send nothing here.
                    callBack.onCallback(new DkmBaseResult(1, str));
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = et.getText().toString().trim();
                if (hasFocus && !str.equals("") && et.isEnabled()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * @param et edittext
     * @param iv 提示文字
     */
    protected void setEditTextWithDelete(final EditText et, final TextView iv) {
        // Treats the TextView as a message label: any edit, and any focus change gained or lost,
        // hides it and empties its text, so a shown message clears as soon as the user works with
        // the field.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                et.getText().toString().trim();
                iv.setVisibility(View.INVISIBLE);
                iv.setText("");
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                iv.setVisibility(View.INVISIBLE);
                iv.setText("");
            }
        });
    }

    /**
     * @param et EditText
     * @param iv ImageView
     * @param l 清空内容后的回调
     */
    protected void setEditTextWithDelete(final EditText et, final ImageView iv, final DkmBaseDialogAct.changeListener l) {
        // Same icon rules as the first overload, plus l.onComplete() on each icon tap;
        // setText(null) runs first, so the field is already empty when the listener runs.
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText(null);
                l.onComplete();
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = et.getText().toString().trim();
                if (!str.equals("") && et.isEnabled() && et.hasFocus()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = et.getText().toString().trim();
                if (hasFocus && !str.equals("") && et.isEnabled()) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 是否可见密码
     *
     * @param et password
     * @param iv image
     * @param seeImage 可见
     * @param noSeeImage 不可见
     */
    protected void setPasswordTransformat(EditText et, ImageView iv, String seeImage, String noSeeImage) {

        // Compares against the shared PasswordTransformationMethod instance: masked text becomes
        // plain and shows seeImage; anything else, including a field with no transformation,
        // becomes masked and shows noSeeImage. In both branches the cursor is then put at the end
        // of the text.
        if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(this, seeImage));
            String pwd = et.getText().toString();
            et.setSelection(pwd.length());
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(this, noSeeImage));
            String pwd = et.getText().toString();
            et.setSelection(pwd.length());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 广播对象
     *
     */
    class ReceiverTool extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is an inner class, so finish() closes the activity that registered it.
            // A missing type or any type other than "close" and "login" does nothing.
            if (TextUtils.equals(ACTION, intent.getAction())) {// 判断是否是本应用发送的广播
                String type = intent.getStringExtra("type");
                if (TextUtils.equals("close", type)) {// 关闭所有类型
                    finish();
                } else if (TextUtils.equals("login", type)) {// 打开登录界面
                    Intent intent1 = new Intent(context, DkmLoginActivity.class);
                    context.startActivity(intent1);
                }
            }
        }
    }
}
