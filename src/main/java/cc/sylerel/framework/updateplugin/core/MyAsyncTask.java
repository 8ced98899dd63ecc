/*
 * Runs onPrevious on the calling thread and onWorkThread on a new thread. It then posts a message
 * so that onPost runs on the main thread.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 异步任务
 */
public abstract class MyAsyncTask {
    /**
     * Bound to the main looper, so onPost runs on the UI thread whichever thread called execute.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onPost();
        }
    };

    /**
     * Each call starts a new thread, so calling twice runs the work twice.
     */
    public final void execute() {
        onPrevious();
        new Thread() {
            @Override
            public void run() {
                onWorkThread();
                mainHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 在调用线程中先执行
     */
    public abstract void onPrevious();

    /**
     * 在子线程中执行
     */
    public abstract void onWorkThread();

    /**
     * 子线程结束后在主线程中执行
     */
    public abstract void onPost();

}
