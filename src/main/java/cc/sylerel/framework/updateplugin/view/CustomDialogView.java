/*
 * Builds, entirely in code, a black full-screen vertical layout for an update prompt. It has a
 * header row with a single-line title and a small close icon, a scrollable release-notes text, a
 * size line and a download progress button. The constructor runs init, which clears any existing
 * children and then adds the views in display order. The line cap on the notes depends on whether
 * the screen is taller than it is wide when the view is built. The views start with placeholder
 * text, so callers fill them in and attach listeners through the getters.
 */
package cc.sylerel.framework.updateplugin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.updateplugin.inter.PictureDatas;

//自定义弹窗的布局
public class CustomDialogView extends LinearLayout {

    private ImageView mCloseView;
    private TextView mTitleView;
    private DownloadProgressButton mDownloadButton;
    private TextView mSizeView;
    private TextView mContentView;

    //布局方向
    int ORIENTATION_VERTICAL = 1;  //垂直的
    /**
     * These are the values getOrientations returns: 1 when the screen is taller than wide, 2
     * otherwise.
     */
    int ORIENTATION_HORIZONTAL =2;

    public CustomDialogView(Context context, Activity at) {
        super(context);

        init();
    }

    private void init() {
        //先清除所有的view
        removeAllViews();

        //设置内边距
        int parentPadding = dp2px(15);
        // On a screen with density 2.0, dp2px(15) gives 30 pixels of padding on each side.
        setPadding( parentPadding, parentPadding, parentPadding, parentPadding);

        //设置页面的宽度
        ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(parentParams);

        //设置页面的颜色
        setBackgroundColor(Color.parseColor("#000000"));

        //设置拓展方向，默认为垂直方向
        setOrientation(LinearLayout.VERTICAL);

        //标题部分的区域
        LinearLayout subLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams subParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLayout.setLayoutParams(subParams);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);

        //标题View
        mTitleView = new TextView(getContext());
        mTitleView.setTextSize(20);
        mTitleView.setTextColor(Color.parseColor("#FFFFFF"));
        mTitleView.setText("是否升级到最新的版本？");
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setSingleLine();
        // Zero width with weight 1 lets the title take all width left after the 20dp close icon,
        // so a long title is cut with an ellipsis instead of pushing the icon out of the row.
        LayoutParams titleParams = new LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1);
        mTitleView.setLayoutParams(titleParams);

        //关闭的View
        mCloseView = new ImageView(getContext());
        mCloseView.setLayoutParams(new ViewGroup.LayoutParams(dp2px(20), dp2px(20)));
        // The close icon bitmap is decoded from Base64 data held in PictureDatas each time the
        // layout is built, then shown in a 20dp square.
        byte[] datas = Base64.decode(PictureDatas.closeDatas, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
        mCloseView.setImageBitmap(bitmap);


        // Indexes 0 and 1 keep the title on the left and the close icon on the right.
        subLayout.addView(mTitleView, 0);
        subLayout.addView(mCloseView, 1);

        addView(subLayout);

        mContentView = new TextView(getContext());
        mContentView.setTextSize(18);
        mContentView.setTextColor(Color.parseColor("#FFFFFF"));
        mContentView.setText("游戏版本新特性：");

        //设置最大多少行
        if (getOrientations() == ORIENTATION_VERTICAL) {
            //竖屏
            mContentView.setMaxLines(10);
        } else {
            //横屏
            mContentView.setMaxLines(5);
        }

        // The max line count set above is 10 in portrait and 5 in landscape, read once at build
        // time, so a later rotation does not change it.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, dp2px(15), 0, 0);
        mContentView.setLayoutParams(contentParams);

        // Scrolling movement lets notes longer than the line cap be scrolled inside the text view
        // itself.
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());


        mSizeView = new TextView(getContext());
        mSizeView.setTextSize(18);
        mSizeView.setTextColor(Color.parseColor("#FFFFFF"));
        mSizeView.setText("更新大小为：");
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sizeParams.setMargins(0,dp2px(5),0, 0);
        mSizeView.setLayoutParams(sizeParams);

        //下载按钮
        mDownloadButton = new DownloadProgressButton(getContext());
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,dp2px(40));
         // The button is 40dp tall and inset a further 15dp on each side inside the parent
         // padding.
         downloadParams.setMargins(dp2px(15),dp2px(10), dp2px(15),0);
         mDownloadButton.setLayoutParams(downloadParams);

        addView(mContentView);
        addView(mSizeView);
        addView(mDownloadButton);
    }


    public int getOrientations() {
        //获取屏幕方向
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Raw display width and height are compared, so 1080 by 1920 returns 1, while a square or
        // wider screen returns 2.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width < height? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL;
    }


    private int dp2px(int value) {
        // Converts dp to pixels by the display density, with the cast truncating: 15 dp at density
        // 2.75 is 41.25 and becomes 41.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }


    /**
     * Each getter returns the view instance created in init, which the caller uses to set text and
     * click handling.
     */
    public TextView getTitleView() {
        return mTitleView;
    }

    public DownloadProgressButton getDownloadButton() {
        return mDownloadButton;
    }

    public ImageView getCloseView() {
        return mCloseView;
    }

    public TextView getSizeView() {
        return mSizeView;
    }

    public TextView getContentView() {
        return mContentView;
    }
}
