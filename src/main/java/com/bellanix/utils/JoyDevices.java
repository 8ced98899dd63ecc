/*
 * Reads the telephony device ID and returns an empty string in place of null or an exception.
 */
package com.bellanix.utils;

import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class JoyDevices {
	/** 设备号；没有读取权限或系统不再提供时为空 */
	public static String getDeviceId(TelephonyManager tm) {
		try {
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
