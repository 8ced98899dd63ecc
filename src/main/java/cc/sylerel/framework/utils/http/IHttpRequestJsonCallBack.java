package cc.sylerel.framework.utils.http;

import org.json.JSONObject;

public interface IHttpRequestJsonCallBack {
	void callBack(JSONObject jsObj);
}
