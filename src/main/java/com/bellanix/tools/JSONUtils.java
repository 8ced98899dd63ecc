/*
 * Reads one int or string field from org.json objects or JSON text, printing any failure and
 * returning a fallback instead of throwing.
 */
package com.bellanix.tools;

import org.json.JSONObject;

public class JSONUtils{

	public static int getIntOf(JSONObject jsObj, String name, int defValue){
		int value = defValue;
		try{
			value = jsObj.getInt(name);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}

	public static String getStringOf(String json, String name){
		// Returned unchanged when parsing fails or the key is absent.
		String value = "";
		try{
			JSONObject jsObj = new JSONObject(json);
			value = jsObj.getString(name);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}

	public static String getStringOf(JSONObject jsObj, String name){
		String value = "";
		try{
			value = jsObj.getString(name);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
}
