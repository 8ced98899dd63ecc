/*
 * Shows a floating ball overlay with a popup beside it on whichever side the ball is docked, and
 * manages both with two countdown timers. A 1 s hide timer slides the ball off toward its edge by
 * its own width. A 3 s hint timer closes the popup on its own. showPopupFloat adds the popup and
 * pauses the hide timer; removePopupFloat takes the popup away and restarts the hide timer. init
 * must run first, because it wires the popup icons and creates both timers.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import cc.sylerel.framework.floatballplugin.AbsFloatBall;

public class FloatBall extends AbsFloatBall implements View.OnClickListener {

    private View mLeftIcon;
    private View mRightIcon;
    /**
     * Set only by showPopupFloat, so removePopupFloat calls removeViewImmediate only after the
     * popup was actually added.
     */
    private boolean isShowPopup;
    /**
     * Created in initTimer; setVisible cancels it, so init has to have run before visibility
     * changes.
     */
    private CountDownTimer mHintFloat;

    public static class Params extends AbsFloatBall.AbsParams {
        public FloatBallPopupViewLeft popUpViewLeft;
        public FloatBallPopupViewRight popUpViewRight;

        public Params(Context context) {
            super(context);
        }

        public Params setPopUpLeftView(FloatBallPopupViewLeft view) {
            this.popUpViewLeft = view;
            return this;
        }

        public Params setPopUpRightView(FloatBallPopupViewRight view) {
            this.popUpViewRight = view;
            return this;
        }

        public Params setBall(FloatBallMainView ball) {
            this.ball = ball;
            // The ball starts invisible and appears only when setVisible(View.VISIBLE) is called.
            this.ball.setVisibility(View.INVISIBLE);
            return this;
        }

        @Override
        public FloatBall newFloatBallInstance() {
            return new FloatBall(this);
        }
    }

    public FloatBall(AbsFloatBall.AbsParams params) {
        super(params);
    }

    @Override
    public FloatBallMainView getMainFloatBall() {
        return (FloatBallMainView) mParams.ball;
    }

    @Override
    public void setVisible(int vis){
        // Cancelling first means that making the ball visible restarts the countdown rather than
        // running a second one.
        mHideTimer.cancel();
        if(vis == View.VISIBLE) {
            mHideTimer.start();
        }else{
            isShowPopup= false;
            // The popup may not be attached here, so removal errors are swallowed.
            try {
                if(mHintLocation == LOCATION_LEFT) mWindowManager.removeViewImmediate(((Params)mParams).popUpViewLeft);
                else mWindowManager.removeViewImmediate(((Params)mParams).popUpViewRight);
            }catch(Exception e){}
            mHintFloat.cancel();
        }
        mParams.ball.setVisibility(vis);
    }

    @Override
    public void init() {
        super.init();
        // Both popup views must already be supplied through Params, since their icons are fetched
        // here.
        mLeftIcon =  (((Params) mParams).popUpViewLeft).getFloatLeftIcon();
        mRightIcon =  (((Params) mParams).popUpViewRight).getFloatRightIcon();
        mLeftIcon.setOnClickListener(this);
        mRightIcon.setOnClickListener(this);
        initTimer();
    }
    
     public void removePopupFloat() {
            if(isShowPopup){
                try {
                    if(mHintLocation == LOCATION_LEFT) mWindowManager.removeViewImmediate(((Params)mParams).popUpViewLeft);
                    else mWindowManager.removeViewImmediate(((Params)mParams).popUpViewRight);
                }catch(Exception e){}
                isShowPopup=false;
                mHideTimer.start();
            }
    }

    @Override
    public void initTimer(){
       // A single 1000 ms countdown. On finish it offsets the ball by its full width toward its
       // docked side; for example, a 120 px ball on the left moves by -120.
       mHideTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Does nothing when no float ball is current or dotStatus is true.
                if(FloatBallManager.getCurrentFloatBall() != null && !dotStatus) {
                    if(mHintLocation == LOCATION_LEFT){
                        toMarginOffestAni(- mParams.ball.getWidth());
                    }else{
                        toMarginOffestAni(mParams.ball.getWidth());
                    }
                }
            }
        };
        // Auto-dismisses the popup 3000 ms after it is shown.
        mHintFloat = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(isShowPopup){
                    removePopupFloat();
                }
            }
        };
    }

    @Override
    public void showPopupFloat() {
        // Adds the popup matching the docked side and shows only that side's icon.
        if(mHintLocation == LOCATION_LEFT){
            mLeftIcon.setVisibility(View.VISIBLE);
            mRightIcon.setVisibility(View.GONE);
            mWindowManager.addView((View) (((Params) mParams).popUpViewLeft), mWinParams);
        }else{
            mLeftIcon.setVisibility(View.GONE);
            mRightIcon.setVisibility(View.VISIBLE);
            mWindowManager.addView((View) (((Params) mParams).popUpViewRight), mWinParams);
        }
        isShowPopup = true;
        mHintFloat.start();
        // Keeps the ball in place while the popup is open; removePopupFloat restarts this timer.
        mHideTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        // A click on either popup icon closes the popup.
        switch (v.getId()) {
            // left and right popup icon ids
            case 10086:
            case 10087:
                removePopupFloat();
                break;
        }
    }

}
