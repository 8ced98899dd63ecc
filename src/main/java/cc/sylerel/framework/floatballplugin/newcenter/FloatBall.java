/*
 * Runs the floating ball on top of AbsFloatBall: its visibility, the one-second hide timer, the
 * slide to the screen edge, bubble messages, and the spin that opens the menu. A bubble request is
 * held in mBubbleStruct and shown only once isInMargin is true. That happens either at once or
 * when translateToMargin's animation ends. Making the ball visible restarts mHideTimer, whose
 * finish shifts the ball by its own width toward its side. Hiding the ball removes any bubble.
 * Clicking a bubble removes it, spins the ball through showPopupFloat (which then hides the ball
 * and opens the menu) and reports the click over HTTP. init must run before bubbles or setVis are
 * used, because it creates bubbleView and mHideTimer.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatballplugin.AbsFloatBall;
import cc.sylerel.framework.floatballplugin.newcenter.menu.MenuManager;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.callback.IPublicCallback;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class FloatBall extends AbsFloatBall {
    private FloatBallBubbleView bubbleView;
    private BubbleStruct mBubbleStruct;

    /**
     * Builder whose setBall leaves the ball INVISIBLE, so it stays hidden until a later call makes
     * it visible.
     */
    public static class Params extends AbsFloatBall.AbsParams {
        public Params(Context context) {
            super(context);
        }

        public Params setBall(FloatBallMainView ball) {
            this.ball = ball;
            this.ball.setVisibility(View.INVISIBLE);
            return this;
        }

        @Override
        public FloatBall newFloatBallInstance() {
            return new FloatBall(this);
        }
    }

    public FloatBall(AbsParams params) {
        super(params);
    }

    @Override
    public FloatBallMainView getMainFloatBall() {
        return (FloatBallMainView) mParams.ball;
    }

    /**
     * Public show/hide entry: it dismisses any open menu first, then applies the same timer and
     * bubble handling as setVis.
     */
    @Override
    public void setVisible(int vis) {
        MenuManager.onDismiss();
        setVis(vis);
    }

    /**
     * Cancelling first means each VISIBLE call restarts the full one-second countdown instead of
     * letting an earlier one finish. Any other value also removes the bubble, so it is not left
     * next to a hidden ball.
     */
    public void setVis(int vis) {
        mHideTimer.cancel();
        if (vis == View.VISIBLE) {
            mHideTimer.start();
        } else {
            if (bubbleView != null) {
                bubbleView.removeBubbleView();
            }
        }
        mParams.ball.setVisibility(vis);
    }
    
    public void setFloatBallIcon(Bitmap icon) {
    	((FloatBallMainView)mParams.ball).setFloatBallIcon(icon);
    }
    
    /**
     * 判断悬浮球当前是否可见
     * @return
     */
    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return mParams.ball.getVisibility() == View.VISIBLE;
    }

        /**
         * 显示气泡，悬浮球贴边后才真正弹出
         * @param content 气泡内容
         * @param showTime 气泡显示时间
         */
    public void showBubbleView(final String content, final long showTime, int msgId, final IPublicCallback callback) {
        // Only the latest request is kept: a second call before the ball reaches the edge replaces
        // the pending one. isShowBubbleView lets the end of translateToMargin show it later.
        mBubbleStruct = new BubbleStruct(mWinParams, showTime, content, callback, msgId);
        isShowBubbleView = true;
        if (isInMargin) {
            showBubbleView();
        }
    }

    /**
     * Does nothing when no request is pending or init has not created bubbleView. Otherwise it
     * clears the pending flag, stops the hide timer so the ball stays put while the bubble is up,
     * and passes the request on. It then drops the request so it is shown once. The bubble view's
     * timeout restarts the timer through setVis.
     */
    @Override
    protected void showBubbleView() {
        if (mBubbleStruct != null && bubbleView != null) {
            isShowBubbleView = false;
            mHideTimer.cancel();
            mark = true;
            floatClick(false);
            bubbleView.setMsgId(mBubbleStruct.msgId);
            bubbleView.showContentText(mBubbleStruct.content, mWinParams, mBubbleStruct.showTime, mBubbleStruct.callback);
            mBubbleStruct = null;
        }
    }

    /**
     * bubbleView is a shared singleton and setOnClickCallback overwrites its callback, so the last
     * init to run owns the clicks. On click it removes the bubble, spins the ball into the menu,
     * then pushes the msg_id of the bubble last shown with type "14". The HTTP callbacks only log
     * success.
     */
    @Override
    public void init() {
        super.init();
        bubbleView = FloatBallBubbleView.getInstance();
        bubbleView.initView(mParams.context);
        bubbleView.setOnClickCallback(new IBubbleClickCallback() {
            @Override
            public void onClick() {
                bubbleView.removeBubbleView();
                showPopupFloat();

                int msgId = bubbleView.getMsgId();
                SortedMap<String, String> sdkParam = new TreeMap<String, String>();
                sdkParam.put("msg_id", msgId+"");
                sdkParam.put("type", "14");
                dkmHttp.SdkPush(sdkParam, AkSDKConfig.sUid,AkSDKConfig.sUserName,null,new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        AKLogUtil.d("bubbles success");
                    }

                    @Override
                    public void onFail(JSONObject json) {

                    }

                    @Override
                    public void onMessage(String msg) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        // setVis calls mHideTimer.cancel(), so it needs this to have run.
        initTimer();
    }

    @Override
    public void initTimer() {
        // A single 1000 ms interval, so onTick is empty and only onFinish matters. On finish, when
        // a ball is registered and dotStatus is false, the ball is offset by its full width: -120
        // on the left for a 120 px ball, +120 on the right. While the dot is shown, the ball is
        // left where it is.
        mHideTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                //do nothing
            }

            @Override
            public void onFinish() {
                // 1 表示悬浮球位于左侧
                if (FloatBallManager.getCurrentFloatBall() != null && !dotStatus) {
                    if (mHintLocation == LOCATION_LEFT) {
                        toMarginOffestAni(-mParams.ball.getWidth());
                    } else {
                        toMarginOffestAni(mParams.ball.getWidth());
                    }
                }
            }

        };
    }

    /**
     * Animates the window's x from its current value to 0 on the left or mScreenWidth on the right
     * over duration ms. The ball's own touch listener is replaced by one that handles nothing, so
     * dragging is off until onAnimationEnd restores FloatBall.this. The dot is hidden while
     * moving.
     */
    @Override
    protected void translateToMargin(int duration) {
        isInMargin = false;
        mParams.ball.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        if (dotStatus) {
            mParams.ball.setTipsVisible(false);
        }
        int val = (mHintLocation == LOCATION_LEFT) ? 0 : mScreenWidth;
        final ValueAnimator ani = ValueAnimator.ofInt(mWinParams.x, val);
        ani.setDuration(duration);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the new x into mWinParams and pushes it to the window. A
                // failing update is ignored, so the animation still runs to its end.
                mWinParams.x = (Integer) animation.getAnimatedValue();
                try {
                    mWindowManager.updateViewLayout(mParams.ball, mWinParams);
                } catch (Exception e) {
                }
            }
        });
        ani.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Order on arrival: restore touch handling, restart the hide timer, then save x and y
            // under floatball_val_x and floatball_val_y. After that it shows the dot again, marks
            // the ball as at the edge and finally shows any bubble that was waiting.
            @Override
            public void onAnimationEnd(Animator animation) {
                mParams.ball.setOnTouchListener(FloatBall.this);
                mHideTimer.start();
                mEditor.putInt("floatball_val_x", mWinParams.x);
                mEditor.putInt("floatball_val_y", mWinParams.y);
                mEditor.commit();
                if (dotStatus) {
                    mParams.ball.setTipsVisible(true);
                }
                isInMargin = true;
                if (isShowBubbleView) {
                    showBubbleView();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        ani.start();
    }

    /**
     * 旋转悬浮球后弹出菜单
     */
    @Override
    public void showPopupFloat() {
        // isInMargin is false during the 450 ms spin, so a bubble request made meanwhile is held
        // instead of shown. Rotation from 720 to 0 is two full turns back to rest.
        isInMargin = false;
        ObjectAnimator objA = ObjectAnimator.ofFloat(mParams.ball, "rotation", 720,
                0);
        objA.setDuration(450);
        objA.setInterpolator(new AccelerateDecelerateInterpolator());
        objA.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (dotStatus) {
                    mParams.ball.setTipsVisible(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // The ball is made INVISIBLE directly rather than through setVis, so the hide timer
            // and bubble are not touched here. The menu opens only after the spin completes.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dotStatus) {
                    mParams.ball.setTipsVisible(true);
                }
                mParams.ball.setVisibility(View.INVISIBLE);
                isInMargin = true;
                MenuManager.showMenu();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        objA.start();
    }

    public boolean getDotStatus() {
        return dotStatus;
    }

    /**
     * One pending bubble request, kept until the ball is at the edge. params holds a reference to
     * mWinParams, not a copy.
     */
    private class BubbleStruct {
        WindowManager.LayoutParams params;
        long showTime;
        String content;
        IPublicCallback callback;
        int msgId;

        public BubbleStruct(WindowManager.LayoutParams params, long showTime, String content, IPublicCallback callback, int msgId) {
            this.params = params;
            this.showTime = showTime;
            this.content = content;
            this.callback = callback;
            this.msgId = msgId;
        }
    }
}
