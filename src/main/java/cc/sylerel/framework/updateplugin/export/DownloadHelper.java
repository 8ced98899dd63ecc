/*
 * Keeps APK downloads resumable and deduplicated across app restarts. Each request becomes an
 * ExportDownloadEntity, is checked against the in-progress URL list, is serialized to a
 * data<N>.obj file in the private "dfs" directory, and is then handed to BackstageDownloader.
 * Progress markers live in the "downloadInfo" preferences, keyed by file name: the breakpoint temp
 * name, a completion flag under name+"b" and an MD5 under name+"MD5". The main-thread handler
 * records the MD5 and rewrites the serialized copy when a finished entity is posted to it.
 * prepare() rereads the serialized copies to resume unfinished tasks or re-notify finished ones.
 */
package cc.sylerel.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.framework.updateplugin.entity.ExportDownloadEntity;
import cc.sylerel.framework.updateplugin.entity.NotificationEntity;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载帮助类，为上级提供更方便使用的接口
 */
public abstract class DownloadHelper {
    static SharedPreferences sSp = null;
    static SharedPreferences.Editor sEditor = null;

    static {
        // Every marker read and write in this class goes through this one preferences file and its
        // single editor, and each write is followed by apply(), which persists asynchronously.
        sSp = x.app().getSharedPreferences("downloadInfo", Context.MODE_PRIVATE);
        sEditor = sSp.edit();
    }

