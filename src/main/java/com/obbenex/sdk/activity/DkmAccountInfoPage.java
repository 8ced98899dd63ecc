/*
 * Shows a dialog with a username and password, renders its content layout to a bitmap and saves
 * that bitmap as a JPEG in the camera folder of external storage. The constructors only store the
 * two strings, and onCreate does the rest. It inflates the layout, fills the text views and lays
 * the content out at its natural size. It then draws the content with loadBitmapFromView and
 * writes it with saveFile, which asks the media scanner through ImageShow to index the new file.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DkmAccountInfoPage extends DkmBaseDialogAct{

    private TextView tvusername;
    private TextView tvuserpwd;
    private TextView tvtip;
    private LinearLayout contentLayout;
    private String mUsername="";
    private String mUserpwd="";
    /**
     * Resolved once when the class loads: the external storage root if it is mounted at that
     * moment, otherwise a fixed sdcard path. Mounting storage later does not change it.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState()
            .equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Folder that saveFile writes into; saveFile appends its path argument directly, so the
     * trailing slash keeps the two parts separate.
     */
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH
            + "/DCIM/Camera/";
    public DkmAccountInfoPage(Context context,String username,String userpwd) {
        super(context);
        this.mUsername = username;
        this.mUserpwd = userpwd;
    }
    public DkmAccountInfoPage(Context context, String username, String userpwd, int Style) {
        super(context, Style);
        this.mUsername = username;
        this.mUserpwd = userpwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkm_login_info"));
        contentLayout = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,"content"));
        tvusername = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tvusername"));
        tvuserpwd = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tvuserpwd"));
        tvtip = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tvtip"));
        contentLayout.setDrawingCacheEnabled(true);
        // UNSPECIFIED in both directions lets the layout take its natural size while it is not
        // attached to a window. The layout call that follows gives it a real width and height,
        // which loadBitmapFromView reads.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentLayout.layout(0,0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        tvusername.setText(this.mUsername);
        tvuserpwd.setText(this.mUserpwd);
        String tip=mContext.getString(ResourcesUtil.getStringId(mContext, "dkm_quicklogin_tip"),AppInfo.getAppName());
        // The colored span starts where the app name appears in the formatted tip and runs for the
        // name's length. For example, a three-letter name at index 4 colors characters 4 to 6.
        int usernamelong=tip.indexOf(AppInfo.getAppName());
        SpannableString  tipSpannable = new SpannableString(tip);
        tipSpannable.setSpan(new ForegroundColorSpan(AkSDK.getInstance().getActivity().getResources().getColor(ResourcesUtil.getColorId(AkSDK.getInstance().getActivity(), "dkm_gray_text_333333"))), usernamelong, usernamelong+AppInfo.getAppName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvtip.setText(tipSpannable);
        // A second measure and layout pass is needed because the first ran before the texts were
        // set, and the bitmap size comes from this layout.
        contentLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));//按填入的账号密码重新计算大小
        contentLayout.layout(0,0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        Bitmap bitmap=loadBitmapFromView(contentLayout, false);
        if(null != bitmap)
        {
            try {
                // The username is part of the file name, so each account gets its own image, and
                // saving again for the same username overwrites the earlier image.
                saveFile(bitmap, "游戏用户"+this.mUsername+".jpg", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else
        {
            Log.i("CACHE_BITMAP", "DrawingCache=null");
        }
    }
    /**
     * Creates the folder and the file as needed and writes the bitmap as a JPEG at quality 100.
     * The stream is closed by try-with-resources before the scan request is sent. An IOException
     * from creating or writing the file reaches the caller.
     */
    public void saveFile(Bitmap bm, String fileName, String path)
            throws IOException {
        String subForder = SAVE_REAL_PATH + path;
        File foder = new File(subForder);
        if (!foder.exists()) {
            foder.mkdirs();
        }

        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        }
        ImageShow(myCaptureFile);
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap that has the view's current laid-out size. A
     * width or height of zero makes createBitmap throw, so onCreate lays the content out first.
     * The second argument is never read.
     */
    public  Bitmap loadBitmapFromView(View v, boolean isParemt) {
        if (v == null) {
            return null;
        }
        //生成后的图片宽、高
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        //偏移需要合成的view，确保和描述的view相对位置相同
        c.translate(-v.getScrollX(),- v.getScrollY());
        //绘制view
        v.draw(c);
        return screenshot;
    }

    /**
     * Sends a media scanner broadcast for the file's URI through the SDK's current activity so
     * that gallery apps can list the image.
     */
    public void ImageShow(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        AkSDK.getInstance().getActivity().sendBroadcast(intent);
    }
}
