/*
 * Static helpers for the update flow: closing streams, running code on the main thread, hashing a
 * downloaded file with MD5, classifying the network, deriving an apk file name from a URL, storing
 * strings in the "updateConfig" preferences, and building the install intent. getInstallUri is
 * shared by installPackage and the download receiver, so both hand the installer the same kind of
 * URI. getFileSize makes its HTTP request on a new thread and delivers the result through a
 * main-thread Handler, so callbacks can touch UI. The class holds no instance state.
 */
package cc.sylerel.framework.updateplugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.widget.Toast;

import cc.sylerel.framework.updateplugin.network.NetworkCallback;
import cc.sylerel.framework.utils.x;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;

public class OtherUtils implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 网络已关闭 */
	public static final int NETWORK_CLOSE = 0;
	/** 网络处于wifi状态 */
	public static final int NETWORK_WIFI = 1;
	/** 网络处于数据流量状态 */
	public static final int NETWORK_DATA = 2;
	/** 网络处于其他状态 */
	public static final int NETWORK_OTHER = 3;
	
	/** 静默关闭输出流 */
	public static void closeStream(Closeable ...cs){
		// Null entries are skipped, and an IOException on one stream is printed without stopping
		// the rest.
		for (Closeable c : cs) {
			if(c != null){
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public static interface Callback{
		public void doSomething();
	}
	
	public static void runOnUIThreadDelay(long time, final Callback callback){
		// time is a delay in milliseconds; the callback runs on the main thread after it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.doSomething();
			}
		}, time);
	}
	
	/** 对文件内容进行md5加密 */
	public static String encrytionToMD5 (String path){
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.reset();
			FileInputStream fis = new FileInputStream(path);
			byte[] buf = new byte[1024*1024];
			int len = 0 ;
			// Reads in 1 MB chunks so large apk files are hashed without loading them whole.
			while((len = fis.read(buf)) != -1){
				md.update(buf, 0, len);
			}
			
			byte[] datas = md.digest();
			StringBuilder sb =new StringBuilder();
			for(int i = 0 ; i < datas.length ; i++){
				// Masks each byte to 0..255 and pads to two lowercase hex digits, e.g. byte -1
				// becomes ff and 10 becomes 0a, giving 32 characters for the 16-byte digest.
				int temp = ((int)datas[i+0])&0x000000ff;
				String hex = Integer.toHexString(temp);
				if(hex.length() < 2){
					sb.append("0");
				}
				sb.append(hex);
			}
			fis.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null means the file could not be read or hashed.
		return null;
	}  
	
	/** 
	 * 验证当前手机的网络连接状态
	 * 
	 */
	public static int getNetWorkState(){
		int networkType = NETWORK_CLOSE;
		ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nifs = cm.getActiveNetworkInfo();
		if(nifs != null){
			// Any active network leads here; Wi-Fi is tested first, so a device connected to both
			// reports NETWORK_WIFI.
			NetworkInfo type = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(type != null && type.isConnected()){
				networkType = NETWORK_WIFI;
			}else{
				type = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if(type != null && type.isConnected()){
					networkType = NETWORK_DATA;
				}else{
					networkType = NETWORK_OTHER;
				}
			}
		}
		return networkType;
	}
	
	/**获得apk名字*/
	public static String getApkName(String url){
		int index = url.lastIndexOf("/");
		String result = url.substring(index+1);
		try {
			String letters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			result = URLDecoder.decode(result,"utf-8");
			StringBuilder sb = new StringBuilder();
			for(char c : result.toCharArray()){
				// Keeps only ASCII letters and digits, so dots are dropped too: a URL ending in
				// "app-v2.apk" gives "appv2apk", which then becomes "appv2apk.apk".
				if(letters.contains(""+c)){
					sb.append(""+c);
				}
			}
			result = sb.toString();
			if(!result.endsWith(".apk")){
				result += ".apk";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/** 对应用程序进行md5校验 */
	public static boolean checkMD5(String apkMd5, File checkFile) {
		String md5 = OtherUtils.encrytionToMD5(checkFile.getAbsolutePath());
		// A null md5 from a failed read never equals the expected string, so an unreadable file
		// fails the check.
		return apkMd5.equals(md5);
	}

	public static void setSharePreContent(Context context, String key, String value) {
		SharedPreferences updateConfig = context.getSharedPreferences("updateConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = updateConfig.edit();
		edit.putString(key, value);
		// apply() writes to disk asynchronously, so the caller does not block.
		edit.apply();
	}

	public static String getSharePreValue(Context context, String key){
		String result = "";
		SharedPreferences updateConfig = context.getSharedPreferences("updateConfig", Context.MODE_PRIVATE);
		// Returns an empty string when the key was never stored.
		result = updateConfig.getString(key, "");
		return result;
	}

	/** 安装包的Uri：Android 7.0起不能把file://交给其他应用，改用FileProvider */
	public static Uri getInstallUri(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return FileProvider.getUriForFile(x.app(), x.app().getPackageName() + ".fileprovider", file);
		return Uri.fromFile(file);
	}

	/**
	 * 安装apk
	 * @param installFile
	 */
	public static void installPackage(File installFile){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");  
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(getInstallUri(installFile),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		x.app().startActivity(intent);
	}

	/**
	 * 在主线程中弹出toast提示
	 */
	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 打开浏览器下载安装包 */
	public static void openBrower(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		x.app().startActivity(intent);
	}

	/**
	 *  通过连接地址获取文件大小
	 * @param sUrl 地址
	 * @param callback 获取之后的回调
	 *                 文件大小回调后在主线程中执行，如果获取失败返回-1
	 */
	public static void getFileSize(final String sUrl, final NetworkCallback callback) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(sUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					int respCode = conn.getResponseCode();
					if(respCode == HttpURLConnection.HTTP_OK){
						// getContentLength returns -1 when the server sends no length, so -1 can
						// also arrive on a successful response.
						int len = conn.getContentLength();// 根据响应获取文件大小
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if(callback != null){
									callback.getFileSize(len);
								}
							}
						});
					}else{
						// Non-200 codes join the failure path below, which reports -1.
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if(callback != null){
								callback.getFileSize(-1);
							}
						}
					});
				}
			}

		}.start();
	}
}
