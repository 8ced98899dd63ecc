/*
 * Keeps the accounts that have logged in as a JSON array in a file under the app's files
 * directory, newest first. Each change reads the whole file, edits the list and rewrites it. The
 * class lock on the public read and change methods keeps two updates from interleaving.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cc.sylerel.framework.utils.x;

/**
 * 登录过的账号，保存在应用目录的文件里，最近登录的在前
 */
public class AppUtil {
	private static final String USER_FILE = "dkm_users.json";

	private static File userFile(Context context) {
		return new File(context.getFilesDir(), USER_FILE);
	}

	public static synchronized ArrayList<UserData> getAllUserData(Context context) {
		ArrayList<UserData> users = new ArrayList<UserData>();
		File file = userFile(context);
		if (!file.exists()) {
			return users;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from file.length and filled in a loop, because one read may
			// return fewer bytes; off counts what actually arrived, and only that part is decoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) off += n;
			in.close();
			JSONArray array = new JSONArray(new String(data, 0, off, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				users.add(UserData.fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			// A missing, unreadable or malformed file yields the accounts parsed before the error,
			// possibly an empty list, rather than throwing.
			AKLogUtil.e("AppUtil", "read users:" + e);
		}
		return users;
	}

	private static void write(Context context, ArrayList<UserData> users) {
		try {
			JSONArray array = new JSONArray();
			for (UserData u : users) {
				array.put(u.toJson());
			}
			FileOutputStream out = new FileOutputStream(userFile(context));
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			AKLogUtil.e("AppUtil", "write users:" + e);
		}
	}

	/** 最近登录的账号 */
	public static UserData getUserData() {
		ArrayList<UserData> users = getAllUserData(x.app());
		// Index 0 is the latest login because saveDatatoFile inserts at the front; returns null
		// when no account is stored.
		return users.isEmpty() ? null : users.get(0);
	}

	/** 保存账号，同一 uid 只留最新的一条，放在最前 */
	public static synchronized void saveDatatoFile(UserData userData) {
		ArrayList<UserData> users = getAllUserData(x.app());
		// Walking backwards lets remove(i) drop every entry with this uid without skipping the
		// element that shifts into place.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUid().equals(userData.getUid())) users.remove(i);
		}
		// For example, saving A into [B, A, C] first gives [B, C], then [A, B, C].
		users.add(0, userData);
		write(x.app(), users);
	}

	public static synchronized void deleteDataFile(UserData userData) {
		ArrayList<UserData> users = getAllUserData(x.app());
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUid().equals(userData.getUid())) users.remove(i);
		}
		write(x.app(), users);
	}
}
