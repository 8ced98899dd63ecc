/*
 * Base class for the login module's dialogs, built on DkmBaseDialog with the dkmpask_ActDialog
 * style by default. It gives subclasses helpers to wire into their input fields: a phone-number
 * check, a clear button that follows text and focus, a password visibility toggle, and focus
 * highlighting with an optional account drop-down. The helpers only attach listeners and keep no
 * state beyond the saved context.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 登录模块各个界面（Dialog）的基类
 */
public class DkmBaseDialogAct extends DkmBaseDialog {
    /**
     * Context passed at construction; subclasses and the password toggle use it for resource
     * lookups.
     */
    public Context mContext;

    public interface changeListener {
        void onComplete();
    }

    public DkmBaseDialogAct(Context context) {
        this(context, ResourcesUtil.getStyleId(context, "dkmpask_ActDialog"));
    }

    public DkmBaseDialogAct(Context context, int style) {
        super(context, style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 效验手机号码格式：1开头的11位数字
     */
    protected boolean isMobileNumCorrect(String mobiles) {
        // Because of the ^ and $ anchors, the whole string must match. "12345678901" passes, while
        // a 10-digit or 12-digit string, or one not starting with 1, fails.
        return !TextUtils.isEmpty(mobiles) && Pattern.compile("^[1][\\d]{10}$").matcher(mobiles).find();
    }

    /**
     * 给EditText添加一张可清空内容的图片，有内容且获得焦点时显示
     */
    protected void setEditTextWithDelete(final EditText et, final ImageView iv) {
        // The clear image starts GONE so it takes no space. After the first edit, afterTextChanged
        // switches it between VISIBLE and INVISIBLE, so the layout does not jump.
        iv.setVisibility(View.GONE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button again.
                et.setText(null);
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
                // Text of only spaces counts as empty, and a disabled or unfocused field also
                // hides the button.
                boolean show = et.getText().toString().trim().length() > 0 && et.isEnabled() && et.hasFocus();
                iv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * 密码明文/密文切换
     */
    protected void setPasswordTransformat(EditText et, ImageView iv, String seeImage, String noSeeImage) {
        // This is an identity check against the shared instance. A field using any other
        // transformation takes the else branch and becomes masked.
        if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(mContext, seeImage));
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv.setImageResource(ResourcesUtil.getDrawableId(mContext, noSeeImage));
        }
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        et.setSelection(et.getText().toString().length());
    }

    /**
     * 输入框获得焦点时外框变色并显示清空按钮；ivMore 点击时在 ll 下方显示/隐藏账号下拉列表
     */
    protected void setEditTextWithShadow(final EditText et, final ImageView ivMore, final PopupWindow popView,
                                         final LinearLayout ll, ArrayList<UserData> users, final ImageView ivDel,
                                         final LinearLayout llOut) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (llOut != null) {
                    // The outer layout's selected state follows focus, to highlight its frame.
                    llOut.setSelected(hasFocus);
                }
                if (ivDel != null) {
                    // Mirrors afterTextChanged on focus changes: gaining focus with text shows the
                    // clear button, and losing focus hides it.
                    boolean show = hasFocus && et.getText().toString().trim().length() > 0;
                    ivDel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // The drop-down is wired only when a popup exists and at least one saved user is present.
        // Otherwise ivMore keeps any click listener it already had.
        if (ivMore != null && popView != null && users != null && users.size() > 0) {
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popView.isShowing()) {
                        popView.dismiss();
                    } else {
                        // The width is read at click time, so the popup matches the row's laid-out
                        // width and opens anchored under ll.
                        popView.setWidth(ll.getWidth());
                        popView.showAsDropDown(ll);
                    }
                }
            });
        }
    }
}