    //用于主线程Handler
    final static Handler sMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an ExportDownloadEntity, or the cast throws on the main thread;
            // removing the URL first allows the same URL to be queued again.
            ExportDownloadEntity pme = (ExportDownloadEntity) msg.obj;
            urls.remove(pme.getApkUrl());
            //计算md5
            String md5 = OtherUtils.encrytionToMD5(pme.getSaveTargetFile().getAbsolutePath());
            //记录下md5
            sEditor.putString(pme.getFileName().getName() + "MD5", md5);
            sEditor.apply();
            // The entity itself is the map key, so the posted entity must match the one registered
            // in startDownload by equals/hashCode; a null file means serialization failed, and
            // then the on-disk copy is left unchanged.
            File file = sPmeFile.get(pme);
            if (file != null) {
                pme.setComplete(true);
                changeJavaBeanFileMarker(pme, file);
            }
        }
    };
    /**
     * Holds the URLs currently queued; startDownload refuses any URL already listed, while the
     * handler and the instant-install path remove entries.
     */
    public static List<String> urls = new ArrayList<String>();
    /**
     * Handed out and then incremented on every public startDownload call, so the first request
     * gets -2, the second -1 and the third 0.
     */
    static int sPriority = -2;
    public static List<String> sActionKeys = new ArrayList<String>();
    public static int sIndex = 0;

    static {
        //预先生成50个key
        for (int i = 0; i < 50; i++) {
            // Yields key0 through key49.
            sActionKeys.add("key" + i);
        }
    }

    /**
     * 开始下载文件
     *
     * @param apkUrl             Apk下载地址
     * @param isShowNotification 状态栏进度条是否可见
     * @param type               下载类型
     */
    public static void startDownload(String apkUrl, boolean isShowNotification, int type, long fileSize, String nitifyTitle, String packageName) {
        String fileName = OtherUtils.getApkName(apkUrl);
        File savePathFile = new File(Environment.getExternalStorageDirectory(),
                fileName);
        Log.e(DownloadHelper.class.getSimpleName(), "savePathFile: " + savePathFile.getAbsolutePath());
        // Install shortcut: it is taken only when the completion flag is set, the file is
        // non-empty and its current MD5 equals the stored one; any failed check falls through to a
        // fresh or resumed download.
        if (getCompleteMarker(fileName)) {
            if (savePathFile.exists() && savePathFile.length() > 0) {
                String savedMd5 = getMD5Marker(fileName);
                if (!"".equals(savedMd5)) {
                    String fileMd5 = OtherUtils.encrytionToMD5(savePathFile
                            .getAbsolutePath());
                    if (fileMd5.equals(savedMd5)) {
                        OtherUtils.installPackage(savePathFile);
                        AKLogUtil.e("AkSDK_Update", "JDownloadManager：安装:" + savePathFile.getAbsolutePath());
                        urls.remove(apkUrl);
                        return;//直接安装
                    }
                }
            }
        }

        // Reusing the stored temp name keeps the same breakpoint file across calls so a download
        // can resume; the completion flag is reset to false only when a new name is generated.
        String tempName = sSp.getString(fileName, "");
        if (TextUtils.isEmpty(tempName)) {
            /** 生成断点临时文件名 */
            tempName = System.currentTimeMillis() + ".path";
            sEditor.putString(fileName, tempName);
            sEditor.apply();
            setCompleteMarker(fileName, false);
        }

        File tempFile = new File(Environment.getExternalStorageDirectory(), tempName);
        ExportDownloadEntity entity = new ExportDownloadEntity();
        entity.setApkUrl(apkUrl);
        entity.setDownloadType(type);
        entity.setShowNotification(isShowNotification);
        entity.setFileName(new File(fileName));
        entity.setSaveTargetFile(savePathFile);
        entity.setBreakPointFile(tempFile);
        entity.setFileSize(fileSize);
        entity.setStart(false);
        entity.setComplete(false);
        entity.setDownloadCount(5);
        NotificationEntity notification = new NotificationEntity();
        // intValue keeps the low 32 bits of the millisecond clock, so the id can be negative; the
        // completion notification uses the next integer.
        int notifyId = Long.valueOf(System.currentTimeMillis()).intValue();
        notification.setDownloadId(notifyId);
        notification.setCompDownloadId(notifyId + 1);
        notification.setTitle(nitifyTitle);
        notification.setPackageName(packageName);
        notification.setPriority(sPriority);
        sPriority++;
        entity.setNitificationEntity(notification);
        startDownload(entity, true);
    }

    /**
     * 开始下载文件
     *
     * @param pme 下载任务实体
     */
    private static void startDownload(ExportDownloadEntity pme, boolean writeJavaBean) {
        startDownload(pme, writeJavaBean, null);
    }

    private static void startDownload(ExportDownloadEntity pme, boolean writeJavaBean, File targetFile) {
        String apkUrl = pme.getApkUrl();
        // Duplicate guard: a URL already in urls returns before anything is serialized or passed
        // to the downloader.
        for (String u : urls) {
            if (u.equals(apkUrl)) {
                AKLogUtil.e("AkSDK_Update", "JDownloadManager: 下载队列已经添加过了：" + u);
                return;//已存在下载队列中时，不在启动, 避免重复或抢占
            }
        }
        AKLogUtil.e("AkSDK_Update", "JDownloadManager: 下载队列添加：" + apkUrl);
        urls.add(apkUrl);

		/*序列化对象到磁盘*/
        if (writeJavaBean) {
            File file = saveJavaBean(pme);
            sPmeFile.put(pme, file);
        } else if (targetFile != null) {
            sPmeFile.put(pme, targetFile);
        }
        BackstageDownloader.getInstance().prepare(pme);
        AKLogUtil.d("AkSDK_Update", "开启下载服务");
    }

    /**
     * A任务完成，存入A的标记
     */
    static void setCompleteMarker(String fileName, boolean flag) {
        // The key is the file name plus "b"; an unset key reads as false.
        sEditor.putBoolean(fileName + "b", flag);
        sEditor.apply();
    }

    /**
     * 取出A的标记
     */
    static boolean getCompleteMarker(String fileName) {
        return (sSp.getBoolean(fileName + "b", false));
    }

    static String getMD5Marker(String fileName) {
        // Returns an empty string when no MD5 was recorded, and callers treat that as
        // unverifiable.
        String md5 = sSp.getString(fileName + "MD5", "");
        return md5;
    }

    //用于存储每个pme与相应序列化文件的映射关系，日后修改标记时，拿出相应文件修改
    private static HashMap<ExportDownloadEntity, File> sPmeFile = new HashMap<>();

    //当下载完成时，修改相应序列化文件的完成标记
    private static void changeJavaBeanFileMarker(ExportDownloadEntity pme, File file) {
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates the file, so the whole entity is rewritten along with
            // its new complete flag.
            FileOutputStream fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(pme);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            OtherUtils.closeStream(oos);
        }
    }

    private static File saveJavaBean(ExportDownloadEntity pme) {
        ObjectOutputStream oos = null;//相当于stream的writer
        //把结果传递给文件创建,序列方法
        File targetFile = null;
        // A counter persisted as "downIndex" names each .obj file: for example, a stored 3 writes
        // data3.obj and then stores 4.
        int index = sSp.getInt("downIndex", 0);
        try {
            //用于放置.obj文件的文件夹,“/data/data/包名/app_dfs”
            File baseFile = x.app().getDir("dfs", Context.MODE_PRIVATE);
            //数据保存前，移除与当前任务相同的序列化文件（找到第一个即停止查找）
            for (File f : baseFile.listFiles()) {
                ExportDownloadEntity pmeObj = null;
                try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
                    pmeObj = (ExportDownloadEntity) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();//读不出的序列化文件不影响本次保存
                }
                // Only the first matching copy is deleted; an unreadable file leaves pmeObj null
                // and is kept.
                if (pme.equals(pmeObj)) {
                    f.delete();
                    break;
                }
            }

            //目录+文件名的方式创立文件
            File file = new File(baseFile, "data" + index + ".obj");
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(pme);
            oos.flush();
            index++;
            targetFile = file;
            AKLogUtil.e("AkSDK_Update", "序列化对象写入完毕");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            OtherUtils.closeStream(oos);
            // This runs even on failure; in that case index was not incremented, so the next save
            // reuses the same file name.
            sEditor.putInt("downIndex", index);
            sEditor.apply();
        }
        // Returns null if creating or writing the file threw.
        return targetFile;
    }

    /**
     * Rebuilds work from every serialized copy in the dfs directory: unfinished tasks are
     * requeued, and finished ones either get an install notification or have their stale copy
     * deleted.
     */
    public static void prepare() {
        AKLogUtil.e("AkSDK_Update", "prepare() 函数 初始化被调用了。");
        File baseFile = x.app().getDir("dfs", Context.MODE_PRIVATE);
        File[] fs = baseFile.listFiles();
        AKLogUtil.e("AkSDK_Update", "序列化文件个数：" + fs.length);
        for (File f : fs) {
            AKLogUtil.e("AkSDK_Update", "序列化文件：" + f.getName());
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
                ExportDownloadEntity pme = (ExportDownloadEntity) ois.readObject();
                // Unfinished tasks are requeued against their existing .obj file, so no new copy
                // is written.
                if (!pme.isComplete()) {
                    AKLogUtil.e("AkSDK_Update", "发现未下载完成的任务：" + pme.getApkUrl());
                    DownloadHelper.startDownload(pme, false, f);
                } else {
                    AKLogUtil.e("AkSDK_Update", "发现已下载完成的任务：" + pme.getApkUrl());
                    // If the package is already installed, nothing is shown and the .obj file is
                    // kept.
                    if (ComUtil.isAppInstalled(x.app(), pme.getNitificationEntity().getPackageName())) {
                        AKLogUtil.e("AkSDK_Update", "已安装的包【不弹出通知】：" + pme.getApkUrl());
                    } else {
                        File file = pme.getNitificationEntity().getDownloadFile();
                        String fileName = file.getName();
                        if (file.exists() && DownloadHelper.getCompleteMarker(fileName)) {
                            String savedMd5 = DownloadHelper.getMD5Marker(fileName);
                            // A completion flag without an MD5 cannot be verified, so the
                            // serialized record is dropped.
                            if (TextUtils.isEmpty(savedMd5)) {
                                AKLogUtil.e("AkSDK_Update", "MD5的值为空！【设置了下载完成标记。但没有写入MD5值。特殊处理：删除序列化文件;】");
                                f.delete();
                            } else {
                                AKLogUtil.e("AkSDK_Update", "未已安装的包【弹出通知】：" + pme.getApkUrl());
                                Intent installIntent = new Intent();
                                installIntent.setAction(Intent.ACTION_VIEW);
                                installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                installIntent.setDataAndType(OtherUtils.getInstallUri(file), "application" +
                                        "/vnd.android.package-archive");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                PendingIntent pIntent =
                                        PendingIntent.getActivity(x.app(), 0, installIntent,
                                                PendingIntent.FLAG_UPDATE_CURRENT);
                                // Uses the id reserved as download id + 1 in the public
                                // startDownload.
                                int id = pme.getNitificationEntity().getCompDownloadId();
                                NotificationUtils.sendNotification("下载完成", "", pIntent, true, id);
                            }
                        } else {
                            AKLogUtil.e("AkSDK_Update", "已下载的安装包被删除了！【序列化文件失效。已删除】");
                            //文件被非法删除了，所以序列化文件已没用，直接删除即可
                            f.delete();
                        }

                    }
                }
            } catch (Exception e) {
                // Exceptions are caught per file, so one corrupt copy does not stop the rest of
                // the scan.
                e.printStackTrace();
            }
        }
    }
}
