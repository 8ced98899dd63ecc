/*
 * Serializable data holder for one push message: text, an int type, H5 and download links,
 * download-button settings, how a link opens, and offline and push timing. It has only plain
 * getters and setters with no checks, so every field stays null or zero until set and takes any
 * value given.
 */
package com.sylerel.model;

import java.io.Serializable;

public class PushBean implements Serializable   {
	
	/**
	 * Fixed at 1L so Java serialization compares this value instead of one computed from the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	/**
	 * No range is enforced; an unset bean reports type 0.
	 */
	private int type;
	//H5游戏URL
	private String h5GameUrl;
	//H5公告URL
	private String h5NoticeUrl;
	//包名
	private String packageName;
	//游戏下载地址
	private String gameDownLoadUrl;
	//消息ID
	private long messageID;
	//游戏下载按钮文本
	private String gameDownLoadTitle;
	/**
	 * These three download settings are raw ints with no checks, each 0 until set.
	 */
	private int gameDownLoadType;
	private int gameDownLoadShow;
	private int gameDownLoadClick;
	//跳转方式
	private int isBrowser;
	//下线类型
	private int offlineType;
	//下线时间
	private long offlineTime;
	//每周几
	private int offlineWeek;
	//push消息时间
	private int pushTime;
	//push消息大小
	private int size;
	//push消息有效期结束时间
	private long offlineEndTime;

	public int getIsBrowser() {
		return isBrowser;
	}

	/**
	 * Kept as an int rather than a boolean, so callers may pass any number.
	 */
	public void setIsBrowser(int isBrowser) {
		this.isBrowser = isBrowser;
	}

	/**
	 * Not checked against offlineTime, so an end time earlier than the offline time is accepted.
	 */
	public  void setOfflineEndTime(long offlineEndTime)	{
		this.offlineEndTime =offlineEndTime;
	}
	
	/**
	 * The getter for this field sits further down, beside getGameDownLoadUrl.
	 */
	public  void setMessageID(long messageID){
		this.messageID =messageID;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getH5GameUrl() {
		return h5GameUrl;
	}

	public void setH5GameUrl(String h5GameUrl) {
		this.h5GameUrl = h5GameUrl;
	}

	public String getH5NoticeUrl() {
		return h5NoticeUrl;
	}

	public void setH5NoticeUrl(String h5NoticeUrl) {
		this.h5NoticeUrl = h5NoticeUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getGameDownLoadUrl() {
		return gameDownLoadUrl;
	}

	public void setGameDownLoadUrl(String gameDownLoadUrl) {
		this.gameDownLoadUrl = gameDownLoadUrl;
	}
	
	/**
	 * Returns 0 when setMessageID was never called.
	 */
	public  long getMessageID(){
		return messageID;
	}

	public int getGameDownLoadType() {
		return gameDownLoadType;
	}

	public void setGameDownLoadType(int gameDownLoadType) {
		this.gameDownLoadType = gameDownLoadType;
	}

	public int getGameDownLoadShow() {
		return gameDownLoadShow;
	}

	public void setGameDownLoadShow(int gameDownLoadShow) {
		this.gameDownLoadShow = gameDownLoadShow;
	}

	public int getGameDownLoadClick() {
		return gameDownLoadClick;
	}

	public void setGameDownLoadClick(int gameDownLoadClick) {
		this.gameDownLoadClick = gameDownLoadClick;
	}

	public int getPushTime() {
		return pushTime;
	}

	public void setPushTime(int pushTime) {
		this.pushTime = pushTime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public String getGameDownLoadTitle() {
		return gameDownLoadTitle;
	}

	public void setGameDownLoadTitle(String gameDownLoadTitle) {
		this.gameDownLoadTitle = gameDownLoadTitle;
	}

	public int getOfflineType() {
		return offlineType;
	}

	public void setOfflineType(int offlineType) {
		this.offlineType = offlineType;
	}

	public int getOfflineWeek() {
		return offlineWeek;
	}

	public void setOfflineWeek(int offlineWeek) {
		this.offlineWeek = offlineWeek;
	}

	public long getOfflineTime() {
		return offlineTime;
	}

	/**
	 * Stored as a long exactly as passed; no unit or time zone conversion happens here.
	 */
	public void setOfflineTime(long offlineTime) {
		this.offlineTime = offlineTime;
	}

	/**
	 * Returns 0 for a bean whose end time was never set.
	 */
	public  long getOfflineEndTime(){
		return offlineEndTime;
	}
}
