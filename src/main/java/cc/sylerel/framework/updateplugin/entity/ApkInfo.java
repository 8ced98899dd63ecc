/*
 * Serializable holder for update package data, so it can travel as an Intent extra from
 * UpdateModule to MyActivity. UpdateModule fills it from the init data.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;

/**
 * 更新包信息（来自 SDK 初始化数据的 update）
 * updateType：0/3 不更新，1 可选更新，2 强制更新；type：1 取消时提示，2 用浏览器下载
 */
public class ApkInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int updateType;
	private int type;
	/**
	 * String fields start empty rather than null, so getters for fields whose setter was never
	 * called return an empty string.
	 */
	private String url = "";
	private String md5 = "";
	private String version = "";
	private String content = "";
	private int apkSize;

	public int getUpdateType() { return updateType; }
	public void setUpdateType(int updateType) { this.updateType = updateType; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getMd5() { return md5; }
	public void setMd5(String md5) { this.md5 = md5; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getApkSize() { return apkSize; }
	public void setApkSize(int apkSize) { this.apkSize = apkSize; }
}
