/*
 * Downloads a file over HTTP GET into a RandomAccessFile, resuming from a byte offset kept as text
 * in a temp file, and reports results to a NetworkCallback by posting to a Handler on the
 * configured Looper. Set the temp file, looper, listener and sendTime before calling downloadFile,
 * which blocks until done. Another thread can call setState(STATE_PAUSE) to stop the read loop.
 * Progress is polled from proInt on the looper thread while flag stays true.
 */
package cc.sylerel.framework.updateplugin.network;

import static cc.sylerel.framework.updateplugin.inter.StringConstant.TAG;

import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkManager {
	public static final int STATE_PAUSE = 0x01;// 暂停
	public static final int STATE_COMPLETE = 0x02;// 完成
	public static final int STATE_START = 0x00;// 开始
	public static final int STATE_DOWNLOAD = 0x03;// 下载中
	public static final int STATE_FAIL  = 0x04;//下载失败。
	public static final int STATE_ERROR = 0x05;//服务器返回错误码或地址无效
	public static final int STATE_UNKNOW_APK_SIZE= 0x06;//获取文件长度未知。
	/**
	 * Holds one of the STATE_ values; volatile so a pause set from another thread is seen by the
	 * read loop in downloadFile.
	 */
	private volatile int mPause;
	private File mSaveFilePath;
	private File mTempFile;
	private String mFileUrl;
	private int sendTime;
	private NetworkCallback listener;
	/**
	 * True until the download completes, pauses or errors; the progress runnable stops reposting
	 * once this is false.
	 */
	private volatile boolean flag = true;
	private int mStart;
	private int mEnd;
	private long mApkSize;//文件的总长度。
	/**
	 * Index 0 is the total size and index 1 the bytes written so far, written by the download
	 * thread and read by the progress runnable.
	 */
	private int []proInt = new int [2];
	private int lastPos;
	private Looper mLooper;//回调所在的looper;
	/**
	 * Only when true does downloadFile start progress polling or report an unknown size.
	 */
	private boolean updateMark = false;//是更新的标志_更新apk时会提示
	public void setUpdateMark(boolean updateMark) {
		this.updateMark = updateMark;
	}

	public NetworkManager(String mFileUrl, File mSaveFilePath) {
		this(mFileUrl,mSaveFilePath,0l);
	}
	/**
	 * An mApkSize of 0 or less means the size is unknown and is taken from the response instead.
	 */
	public NetworkManager(String mFileUrl, File mSaveFilePath,long mApkSize) {
		this.mFileUrl = mFileUrl;
		this.mSaveFilePath = mSaveFilePath;
		this.mApkSize = mApkSize;
		mPause = STATE_START;
		
	}

	public void setTempFile(File mTempFile) {
		this.mTempFile = mTempFile;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}
	public void setLooper(Looper looper){
		mLooper  =looper;
	}
	public void  downloadFile() {
		RandomAccessFile saveFile = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mFileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			// mEnd is the last byte index, e.g. a size of 1000 gives 999 and the range
			// bytes=0-999; an unknown size gives 0 and an open-ended range.
			mEnd = (mApkSize<=0l?0:(int) (mApkSize-1));
			mStart = 0;
			if (mTempFile.exists() && mTempFile.length() > 0) {
				FileInputStream in = new FileInputStream(mTempFile);
				BufferedReader bufr = new BufferedReader(
						new InputStreamReader(in));
				String line = bufr.readLine();
				int start = Integer.parseInt(line);
				// The stored offset is kept only if positive and, when the size is known, below
				// mEnd; e.g. with size 1000, 500 is kept but 999 resets to 0.
				start = (mApkSize>0)?((start >0 && start<mEnd)?start:0):(start>0?start:0);
				
				mStart = start;
				bufr.close();
			}
			AKLogUtil.e(TAG,"NetworkManager: mStart:"
							+ mStart
							+ " mEnd:" + mEnd);
			if (mEnd > 0)
				conn.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);
			else
				conn.setRequestProperty("Range", "bytes=" + mStart + "-");
			int resCode = conn.getResponseCode();
			// A 200 reply means the range was ignored and the whole body follows, so writing
			// restarts at 0.
			if (resCode == HttpURLConnection.HTTP_OK)
				mStart = 0;//服务器不支持断点续传，从头下载
			if (resCode == HttpURLConnection.HTTP_PARTIAL || resCode == HttpURLConnection.HTTP_OK) {
				int length = conn.getContentLength();//206时只是剩余部分的长度
				// For 206 the content length covers only the rest, e.g. resuming at 400 with 600
				// left gives 1000; an unknown length (-1) leaves the size negative.
				mApkSize  = (mApkSize>0?mApkSize:(length>0?mStart+length:length));
				if (updateMark){
					if (mApkSize>0)
						notifyDownloading();//获取文件长度成功之后，及开始通知下载进度。
					else{
						AKLogUtil.e(TAG, "获取文件长度失败。不在通知显示 ;");
						if (listener!=null)
							notifyListener(STATE_UNKNOW_APK_SIZE);
					}
				}
				AKLogUtil.e(TAG,"NetworkManager: 请求部分资源成功。开始下载");
				saveFile = new RandomAccessFile(mSaveFilePath, "rwd");
				if (mApkSize>0)
					saveFile.setLength(mApkSize);//设置apk文件的大小。
				saveFile.seek(mStart);// 将写入位置设置在上次记录下来的位置上，以便继续下载。
				byte[] buffer = new byte[1024 * 1024];
				InputStream is = conn.getInputStream();
				int leng = 0;
				int len = mStart;
				while ((leng = is.read(buffer)) != -1) {
					saveFile.write(buffer, 0, leng);
					len += leng;
					lastPos = len;
					// The offset is rewritten after every chunk so a later call can resume from
					// it.
					RandomAccessFile raf = new RandomAccessFile(mTempFile,
							"rwd");
					raf.write((lastPos + "").getBytes());
					raf.close();
					proInt[0] = (int) mApkSize;
					proInt[1] = lastPos;
					// Pause is checked only after a chunk is written, so up to one more 1 MiB
					// buffer may land after setState.
					if (mPause == STATE_PAUSE) {
						flag = false;
						notifyListener(STATE_PAUSE);
						AKLogUtil.e(TAG,"NetworkManager: 下载暂停");
						break;
					}
				}
				// Any exit from the loop without a pause, including end of stream, counts as
				// complete.
				if (mPause != STATE_PAUSE) {
					flag = false;
					mPause = STATE_COMPLETE;
					notifyListener(STATE_COMPLETE, mSaveFilePath);
					AKLogUtil.e(TAG,"NetworkManager: 下载完成");
				}
				conn.disconnect();
			} else {
				AKLogUtil.e(TAG, "NetworkManager: 下载出错："+"resCode ="+resCode);
				if (listener != null) {
					flag = false;
					mPause = STATE_ERROR;// 设置为错误的状态，方便外部判断.
					notifyListener(STATE_ERROR);
				}
			}
		}catch (UnknownHostException e) {
			// Host and URL problems map to STATE_ERROR; other exceptions below map to STATE_FAIL.
			// The temp-file offset is left in place, so calling again resumes.
			e.printStackTrace();
			if (listener != null) {
				flag = false;
				mPause = STATE_ERROR;
				notifyListener(STATE_ERROR,e);
			}
			AKLogUtil.e(TAG, "NetworkManager: 下载出错。未知host");
		} catch (MalformedURLException me){
			me.printStackTrace();
			if (listener != null) {
				flag = false;
				mPause = STATE_ERROR;
				notifyListener(STATE_ERROR, me);
			}
			AKLogUtil.e(TAG, "NetworkManager: 下载出错。未知url");
		}catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				flag = false;
				mPause = STATE_FAIL;
				notifyListener(STATE_FAIL, e);
				//已经下载的长度不会丢失
				AKLogUtil.e(TAG, "NetworkManager: 下载出错。稍后会自动重连的.淡定");
			}
		} finally {
			if (saveFile != null)
				OtherUtils.closeStream(saveFile);
		}
	}
	public int getState() {
		return mPause;
	}
	public void setState(int state) {
		mPause = state;
		
	}
	public void setOnDownloadListener(NetworkCallback listener) {
		this.listener = listener;
	}
	public boolean getFlag() {
		return flag;
	}

	/**
	 * 在下载的过程中。不断的请求下载进度。
	 */
	private void notifyDownloading(){
		// The first tick comes after sendTime ms, and each tick reposts itself, so polling stops
		// on the first tick after flag turns false.
		final Handler handler = new Handler(mLooper);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (flag && listener != null) {// 下载结束、暂停或出错后就不用请求下载进度了
					listener.onDownloadListener(proInt[0], proInt[1]);
					handler.postDelayed(this, sendTime);
				}
			}
		}, sendTime);
	}
	/**
	 * 
	 * @param mark 给出是哪些状态。
	 * @param obj 下载完成时为File，下载失败（onFail）时为Throwable；
	 */
	private void notifyListener(final int mark,final Object...obj){
		// The callback runs on the mLooper thread; obj[0] must be a File for STATE_COMPLETE and a
		// Throwable for STATE_FAIL, and is ignored for the other states.
		new Handler(mLooper).post(new Runnable() {
			@Override
			public void run() {
				switch (mark) {
				case STATE_PAUSE:
					listener.onPause();
					break;
				case STATE_COMPLETE:
					listener.onSuccess((File)obj[0]);
					break;
				case STATE_FAIL:
					listener.onFail((Throwable)obj[0]);
					break;
				case STATE_ERROR:
					listener.onError();
					break;
				case STATE_UNKNOW_APK_SIZE:
					listener.unKnowApkSizeListen();
					break;
				default:
					break;
				}
				
			}
		});
	}
}
