/*
 * Carries the settings and state of one APK download: source URL, size, save and resume files,
 * network choice, notification choice, retry count, and start and complete flags. Java
 * serialization can write it whole, and its identity is the download URL alone.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

public class ExportDownloadEntity implements Serializable {

	/**
	 * 只在wifi状态下载
	 */
	public static final int TYPE_WIFI = 1;
	/**
	 * 只在数据网络状态下载
	 */
	public static final int TYPE_DATA = 2;
	/**
	 * 在wifi和数据网络都下载
	 */
	public static final int TYPE_ALL = 3;

	/**
	 * Fixed version id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 下载地址
	 */
	private String apkUrl; 
	/**
	 * 安装包的大小
	 */
	private long fileSize;
	/**
	 * 文件的保存路径
	 */
	private File fileName; 
	/**
	 * 文件下载的默认路径
	 */
	private File SaveTargetFile; 
	/**
	 * 文件断点续传临时文件路径
	 */
	private File breakPointFile; 
	/**
	 * 是否显示下载通知栏
	 */
	private boolean isShowNotification;
	/**
	 * 下载选项
	 */
	private int downloadType;
	/**
	 * 下载重试次数
	 */
	private int downloadCount;
	/**
	 * 是否开始下载
	 */
	private boolean start;
	/**
	 * 通知栏实体
	 */
	NotificationEntity nitificationEntity;
	/**
	 * 是否下载完成
	 */
	private boolean isComplete;

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public NotificationEntity getNitificationEntity() {
		return nitificationEntity;
	}

	/**
	 * Stores the reference as given; this field is not transient, so the entity serializes only if
	 * this object is serializable too.
	 */
	public void setNitificationEntity(NotificationEntity nitificationEntity) {
		this.nitificationEntity = nitificationEntity;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public File getFileName() {
		return fileName;
	}

	public void setFileName(File fileName) {
		this.fileName = fileName;
	}

	public File getSaveTargetFile() {
		return SaveTargetFile;
	}

	public void setSaveTargetFile(File saveTargetFile) {
		SaveTargetFile = saveTargetFile;
	}

	public File getBreakPointFile() {
		return breakPointFile;
	}

	public void setBreakPointFile(File breakPointFile) {
		this.breakPointFile = breakPointFile;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public boolean isShowNotification() {
		return isShowNotification;
	}

	public void setShowNotification(boolean isShowNotification) {
		this.isShowNotification = isShowNotification;
	}

	public int getDownloadType() {
		return downloadType;
	}

	/**
	 * Stores the value unchecked; TYPE_WIFI, TYPE_DATA and TYPE_ALL (1, 2, 3) are the defined
	 * choices.
	 */
	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	@Override
	public String toString() {
		// Lists only the URL, notification flag, type and the three files; size, retry count and
		// the start and complete flags are left out.
		return "ExportDownloadEntity{" +
				"apkUrl='" + apkUrl + '\'' +
				", isShowNotification=" + isShowNotification +
				", downloadType=" + downloadType +
				", SaveTargetFile=" + SaveTargetFile +
				", breakPointFile=" + breakPointFile +
				", fileName=" + fileName +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests on apkUrl alone, so two entities with the same URL but different files or
		// types count as equal, for example in a HashSet.
		ExportDownloadEntity pme = (ExportDownloadEntity) o;
		return this.apkUrl.equals(pme.getApkUrl());
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean complete) {
		isComplete = complete;
	}

	@Override
	public int hashCode() {
		// Hashes the same apkUrl that equals compares, so equal entities land in the same hash
		// bucket.
		return this.apkUrl.hashCode();
	}

}
