/*
 * Base class for the channel user plugin. It has hooks for application setup, channel SDK init,
 * login and logout, update-check and role milestones, activity lifecycle forwarding, a floating
 * window and a customer-service entry. Every method is an empty default, so a subclass overrides
 * only what its channel needs.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 用户插件：登录、注销、角色上报与生命周期，由 AkSDK 按配置的类名创建
 */
public abstract class IUserPlugin {
	public void attachBaseContext(Context context) {}
	public void applicationOnCreate(Context context) {}
	public void initChannelSDK() {}
	public void login() {}
	public void logout() {}
	public void CheckUpdateStart() {}
	public void CheckUpdateFinish() {}
	public void ClickEnterGameButton() {}
	public void createRole() {}
	public void enterGame() {}
	public void roleUpLevel() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onCreate(Bundle savedInstanceState) {}
	public void onStart() {}
	public void onPause() {}
	public void onResume() {}
	public void onNewIntent(Intent intent) {}
	public void onStop() {}
	public void onDestroy() {}
	public void onRestart() {}
	/**
	 * Defaults to false, so the plugin does not claim the back press unless an override returns
	 * true.
	 */
	public boolean onBackPressed() { return false; }
	public void onSaveInstanceState(Bundle outState) {}
	public void onConfigurationChanged(Configuration newConfig) {}
	public void showFloat() {}
	public void closeFloat() {}
	public void openCustomerserviceCenter() {}
}
