/*
 * Holds one payment's response data: the return code and message, trade type, target and return
 * URLs, download URL and tip, a started-payment flag and an optional user location. Location can
 * turn itself into a JSON object, and toString prints most fields as one line of text.
 */
package com.bellanix.pay;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 *   支付信息bean
 */
public class PayBean implements Serializable {
    public String param;
    public String tradeType;//支付类型
    public String goUrl;//跳转的url
    public int retCode;//返回码
    public String downUrl;//游娱宝的下载地址
    public String retMsg;//返回信息
    public String downtip;//下载游娱宝的弹窗提示
    public boolean isStartedPay = false;
    public String backUrl;//额度页面返回的地址
    public Location location;//用户位置，页面查询时返回

    /**
     * 用户位置
     */
    public static class Location implements Serializable {
        public double latitude;
        public double longitude;
        /**
         * Only set() turns this on, so writing latitude or longitude directly leaves the location
         * marked as not loaded.
         */
        private boolean loaded;

        public void set(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public JSONObject toJSONObject() throws JSONException {
            // For example, set(31.2, 121.5) gives {"latitude":31.2,"longitude":121.5}.
            return new JSONObject().put("latitude", latitude).put("longitude", longitude);
        }
    }
    public static String SDK_TRADE_TYPE = "SDK";
    public static String APP_TRADE_TYPE = "APP";

    @Override
    public String toString() {
        // backUrl and location are left out of this text.
        return "PayBean{" +
                "retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", downtip='" + downtip + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", goUrl='" + goUrl + '\'' +
                ", param='" + param + '\'' +

                ", isStartedPay=" + isStartedPay +
                '}';
    }

}
