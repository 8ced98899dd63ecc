/*
 * Manages a single bubble window that appears beside the floating ball and is shared by the whole
 * process. initView inflates a left and a right layout once and wires both icons to the same click
 * callback. showContentText picks the layout for the ball's side, adds it to the window manager
 * with the ball's layout params, and schedules its own removal after showTime ms. removeBubbleView
 * cancels that schedule and removes both roots, so at most one bubble is on screen and calling it
 * with nothing shown does no harm. The timeout fires on a Timer thread but posts the removal to
 * the main looper.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.publicclass.callback.IPublicCallback;

import java.util.Timer;
import java.util.TimerTask;

public class FloatBallBubbleView {
    /**
     * Created eagerly; context, views, callback and msgId are shared by every caller.
     */
    private static final FloatBallBubbleView INSTANCE = new FloatBallBubbleView();
    private Context mContext;
    private WindowManager mWindowManager;
    private IBubbleClickCallback mCallback;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private View mLeftRootView;
    private View mLeftIcon;
    private TextView mLeftContentView;
    private View mRightRootView;
    private View mRightIcon;
    private TextView mRightContentView;
    /**
     * Set by FloatBall before each bubble is shown and read back by the click callback to report
     * which message was tapped.
     */
    private int msgId;



    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    private FloatBallBubbleView() {}

    public static FloatBallBubbleView getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before showContentText or removeBubbleView, which use mWindowManager and both root
     * views. A failure anywhere in the lookups is caught and logged, and the views after that
     * point stay unset.
     */
    public void initView(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            int rootViewId = ResourcesUtil.getLayoutId(mContext, "dkm_menu_layout_bubble_left");
            mLeftRootView = View.inflate(mContext, rootViewId, null);
            mLeftIcon  = mLeftRootView.findViewById(ResourcesUtil.getViewID(mContext, "view_menu_bubble_left_icon"));
            mLeftContentView  = (MarqueeTextView) mLeftRootView.findViewById(ResourcesUtil.getViewID(mContext, "tv_menu_bubble_left"));
            mLeftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onClick();
                    }
                }
            });

            rootViewId = ResourcesUtil.getLayoutId(mContext, "dkm_menu_layout_bubble_right");
            mRightRootView = View.inflate(mContext, rootViewId, null);
            mRightIcon = mRightRootView.findViewById(ResourcesUtil.getViewID(mContext, "view_menu_bubble_right_icon"));
            mRightContentView = (MarqueeTextView) mRightRootView.findViewById(ResourcesUtil.getViewID(mContext, "tv_menu_bubble_right"));
            mRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onClick();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AkSDK_FloatBall", "冒泡视图初始化失败！");
        }
    }

    public void setOnClickCallback(IBubbleClickCallback callback) {
        mCallback = callback;
    }

    /**
     * 显示气泡内容
     * @param content 气泡内容
     * @param params layoutparams
     * @param showTime 显示时间
     * @param callback 回调，用于判定是否显示气泡。0:不显示 1:已显示
     */
    public void showContentText(String content, WindowManager.LayoutParams params, long showTime, final IPublicCallback callback) {
        // Reports CALLBACK_FAIL when no ball is registered, when the ball is not visible, or when
        // addView throws. CALLBACK_SUCCESS is reported only after the view is added and the
        // timeout scheduled.
        final FloatBall fb = FloatBallManager.getCurrentFloatBall();
        if (fb == null) {
            if (callback != null) {
                callback.onResult(IPublicCallback.CALLBACK_FAIL);
            }
            return;
        }
        if (!fb.isVisible()) {
            if (callback != null) {
                callback.onResult(IPublicCallback.CALLBACK_FAIL);
            }
            return;
        }
        // Clears any bubble and pending timeout already up before the new one is added.
        removeBubbleView();
        View tempView;
        // 1 表示悬浮球位于左侧
        if (fb.getLocation() == FloatBall.LOCATION_LEFT) {
            tempView = mLeftRootView;
            mLeftContentView.setText(content);
        } else {
            tempView = mRightRootView;
            mRightContentView.setText(content);
        }
        try {
            mWindowManager.addView(tempView, params);
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // After showTime ms (for example 3000) the bubble is removed. If the ball is
                    // still visible, setVis(VISIBLE) restarts the hide timer that FloatBall
                    // stopped when the bubble appeared.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            removeBubbleView();
                            if (fb.isVisible()) {
                                fb.setVis(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTimerTask, showTime);
            if (callback != null) {
                callback.onResult(IPublicCallback.CALLBACK_SUCCESS);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onResult(IPublicCallback.CALLBACK_FAIL);
            }
        }
    }

    /**
     * The timer is cancelled and nulled first, so an old timeout cannot later remove a newer
     * bubble. Both roots are removed because the caller does not track which one was added. The
     * empty catches absorb the failure for whichever one is not attached.
     */
    public void removeBubbleView() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
        try {
            mWindowManager.removeViewImmediate(mLeftRootView);
        } catch (Exception e){}
        try {
            mWindowManager.removeViewImmediate(mRightRootView);
        } catch (Exception e){}
    }
}
