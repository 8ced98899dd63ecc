/*
 * Serializable bundle of what a download notification needs.
 * AbsServiceImplement.sendNotifyBroadcast reads it to build the extras of its progress, completion
 * and pause broadcasts.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;

/**
 * 下载通知的信息
 */
public class NotificationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int progress;
	/**
	 * Id of the progress notification. It is sent as notifyId for progress and pause, and as preId
	 * with the completion broadcast.
	 */
	private int downloadId;
	/**
	 * Separate id used as notifyId only for the completion notification.
	 */
	private int compDownloadId;
	private int priority;
	private String title;
	private String packageName;
	/**
	 * The finished file, sent with the completion broadcast as installFile.
	 */
	private File downloadFile;

	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public int getDownloadId() { return downloadId; }
	public void setDownloadId(int downloadId) { this.downloadId = downloadId; }
	public int getCompDownloadId() { return compDownloadId; }
	public void setCompDownloadId(int compDownloadId) { this.compDownloadId = compDownloadId; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public File getDownloadFile() { return downloadFile; }
	public void setDownloadFile(File downloadFile) { this.downloadFile = downloadFile; }
}
