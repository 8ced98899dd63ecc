/*
 * Exposes Java methods to the page in the payment WebView through @JavascriptInterface; the page
 * calls them on a WebView background thread, so every WebView call is posted with runOnUiThread.
 * All state lives in the shared PayActivity: its activity, payWebView, mPayBean, webHistoryPath
 * and clear flag. The methods fall into groups: launching or offering a download of the companion
 * app, loading URLs, storing data the page sends (a file, the clipboard, a user file or database
 * row, preferences), and handing repayment info to RePaymentService through a service start and a
 * broadcast.
 */
package com.bellanix.pay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.bellanix.db.DBOption;
import com.bellanix.tools.JSONUtils;
import com.bellanix.tools.JoyLog;
import com.bellanix.tools.JoyToast;
import com.bellanix.service.RePaymentService;
import com.bellanix.tools.Tools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js桥 js调用 本地的方法
 */
public class JsBrige {
    /**
     * Only state of the bridge; every exposed method reads or drives the activity through this
     * reference.
     */
    final PayActivity payActivity;

    public JsBrige(PayActivity p) {
        this.payActivity = p;
    }

    /**
     * h5触发此方法 打开游娱宝的额度页面
     *
     * @param url
     */
    @JavascriptInterface
    public void startYyb(String url) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which leads to
        // the download prompt built from mPayBean; the url argument is used only in the
        // generic-exception fallback below.
        PackageManager pm = payActivity.activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.lajiaolc.joy", 0);
            if (info != null) {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent
                        .setComponent(new ComponentName("com.lajiaolc.joy",
                                "com.lajiaolc.joy.home.activity.HomeActivity"));
                // Extra read by the launched activity to choose which tab to open.
                launchIntent.putExtra("WHERE_TO", "TAB_CREDIT");
                payActivity.startActivity(launchIntent);
            }
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Downloader.showDownloadTips(payActivity.activity, payActivity.mPayBean.downUrl, payActivity.mPayBean.downtip);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other launch failure, with the package present, falls back to the activity's own
            // credit-page flow using the page-supplied url.
            payActivity.startToAppCredit(url, "您已安装游娱宝，现在打开？");
        }
    }

    /**
     * 跳转到指定页面
     *
     * @param json
     */
    @JavascriptInterface
    public void exitYyb(final String json) {
        if (payActivity.activity != null) {
            // The "url" field is extracted inside the runnable; a null activity drops the request
            // silently.
            payActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payActivity.payWebView.loadUrl(JSONUtils.getStringOf(json, "url"));
                }
            });
        }
    }

    @JavascriptInterface
    public void faceRecognition(String json) {
        // Null or empty input is ignored; any other payload only shows a toast, with no
        // recognition performed.
        if (json != null && !"".equals(json)) {
            JoyToast.showToast(payActivity, "目前不支持人脸识别方式噢");
        }
    }

    @JavascriptInterface
    public boolean getcredit() {
        // No-argument variant that uses the download URL from mPayBean.
        return getcredit(this.payActivity.mPayBean.downUrl);
    }

    /**
     * 调起游娱宝的跳板地址
     *
     * @param apkUrl
     */
    @JavascriptInterface
    public boolean getcredit(String apkUrl) {
        // Returns true only when the download prompt is shown; an empty or non-".apk" URL, or an
        // installed app, yields false. Example: "x.apk" with the app installed calls
        // startToAppCredit and returns false.
        boolean ret = false;
        if (!TextUtils.isEmpty(apkUrl)
                && apkUrl.endsWith(".apk")) {
            if (JoyPay.isAppInstalled(payActivity.activity) == true) {
                //调起游娱宝的跳板地址
                payActivity.startToAppCredit(apkUrl, "使用游娱宝APP，畅享额度");
                ret = false;
            } else {
                String tip;
                // Uses the tip from mPayBean when present, otherwise the built-in default text.
                if (payActivity.mPayBean != null && !TextUtils.isEmpty(payActivity.mPayBean.downtip)) {
                    tip = payActivity.mPayBean.downtip;
                } else {
                    tip = "下载游娱玩后付(游娱宝)?";
                }
                //提示下载游娱宝
                Downloader.showDownloadTips(payActivity.activity, apkUrl, tip);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * h5触发此方法 唤起支付
     *
     * @param json
     */
    @JavascriptInterface
    public void jsPay(final String json) {
        // Tries the "intent" field first as a VIEW URI; if it is empty or startActivity throws
        // (for example, no app handles the scheme), startAppOk stays false and the "url" field is
        // loaded in the WebView instead.
        boolean startAppOk = false;
        final String intent = JSONUtils.getStringOf(json, "intent");
        if (!TextUtils.isEmpty(intent)) {
            try {
                Intent oquaIntent = new Intent();
                oquaIntent.setAction(Intent.ACTION_VIEW);
                oquaIntent.setData(Uri.parse(intent));
                this.payActivity.startActivity(oquaIntent);
                startAppOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!startAppOk) {
            final String url = JSONUtils.getStringOf(json, "url");
            payActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payActivity.payWebView.loadUrl(url);
                    // Records the fallback URL in the activity's own history list alongside the
                    // WebView load.
                    payActivity.webHistoryPath.add(url);
                }
            });
        }
    }

    /**
     * 清空历史记录并加载指定url
     */
    @JavascriptInterface
    public void loadUrlAndClearHistory(final String url) {
        JoyLog.e(url);
        this.payActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: history is cleared, the activity's clear flag is raised, then the
                // new page is loaded.
                payActivity.payWebView.clearHistory();
                payActivity.clear = true;
                payActivity.payWebView.loadUrl(url);
            }
        });
    }

    /**
     *   游戏玩后付 写key到外部存储
     */
    @JavascriptInterface
    public void writeLoginKey(String json) {
        // Fixed file name inside a folder at the external storage root; the page's JSON is written
        // as-is.
        String filaName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lajiaojoy" + File.separator + "91a178904153c01d32323fa4fa74ff6a";
        Tools.writeFile(filaName, json, false);
    }

    /**
     *  h5要求复制游戏兑换码
     */
    @JavascriptInterface
    public void copyCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws JSONException when "pk" or "code" is missing, so nothing is copied
            // and no toast is shown.
            String pk = jsonObject.getString("pk");
            String code = jsonObject.getString("code");
            ClipboardManager cm = (android.content.ClipboardManager) payActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(code);
            JoyToast.showToast(payActivity.activity.getApplicationContext(), "游戏兑换码已复制到粘贴板，可以到游戏中使用");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 已安装游娱宝则打开，否则提示下载
     *
     * @param json
     */
    @JavascriptInterface
    public void download(String json) {
        JoyLog.e(json);
        String tip = JSONUtils.getStringOf(json, "downtip");
        // Installed app: launch it through startYyb; otherwise show the download prompt with the
        // page-given url and tip.
        if (JoyPay.isAppInstalled(payActivity.activity)) {
            this.startYyb(JSONUtils.getStringOf(json, "url"));
        } else {
            Downloader.showDownloadTips(payActivity.activity, JSONUtils.getStringOf(json, "url"), tip);
        }
    }

    @JavascriptInterface
    public void saveXbtFile(String json) {
        // Missing uid, token or userType default to empty strings; malformed JSON is logged and
        // ignored.
        if (json != null && !"".equals(json)) {
            try {
                JSONObject userJsonObject = new JSONObject(json);
                String uid = userJsonObject.optString("uid", "");
                String token = userJsonObject.optString("token", "");
                String userType = userJsonObject.optString("userType", "");
                // Both external-storage read and write permissions are needed to save the whole
                // object as the "user" file; otherwise only the three fields go to the local
                // database.
                if (Tools.hasExternalStoragePermission(payActivity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        Tools.hasExternalStoragePermission(payActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Tools.saveFile("user", userJsonObject.toString());
                } else {
                    DBOption dbOption = new DBOption(payActivity);
                    dbOption.insertUserInfo(uid, token, userType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示h5返回的结果
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void showPayResult(final String json) {
        payActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the raw JSON text from the page unchanged as a toast.
                JoyToast.showToast(payActivity.activity.getApplicationContext(), json);
            }
        });
    }

    /**
     * 保存h5返回的还款信息
     *
     * @param json
     */
    @android.webkit.JavascriptInterface
    public void saveRepaymentInfo(String json) {
        if (json != null && !"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Both "ncTime" and "ncUrl" are required; a missing key throws before anything is
                // saved.
                String ncTime = jsonObject.getString("ncTime");
                Tools.putSPString(payActivity, "pay_ncTime", ncTime);
                String ncUrl = jsonObject.getString("ncUrl");
                Tools.putSPString(payActivity, "pay_ncUrl", ncUrl);
                // "0" marks this repayment as not yet notified, re-enabling the reminder check in
                // RePaymentService.
                Tools.putSPString(payActivity, "isPushPaymentInfo", "0");
                payActivity.startService(new Intent(payActivity, RePaymentService.class));
                Intent intent = new Intent("com.android.paytime.change.action");
                intent.putExtra("ncTime", ncTime);
                intent.putExtra("ncUrl", ncUrl);
                // The action string must match the filter RePaymentService registers; its receiver
                // stores the same values again and runs the reminder check at once.
                payActivity.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
