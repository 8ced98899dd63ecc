/*
 * Static helpers for files on external storage, one private preferences store, a permission check
 * and an installed-package lookup. readFile joins a text file's lines and feeds readLastInfoToFile
 * and saveFile, which both treat a file as a JSON array of strings: saveFile reads the array,
 * appends one entry and rewrites the whole file, and readLastInfoToFile returns its last entry.
 * writeFile calls makeDirs, which uses getFolderName, so the parent folders exist before writing.
 * saveXbtFile and readXbtFile write and read one JSON object with uid, token and userType under an
 * xbt.config folder.
 */
package com.bellanix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools{
	/**
	 * getSPString and putSPString both use this one preferences file, so their keys share a single
	 * namespace.
	 */
	private static final String PREFERENCE_NAME = "joyPaysps";

	public static void close(Closeable closable)
	{
		try
		{
			if (null != closable)
				closable.close();
		}
		catch (IOException e)
		{
			// A failing close is rethrown unchecked, so it can escape from writeFile's finally
			// block.
			throw new RuntimeException("IOException occurred. ", e);
		}
	}

	/**
	 * Returns the text before the last separator, so "/a/b/c.txt" gives "/a/b" and "c.txt" gives
	 * ""; null or empty input comes back unchanged.
	 */
	public static String getFolderName(String filePath)
	{
		if (TextUtils.isEmpty(filePath))
		{
			return filePath;
		}

		int filePosi = filePath.lastIndexOf(File.separator);
		return (filePosi == -1) ? "" : filePath.substring(0, filePosi);
	}

	public static String getSPString(Context context, String tag, String strDefault)
	{
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(tag, strDefault);
	}

	public static boolean hasExternalStoragePermission(Context context, String permission)
	{
		int perm = context.checkCallingOrSelfPermission(permission);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isInstallZFB(Context context, String packageName)
	{
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> pinfo = pManager.getInstalledPackages(0);
		List<String> packageNamelist = new ArrayList<String>();
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				packageNamelist.add(pn);
			}
		}
		// Only an exact package-name match counts.
		return packageNamelist.contains(packageName);
	}

	public static boolean makeDirs(String strFilePath)
	{
		String folderName = getFolderName(strFilePath);

		// A path with no separator yields "" here, so nothing is created and false is returned.
		if (TextUtils.isEmpty(folderName))
		{
			return false;
		}

		File folder = new File(folderName);
		// If the path exists as a plain file, mkdirs fails and false is returned.
		return (folder.exists() && folder.isDirectory()) ? true : folder.mkdirs();
	}

	public static boolean putSPString(Context context, String tag, String strSet)
	{
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(tag, strSet);
		// commit writes synchronously and reports whether the write succeeded.
		return edit.commit();
	}
	public static String readFile(String filePath)
	{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuilder sb = null;

		try
		{
			File file = new File(filePath);
			if (file.exists())
			{
				sb = new StringBuilder();
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
				String strData;

				// readLine drops line ends, so a file holding "a\nb" reads as "ab".
				while ((strData = br.readLine()) != null)
				{
					sb.append(strData);
				}
				return sb.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached when the file is missing or any read fails; an existing empty file gives ""
		// instead.
		return null;
	}

	public static String readLastInfoToFile(String path) {
		String info = readFile(path);
		if (info == null || "".equals(info))
			return null;
		JSONArray arr;
		try {
			arr = new JSONArray(info);
			if (arr.length() > 0) {
				// For ["x","y"] this returns "y"; an empty array or text that is not a JSON array
				// gives null.
				return arr.optString(arr.length() - 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readXbtFile() throws IOException {
		StringBuilder sb = new StringBuilder();
		File file = new File(Environment.getExternalStorageDirectory(), "/xbt.config/xbt.config.dat");
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String strData;
			while ((strData = br.readLine()) != null) {
				sb.append(strData);
			}
		}
		// A missing file gives "" here, unlike readFile's null, and read errors propagate to the
		// caller.
		return sb.toString();
	}


	public static boolean writeFile(String strFilePath, String strMsg, boolean isAppend)
	{
		if (!TextUtils.isEmpty(strMsg))
		{
			FileWriter fw = null;

			try
			{
				// The result is ignored; if the folder can't be made, FileWriter fails and the
				// error is rethrown unchecked.
				Tools.makeDirs(strFilePath);
				fw = new FileWriter(strFilePath, isAppend);
				fw.write(strMsg);
				return true;
			}
			catch (IOException e)
			{
				throw new RuntimeException("IOException occurred. ", e);
			}
			finally
			{
				close(fw);
			}
		}
		else
		{
			return false;
		}

	}

	/**
	 * 保存记录到本地
	 * @param packName
	 * @param data
	 */
	public static void saveFile(String packName, String data) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), packName+".config");
			if (!file.exists())
				file.mkdir();
			file = new File(file.getAbsolutePath(), packName+".dat.config");
			if (!file.exists())
				file.createNewFile();
			// Existing entries are read first so the new one is added to them rather than
			// replacing them.
			String fileData = readFile(file.getAbsolutePath());
			JSONArray arr;
			if (fileData != null && !"".equals(fileData)) {
				// 存在数据
				arr = new JSONArray(fileData);
				arr.put(data);
			} else {
				// 不存在数据
				arr = new JSONArray();
				arr.put(data);
			}
			// Opening without append truncates the file, so the full array is rewritten on each
			// call.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(arr.toString().getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveXbtFile(String uid, String token, String userType) throws IOException, JSONException {
		File file = new File(Environment.getExternalStorageDirectory(), "/xbt.config");
		if (!file.exists())
			file.mkdir();
		file = new File(file.getAbsolutePath(), "xbt.config.dat");
		if (!file.exists())
			file.createNewFile();
		// Each call overwrites the file with this single object.
		JSONObject json = new JSONObject().put("uid", uid).put("token", token).put("userType", userType);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(json.toString().getBytes());
		fos.flush();
		fos.close();
	}

}
