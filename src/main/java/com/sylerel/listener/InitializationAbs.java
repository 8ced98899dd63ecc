/*
 * Base class for listeners of SDK initialization. onCreateAbs registers a receiver for the
 * dkmsdk.action.initialization broadcast, and each such broadcast calls the subclass's
 * onInitConnectorSuccess. onDestroyAbs unregisters it, so the two calls should be paired on the
 * same instance.
 */
package com.sylerel.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InitializationAbs {
	private Context mContext = null;
	public InitializationAbs(Context context) {
		mContext = context;
	}
	
	/**
	 * 当SDK连接成功时调用
	 */
	public abstract void onInitConnectorSuccess();
	
	/**
	 * 当SDK连接失败时调用
	 */
	public abstract void onInitConnectorFailure();
	
	/** SDK 初始化广播接收器*/
	public BroadcastReceiver mInitListener = null;
	
	/**
	 * 创建初始化监听器
	 */
	protected void registerInitListener()
	{
		// The null check stops repeated onCreateAbs calls from registering a second receiver.
		if (mInitListener == null) {
			mInitListener = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					if ("dkmsdk.action.initialization".equals(action)) {
						InitializationAbs.this.onInitConnectorSuccess();
					}
				}
			};
			mContext.registerReceiver(mInitListener, new IntentFilter("dkmsdk.action.initialization"));
		}
	}
	
	public void onCreateAbs() {
		registerInitListener();
	}
	
	public void onDestroyAbs() {
		unregisterInitListener();
	}
	
	/**
	 * 反注册初始化监听器
	 */
	protected void unregisterInitListener()
	{
		if (mInitListener != null) {
			mContext.unregisterReceiver(mInitListener);
			// Clearing the field lets a later call register again. It also stops a second
			// unregister from reaching unregisterReceiver, which throws for an unregistered
			// receiver.
			mInitListener = null;
		}
	}
}
