/*
 * Fetches payment parameters from a URL and either launches an external pay SDK or falls back to
 * an order-status check. The constructor shows a progress dialog, then SimpleAsyncTask runs the
 * GET on a worker thread. The JSON result is handed back to the main looper, where data.appno and
 * data.param are read. If either is empty, or the SDK call throws, the native pay dialog is
 * dismissed, sTipsPayNow is set to 1 and checkOrderId.checkState runs. Otherwise the SDK pays, and
 * its result triggers checkStateForYouyu.
 */
package cc.sylerel.framework.payplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.sylerel.framework.dialog.NativePayDialoger;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.bellanix.pay.Ext;
import com.bellanix.pay.JoyPay;
import com.bellanix.pay.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class YouYuPay{
    public YouYuPay(String url){
        // Captured once and used for both the progress dialog and the pay call.
        final Activity activity = AkSDK.getInstance().getActivity();
        new SimpleAsyncTask(url, new SimpleAsyncTask.OnFinishListener() {
            @Override
            public void start() {
                // Runs synchronously on the thread that constructs YouYuPay, before the worker
                // thread starts.
                AppProgressDialog.showSecDialog(activity);
            }
            @Override
            public void onFinish(final JSONObject jsonObj) {
                // onFinish arrives on the worker thread, so dialog and SDK calls are posted to the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppProgressDialog.closeSecDialog();
                        AKLogUtil.e("YouYuPay",jsonObj.toString());
                        // Both default to empty, so missing keys or a parse error lead into the
                        // fallback branch below.
                        String appno = "";
                        String param = "";
                        try {
                            // For the empty object delivered on request failure, this throws and
                            // is caught, leaving both values empty.
                            JSONObject jsonObject = jsonObj.getJSONObject("data");
                            if(jsonObject.has("appno"))
                                appno = jsonObject.getString("appno");
                            if (jsonObject.has("param"))
                                param = jsonObject.getString("param");
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(appno) || TextUtils.isEmpty(param)) {
                            NativePayDialoger.getInstance().dismiss();
                            ImplPublicPayPlugin.sTipsPayNow=1;
                            checkOrderId.checkState();
                        }else{
                            try {
                                // If the SDK classes are absent at runtime, this throws and the
                                // catch applies the same fallback as empty parameters.
                                Class.forName("com.bellanix.pay.Ext");
                                Class.forName("com.bellanix.pay.JoyPay");
                                // The SDK is initialised with appno before the pay call that uses
                                // it.
                                Ext.getInstance(x.app()).init(appno);
                                JoyPay.pay(activity, appno, param, new ResultListener() {
                                    @Override
                                    public void result(int i, String s) {
                                        // The result code and message are only logged; the order
                                        // state is rechecked whatever the outcome.
                                        AKLogUtil.d("YouYuPay",i+"   " + s);
                                        NativePayDialoger.getInstance().checkStateForYouyu();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                NativePayDialoger.getInstance().dismiss();
                                ImplPublicPayPlugin.sTipsPayNow=1;
                                checkOrderId.checkState();
                            }
                        }
                    }
                });

            }
        });

    }

    private  static class SimpleAsyncTask {
        private OnFinishListener mListener;

        /**
         * start is invoked immediately on the caller's thread; the request itself runs on a new
         * thread.
         */
        public SimpleAsyncTask(final String url, OnFinishListener listener){
            mListener = listener;
            mListener.start();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");
                        // Connection setup is limited to 5000 ms.
                        conn.setConnectTimeout(5000);
                        int code = conn.getResponseCode();
                        // Only an HTTP 200 response is read, parsed and passed to onFinish.
                        if (code == HttpURLConnection.HTTP_OK) {
                            StringWriter sw = new StringWriter();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            InputStream is = conn.getInputStream();
                            // The body is read in 1 MiB chunks into baos, then decoded as UTF-8.
                            byte[] buf = new byte[1024 * 1024];
                            int len = 0;
                            while ((len = is.read(buf)) != -1) {
                                baos.write(buf, 0, len);
                                baos.flush();
                            }
                            sw.write(baos.toString("utf-8"));
                            sw.flush();
                            baos.close();
                            if (mListener != null) {
                                // A malformed body throws a JSONException here, which the catch
                                // turns into an empty object.
                                JSONObject json = new JSONObject(sw.toString());
                                mListener.onFinish(json);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            // Any exception while connecting, reading or parsing is reported as an
                            // empty JSONObject, which the consumer treats as missing fields.
                            JSONObject json = new JSONObject();
                            mListener.onFinish(json);
                        }
                    }
                }
            }.start();
        }


        /**
         * start runs before the request; onFinish runs on the worker thread with the parsed
         * response or an empty object.
         */
        public interface OnFinishListener {
            public void start();
            public void onFinish(JSONObject jsonObj);
        }
    }
}
