/*
 * Builds the floating ball view: a 40 dp square container holding the icon, plus two 10 dp dots
 * pinned to its top-left and top-right corners. Both dots start INVISIBLE. setTipsVisible shows at
 * most one of them, on the side facing away from the edge the ball sits on. setFloatBallIcon swaps
 * the image after construction.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.sylerel.framework.floatballplugin.AbsFloatBallMainView;
import cc.sylerel.framework.floatballplugin.newcenter.datas.IPictureDatas2;
import cc.sylerel.publicclass.publicutils.Utils;

class FloatBallMainView extends AbsFloatBallMainView {
	private ImageView mBall;
    private ImageView mLeftDotView;
    private ImageView mRightDotView;
    private Bitmap mFloatBallIcon;
    
    public FloatBallMainView(Context context, Bitmap floatBallIcon) {
		super(context);
		
		// Stored before initView, which reads mFloatBallIcon to set the image.
		mFloatBallIcon = floatBallIcon;
		
		initView();
    }
    
    private void initView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
       
        // The container and the icon use the same width and height, so the image fills the whole
        // container.
        final int width = (int) Utils.dpToPx(getContext(), 40);
        final int height = (int) Utils.dpToPx(getContext(), 40);
        RelativeLayout rl = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                width, height);
        rl.setLayoutParams(rlParams);
        addView(rl);
        
        
        mBall = new ImageView(getContext());
        RelativeLayout.LayoutParams ballParams = new RelativeLayout.LayoutParams(
                width, height);
        ballParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mBall.setLayoutParams(ballParams);
        mBall.setImageBitmap(mFloatBallIcon);

        mLeftDotView = new ImageView(getContext());
        RelativeLayout.LayoutParams leftDotParams = new RelativeLayout.LayoutParams(
                (int) Utils.dpToPx(getContext(), 10), (int) Utils.dpToPx(getContext(), 10));
        leftDotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        
        mLeftDotView.setLayoutParams(leftDotParams);
        // The dot image is decoded once and the same Bitmap is used by both dots.
        byte[] decode = Base64.decode(IPictureDatas2.tipsData, 0, IPictureDatas2.tipsData.length, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        mLeftDotView.setImageBitmap(bitmap);
        
        mRightDotView = new ImageView(getContext());
        RelativeLayout.LayoutParams rightDotParams = new RelativeLayout.LayoutParams(
                (int) Utils.dpToPx(getContext(), 10), (int) Utils.dpToPx(getContext(), 10));
        rightDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mRightDotView.setLayoutParams(rightDotParams);
        mRightDotView.setImageBitmap(bitmap);

        // Children added later draw above earlier ones in a RelativeLayout, so adding mBall first
        // keeps both dots on top of the icon.
        rl.addView(mBall);
        rl.addView(mLeftDotView);
        rl.addView(mRightDotView);
        
        mLeftDotView.setVisibility(View.INVISIBLE);
        mRightDotView.setVisibility(View.INVISIBLE);
        
    }
    
    public void setFloatBallIcon(Bitmap icon) {
    	mBall.setImageBitmap(icon);
    	mFloatBallIcon = icon;
    	
    	// Redraws this view after the image swap.
    	this.invalidate();
    }

    /**
     * Does nothing while no ball is registered in FloatBallManager. Otherwise both dots are hidden
     * first, so afterwards either no dot or exactly one is visible. With isShow true and the ball
     * on the left, the right dot is shown.
     */
    @Override
    public void setTipsVisible(boolean isShow) {
        FloatBall fb = FloatBallManager.getCurrentFloatBall();
        if (fb != null) {
            mLeftDotView.setVisibility(View.INVISIBLE);
            mRightDotView.setVisibility(View.INVISIBLE);
            if (isShow) {
                // 1 表示悬浮球位于左侧，红点显示在另一侧
                if (fb.getLocation() == FloatBall.LOCATION_LEFT) {
                    mRightDotView.setVisibility(View.VISIBLE);
                } else {
                    mLeftDotView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
