/*
 * Fixed integer codes, 1 through 4, that distinguish the four kinds of push content.
 */
package com.sylerel.push;

public class PushType {
	public static final int PUSHTYPE_SHOW_H5_GAME 		= 1;	//显示H5游戏内容
	public static final int PUSHTYPE_SHOW_AD_H5 		= 2;	//显示H5广告内容
	public static final int PUSHTYPE_DOWNLOAD_GAME 		= 3;	//显示下载游戏的推送内容
	public static final int PUSHTYPE_OPEN_MYSELF 		= 4;	//显示打开本应用的推送内容
}
