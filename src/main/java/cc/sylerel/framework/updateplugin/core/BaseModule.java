/*
 * Runs an in-app update flow as one shared instance. init stores the two activities and the
 * ApkInfo, fixes a temp file name kept in shared preferences, creates the main-thread handler,
 * then calls startUpdate. startUpdate either finishes the attach activity at once or starts and
 * binds DownloadService, registers a connectivity receiver, learns the APK size if needed and
 * shows the dialog. Button and close callbacks turn the dialog's button state into IDownload
 * calls, and status messages posted to MainHandler update the button and close view. iDownload is
 * only set once the service connects, and onMainDestroy and onAttachDestroy release what init and
 * startUpdate acquired.
 */
package cc.sylerel.framework.updateplugin.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.updateplugin.entity.DialogViewEntity;
import cc.sylerel.framework.updateplugin.inter.Constant;
import cc.sylerel.framework.updateplugin.inter.IButtonCallback;
import cc.sylerel.framework.updateplugin.inter.ICloseViewCallback;
import cc.sylerel.framework.updateplugin.inter.IDownload;
import cc.sylerel.framework.updateplugin.network.NetworkCallbackAdapter;
import cc.sylerel.framework.updateplugin.network.NetworkManager;
import cc.sylerel.framework.updateplugin.receiver.NetworkReceiver;
import cc.sylerel.framework.updateplugin.server.DownloadService;
import cc.sylerel.framework.updateplugin.utils.NotificationUtils;
import cc.sylerel.framework.updateplugin.utils.OtherUtils;
import cc.sylerel.framework.updateplugin.view.CustomDialogView;
import cc.sylerel.framework.updateplugin.view.DownloadProgressButton;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseModule {
    /**
     * These codes are the msg.what values that MainHandler.handleMessage switches on;
     * UpdateNetworkReceiver posts STATE_NETWORK, and the other codes arrive from senders outside
     * this class.
     */
    public static final int STATE_FAIL = 0;//下载失败
    public static final int STATE_DOWNLOAD = 1;//下载中
    public static final int STATE_PAUSE = 2;//暂停中
    public static final int STATE_COMPLETE = 3;//完成下载
    public static final int STATE_NETWORK = 4;//网络变化
    public static final int STATE_ERROR = 5;//下载错误
    public static final int STATE_UNKNOW_APK_SIZE = 6;//未知大小

    /**
     * Eagerly created singleton, so every caller shares these fields and a later init overwrites
     * the activities and ApkInfo from an earlier one.
     */
    private static final BaseModule INSTANCE = new BaseModule();

    /**
     * Static so the static receiver can post to it without a module reference; it becomes null in
     * onAttachDestroy, after which network messages are silently dropped until init builds a new
     * one.
     */
    public static MainHandler mainHandler;
    private Activity mMainActivity;
    private Activity mAttachActivity;
    private MyServiceConnection sc;
    private IDownload iDownload;
    private ApkInfo mApkInfo;
    private DialogViewEntity mDialogViewEntity;

    /**
     * Set whenever the UI starts or resumes a download; STATE_PAUSE only redraws the button while
     * it is true and then clears it, and STATE_NETWORK only restarts while it is true.
     */
    private boolean isStart = false;
    public boolean isClose = false;
    /**
     * Counts automatic retries after a failed forced update: at 1 STATE_COMPLETE restarts once and
     * moves it to 2, at 2 it opens the website instead; nothing here resets it.
     */
    private int count = 1;

    private NetworkReceiver networkReceiver = null;

    private BaseModule() {
    }

    public static BaseModule getInstance() {
        return INSTANCE;
    }

    public ApkInfo getApkInfo() {
        return mApkInfo;
    }

    /**
     * Static, so it holds no BaseModule reference; every connectivity change, whatever its type,
     * becomes a STATE_NETWORK message.
     */
    public static class UpdateNetworkReceiver extends NetworkReceiver {

        @Override
        public void networkChange(int type) {
            Message msg = Message.obtain();
            msg.what = STATE_NETWORK;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Must be called before anything else here, because startUpdate, the callbacks and the handler
     * all read mApkInfo and the activities stored here.
     */
    public void init(Activity mainActivity, Activity attachActivity, ApkInfo apkInfo) {
        this.mMainActivity = mainActivity;
        this.mAttachActivity = attachActivity;
        this.mApkInfo = apkInfo;

        //随机文件名
        String tempFile = OtherUtils.getSharePreValue(mMainActivity, "tempFile");
        // The name is made once as the current time in milliseconds plus ".path" and saved, so
        // later launches reuse the same temp file instead of creating new ones.
        if (TextUtils.isEmpty(tempFile)) {
            tempFile = System.currentTimeMillis() + ".path";
            OtherUtils.setSharePreContent(mMainActivity, "tempFile", tempFile);
        }
        // Constant.TEMP_FILE is a static shared with other classes, and this puts the file at the
        // root of external storage.
        Constant.TEMP_FILE = new File(Environment.getExternalStorageDirectory(), tempFile);

        // The handler is only created when absent; after onAttachDestroy sets it to null, the next
        // init builds a fresh one.
        if (mainHandler == null) {
            mainHandler = new MainHandler(INSTANCE);
        }

        startUpdate();
    }

    private void startUpdate() {
        // Update types 0 and 3 show no dialog: the flow is marked closed and the attach activity
        // is finished right away.
        if (mApkInfo.getUpdateType() == 0 || mApkInfo.getUpdateType() == 3) {
            isClose = true;
            mAttachActivity.finish();
        } else {
            // The service is both started and bound; iDownload is filled in later, asynchronously,
            // by MyServiceConnection.onServiceConnected.
            sc = new MyServiceConnection();
            AKLogUtil.e("AkSDK_Update", "开启服务");
            Intent intent = new Intent(mMainActivity, DownloadService.class);
            intent.putExtra("AbsServiceImplement", ServiceImplement.getInstance());
            mMainActivity.startService(intent);
            boolean b = mMainActivity.bindService(intent, sc, Context.BIND_AUTO_CREATE);
            AKLogUtil.e("AkSDK_Update", "bindService:" + b);
            // Registered once; the null check stops a second init from registering a duplicate
            // until onMainDestroy clears it.
            if (networkReceiver == null) {
                networkReceiver = new UpdateNetworkReceiver();
                IntentFilter inf = new IntentFilter();
                inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mMainActivity.registerReceiver(networkReceiver, inf);
            }
            // A size of zero or less counts as unknown, so it is fetched from the URL first and
            // the dialog only appears when that callback reports the length.
            if (mApkInfo.getApkSize() <= 0) {
                OtherUtils.getFileSize(mApkInfo.getUrl(), new NetworkCallbackAdapter() {
                    @Override
                    public void getFileSize(int len) {
                        mApkInfo.setApkSize(len);
                        showDialog();
                    }
                });
            } else {
                showDialog();
            }

        }
    }

    /**
     * The entity is kept so MainHandler can reach the download button and close view when status
     * messages arrive.
     */
    private void showDialog() {
        mDialogViewEntity = DialogManager.getDialogEntity(mAttachActivity, mApkInfo, mButtonCallback, mCloseViewCallback);
        mDialogViewEntity.getAlertDialog().show();
    }


    /**
     * Update type 2 is treated as mandatory: closing sends the user to the home screen and kills
     * the process; other types pause the download and finish only the attach activity.
     */
    ICloseViewCallback mCloseViewCallback = new ICloseViewCallback() {
        @Override
        public void onClick(View v) {

            isClose = true;


            //点击关闭按钮
            if (mApkInfo.getUpdateType() == 2) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mMainActivity.startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {

                if (mApkInfo.getType() == 1) {
                    OtherUtils.showToast("取消更新");
                }
                iDownload.pauseDownload();
                mAttachActivity.finish();
            }

        }
    };


    /**
     * Dispatches on the button's own state: 0 start or install, 1 and 5 downloading, 2 paused or
     * waiting, 4 error.
     */
    IButtonCallback mButtonCallback = new IButtonCallback() {
        @Override
        public void onClick(View v) {
            DownloadProgressButton button = mDialogViewEntity.getCustomDialogView().getDownloadButton();
            View closeView = mDialogViewEntity.getCustomDialogView().getCloseView();
            int state = button.getState();

            switch (state) {

                // Here the branch uses getType, not getUpdateType: type 2 opens the URL in a
                // browser, otherwise a download starts only when checkTargetFile returns false,
                // and a true result does nothing in this method.
                case 0: //安装

                    if (mApkInfo.getType() == 2) {
                        OtherUtils.openBrower(mApkInfo.getUrl());
                    } else {
                        if (!iDownload.checkTargetFile()) {
                            button.setState(1);
                            button.setCurrentText("正在建立连接");
                            button.setShowBorder(true);
                            closeView.setVisibility(View.INVISIBLE);
                            isStart = true;
                            iDownload.startDownload();
                        }
                    }

                    break;
                // Pausing shows the close view again; the "暂停" text only appears when the
                // STATE_PAUSE message arrives and isStart is still true.
                case 1:
                case 5:

                    closeView.setVisibility(View.VISIBLE);
                    iDownload.pauseDownload();

                    break;

                // With no network it only sets isStart, so the next STATE_NETWORK message performs
                // the restart; otherwise it restarts immediately.
                case 2:
                    if (OtherUtils.getNetWorkState() == OtherUtils.NETWORK_CLOSE) {
                        button.setState(2);
                        button.setCurrentText("等待连接中...");
                        isStart = true;
                    } else {
                        button.setCurrentText("正在建立连接");
                        button.setState(1);
                        closeView.setVisibility(View.INVISIBLE);
                        isStart = true;
                        iDownload.restartDownload();
                    }
                    break;

                // The error state is paused the same way as a running download.
                case 4:
                    closeView.setVisibility(View.VISIBLE);
                    iDownload.pauseDownload();
                    break;

            }

        }
    };

    /**
     * Bound to the main looper, so button and view updates run on the UI thread whichever thread
     * sends the message.
     */
    public static class MainHandler extends Handler {

        WeakReference<BaseModule> wr;

        public MainHandler(BaseModule um) {
            super(Looper.getMainLooper());
            wr = new WeakReference(um);
        }


        @Override
        public void handleMessage(Message msg) {
            final int flag = msg.what;
            final BaseModule baseModule = wr.get();
            // Messages that arrive before showDialog has stored an entity with a view are ignored.
            DialogViewEntity dialogViewEntity = baseModule.mDialogViewEntity;
            if (dialogViewEntity != null) {
                CustomDialogView customDialogView = dialogViewEntity.getCustomDialogView();
                if (customDialogView != null) {
                    DownloadProgressButton downloadButton = customDialogView.getDownloadButton();
                    final View closeView = customDialogView.getCloseView();
                    switch (flag) {
                        //失败
                        case STATE_FAIL:
                            downloadButton.setState(2);
                            downloadButton.setCurrentText("等待连接中...");

                            // When the network is up, a one-shot timer checks again after 3000 ms
                            // and restarts only if the download is still in
                            // NetworkManager.STATE_FAIL; every branch cancels the timer, so it
                            // runs once, on the timer's thread rather than the UI thread.
                            int state = OtherUtils.getNetWorkState();
                            if (state == OtherUtils.NETWORK_CLOSE) {
                                OtherUtils.showToast("已断开网络");
                            } else {
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {

                                        int state = OtherUtils.getNetWorkState();
                                        if (state == OtherUtils.NETWORK_CLOSE) {
                                            timer.cancel();
                                        } else {
                                            if (baseModule.iDownload.getState() != NetworkManager.STATE_FAIL) {
                                                timer.cancel();
                                            } else {
                                                baseModule.iDownload.restartDownload();
                                                timer.cancel();
                                            }

                                        }


                                    }
                                }, 3000); //三秒执行
                            }

                            closeView.setVisibility(View.VISIBLE);
                            break;
                        //下载中
                        case STATE_DOWNLOAD:
                            downloadButton.setState(1);
                            // arg1 carries the progress value shown beside the text.
                            downloadButton.setProgressText("下载中", msg.arg1);
                            break;
                        //暂停中
                        case STATE_PAUSE:
                            if (baseModule.isStart) {
                                downloadButton.setState(2);
                                downloadButton.setCurrentText("暂停");
                                baseModule.isStart = false;
                            }
                            break;
                        //完成更新
                        case STATE_COMPLETE:
                            // obj must hold a Boolean; the cast unboxes it, so a null obj throws
                            // here.
                            boolean success = (boolean) msg.obj;
                            //下载出错时第一次自动重新下载,之后打开官网
                            if (baseModule.mApkInfo.getUpdateType() == 2 && success == false) {
                                if (baseModule.count == 1) {
                                    OtherUtils.showToast("正在为您重新下载。");
                                    downloadButton.setCurrentText("准备重新下载中...");
                                    downloadButton.setMaxProgress(100);
                                    downloadButton.setMinProgress(0);
                                    downloadButton.setProgress(0.0f);
                                    downloadButton.setState(1);
                                    baseModule.isStart = true;
                                    closeView.setVisibility(View.INVISIBLE);
                                    baseModule.iDownload.startDownload();
                                    baseModule.count++;
                                } else if (baseModule.count == 2) {
                                    String url = dkmHttp.SdkOpenUrl("", "", "website");
                                    OtherUtils.openBrower(url);
                                    downloadButton.setCurrentText("重新下载");
                                    downloadButton.setMaxProgress(100);
                                    downloadButton.setMinProgress(0);
                                    downloadButton.setProgress(0.0f);
                                    downloadButton.setState(0);
                                    downloadButton.setShowBorder(true);
                                    closeView.setVisibility(View.VISIBLE);
                                }
                            } else if (baseModule.mApkInfo.getUpdateType() == 2) {

                                downloadButton.setCurrentText("安装");
                                downloadButton.setMaxProgress(100);
                                downloadButton.setMinProgress(0);
                                downloadButton.setProgress(0.0f);
                                downloadButton.setState(0);
                                downloadButton.setShowBorder(false);
                                closeView.setVisibility(View.VISIBLE);

                            } else if (baseModule.mApkInfo.getUpdateType() == 1 && success == false) {
                                downloadButton.setCurrentText("重新下载");
                                downloadButton.setMaxProgress(100);
                                downloadButton.setMinProgress(0);
                                downloadButton.setProgress(0.0f);
                                downloadButton.setState(0);
                                downloadButton.setShowBorder(true);
                                closeView.setVisibility(View.VISIBLE);
                            } else {
                                baseModule.isClose = true;
                                baseModule.mAttachActivity.finish();
                            }

                            break;

                        // 网络变化
                        case STATE_NETWORK:

                            // Every connectivity broadcast that finds a started download, a bound
                            // service and a working network restarts the download; mobile data
                            // only adds a toast.
                            if (baseModule.isStart && baseModule.iDownload != null && OtherUtils.getNetWorkState() != OtherUtils.NETWORK_CLOSE) {
                                if (OtherUtils.getNetWorkState() == OtherUtils.NETWORK_DATA) {
                                    OtherUtils.showToast("正在使用数据网络下载。");
                                }
                                baseModule.iDownload.restartDownload();
                                closeView.setVisibility(View.INVISIBLE);
                            }
                            break;

                        //下载错误
                        case STATE_ERROR:
                            // Button state 4 makes the next click pause the download, as in
                            // mButtonCallback.
                            downloadButton.setState(4);
                            downloadButton.setCurrentText("下载出错");
                            closeView.setVisibility(View.VISIBLE);

                            break;

                        //未知Apk Size
                        case STATE_UNKNOW_APK_SIZE:
                            // State 5 marks a download of unknown size; mButtonCallback handles a
                            // click in it the same way as state 1.
                            downloadButton.setState(5);
                            downloadButton.setCurrentText("下载中");
                            break;

                    }
                }
            }

        }
    }


    /**
     * The service's binder must implement IDownload for this cast to work; the stored ApkInfo is
     * handed over as soon as the connection is made, and a disconnect leaves iDownload set.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iDownload = (IDownload) service;
            iDownload.setApkInfo(mApkInfo);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Nulling sc and networkReceiver makes a second call a no-op; because the service was also
     * started, unbinding alone does not stop it.
     */
    public void onMainDestroy() {
        if (sc != null && mMainActivity != null) {
            mMainActivity.unbindService(sc);
            sc = null;
        }
        if (networkReceiver != null && mMainActivity != null) {
            mMainActivity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        NotificationUtils.cancelAll();
    }

    /**
     * Nulling mainHandler stops network messages from reaching the UI; the dialog entity itself
     * stays referenced after the dialog is dismissed.
     */
    public void onAttachDestroy() {
        mainHandler = null;
        if (mDialogViewEntity != null) {
            mDialogViewEntity.getAlertDialog().dismiss();
            mDialogViewEntity.getAlertDialog().cancel();
        }
    }

    /**
     * Returns the new version code minus the installed one, for example "15" against installed 12
     * gives 3, so a positive value means the new APK is newer; -1 also signals a lookup failure,
     * and a version string that is not an integer makes parseInt throw.
     */
    @Deprecated
    public int equalsVersion() {
        PackageManager pm = mMainActivity.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(mMainActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            OtherUtils.showToast("获取版本信息失败");
            return -1;
        }
        int currentVersion = packageInfo.versionCode;

        int newApkVersion = Integer.parseInt(mApkInfo.getVersion());

        int i = newApkVersion - currentVersion;
        AKLogUtil.e("AkSDK_Update", "equalsVersion:" + i);
        return i;
    }
}
