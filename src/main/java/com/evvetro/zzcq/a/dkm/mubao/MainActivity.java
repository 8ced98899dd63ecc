/*
 * Sample game screen that maps buttons to AkSDK calls. onCreate finds each button in BUTTONS by
 * resource name, tags the button with that name and sends all clicks to onClick, which dispatches
 * on the tag. Lifecycle callbacks, new intents, activity results and the back key are all
 * forwarded to the AkSDK singleton. Role calls reuse one fixed role whose level comes from mLevel.
 */
package com.evvetro.zzcq.a.dkm.mubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

/**
 * 接入示例：游戏的一方，按钮调用 AkSDK，显示结果回调
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AkDemo";
	/**
	 * Each entry is both a view id name in sylerel_demo_main and the tag that onClick compares
	 * against. Every name must exist in that layout, because the view found for it is used
	 * directly.
	 */
	private static final String[] BUTTONS = {"intiBtn", "login", "logout", "pay", "createRole", "enterGame",
			"levelUpdate", "ShowFloat", "CloseFloat"};
	/**
	 * Role level sent with createRole, enterGame and roleUpLevel. It starts at 1 and only grows.
	 */
	private int mLevel = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(this, "sylerel_demo_main"));
		for (String name : BUTTONS) {
			View button = findViewById(ResourcesUtil.getViewID(this, name));
			button.setTag(name);
			button.setOnClickListener(this);
		}
		// Forwarded after the buttons are wired, and passes the saved state through unchanged.
		AkSDK.getInstance().onCreate(savedInstanceState);
	}

	private AkRoleParam role() {
		AkRoleParam role = new AkRoleParam();
		role.setRoleId("10001");
		role.setRoleName("测试角色");
		role.setRoleLevel(mLevel);
		role.setServerId("1");
		role.setServerName("一区");
		return role;
	}

	@Override
	public void onClick(View v) {
		String name = (String) v.getTag();
		if ("intiBtn".equals(name)) {
			// The init result arrives here; it is logged and its code is shown in a toast.
			AkSDK.getInstance().init(this, new AkSDK.ResultCallback() {
				@Override
				public void onResult(int code, JSONObject data) {
					Log.i(TAG, "onResult " + code + " " + data);
					Toast.makeText(MainActivity.this, "onResult " + code, Toast.LENGTH_SHORT).show();
				}
			});
		} else if ("login".equals(name)) {
			AkSDK.getInstance().login();
		} else if ("logout".equals(name)) {
			AkSDK.getInstance().logout();
		} else if ("pay".equals(name)) {
			AkPayParam param = new AkPayParam();
			// A millisecond timestamp suffix keeps order IDs distinct between taps.
			param.setOrderID("demo" + System.currentTimeMillis());
			param.setPrice(6);
			param.setProductId("1");
			param.setProductName("60元宝");
			param.setProductDesc("60元宝");
			param.setRoleId("10001");
			param.setRoleName("测试角色");
			param.setServerId("1");
			param.setServerName("一区");
			AkSDK.getInstance().pay(param);
		} else if ("createRole".equals(name)) {
			AkSDK.getInstance().createRole(role());
		} else if ("enterGame".equals(name)) {
			AkSDK.getInstance().enterGame(role());
		} else if ("levelUpdate".equals(name)) {
			// The level is raised before the role is built, so the first level-up reports level 2.
			mLevel++;
			AkSDK.getInstance().roleUpLevel(role());
		} else if ("ShowFloat".equals(name)) {
			AkSDK.getInstance().showFloat();
		} else if ("CloseFloat".equals(name)) {
			AkSDK.getInstance().closeFloat();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AkSDK.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AkSDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AkSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AkSDK.getInstance().onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AkSDK.getInstance().onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AkSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AkSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AkSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The SDK gets the back key first. Only when it returns false does the game call exit and
		// then let the activity finish normally.
		if (!AkSDK.getInstance().onBackPressed()) {
			AkSDK.getInstance().exit();
			super.onBackPressed();
		}
	}
}
