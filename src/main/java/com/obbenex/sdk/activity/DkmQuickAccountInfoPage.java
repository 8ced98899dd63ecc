/*
 * Shows the user's channel accounts (those with a partner id) in a dialog list, then captures the
 * dialog's content as an image and saves it to the camera folder. onCreate fills the list and the
 * highlighted tip, then registers a layout listener. Once a layout pass runs with accounts present
 * and the dialog showing, loadBitmapFromView renders the content, saveFile writes it as a JPEG and
 * ImageShow asks the media scanner to index it. The dialog then closes five seconds later. The
 * captured bitmap stays in mBitmap, which showSplash draws as a full-screen toast background.
 */
package com.obbenex.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.adapter.QuickAccountInfoAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 用户浏览账号列表
 *
 */
public class DkmQuickAccountInfoPage extends DkmBaseDialogAct {
    private RelativeLayout contentLayout ;
    private ArrayList<UserData> mChannelUsers = new ArrayList<>();
    private ListView quickLoginInfoListView;
    /**
     * Root of external storage when it is mounted, otherwise the fixed path /mnt/sdcard; computed
     * once when the class loads.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard"; //保存到SD卡
    /**
     * Every saved image lands under this folder; saveFile appends its path argument to it, so an
     * empty path writes straight into DCIM/Camera/.
     */
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";//保存的确切位置
    private TextView tvtip;
    /**
     * Last captured image of contentLayout, rewritten on each layout pass while the listener is
     * registered and read by showSplash; null until the first capture.
     */
    private Bitmap mBitmap;


    public DkmQuickAccountInfoPage(Context context) {
        super(context);
    }

    public DkmQuickAccountInfoPage(Context context, int Style) {
        super(context, Style);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkm_quicklogin_info"));

        contentLayout = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "content"));
        quickLoginInfoListView = (ListView) findViewById(ResourcesUtil.getViewID(mContext, "quick_login_info_listview"));
        tvtip = (TextView)findViewById(ResourcesUtil.getViewID(mContext,"tvtip"));
        ArrayList<UserData> mUsers = AppUtil.getAllUserData(mContext);
        // Only accounts with a non-empty partner id are kept, so mChannelUsers may end up empty;
        // the list then shows nothing and the image is never saved.
        for(int i = 0; i < mUsers.size(); i ++){//把有渠道用户的号放进数组
            if( !StringUtil.isEmpty(mUsers.get(i).getPartnerId())) {
                mChannelUsers.add(mUsers.get(i));
            }
        }
        QuickAccountInfoAdapter adapter = new QuickAccountInfoAdapter(mContext, mChannelUsers);
        quickLoginInfoListView.setAdapter(adapter);
        String tip = mContext.getString(ResourcesUtil.getStringId(mContext, "dkm_quicklogin_tip"), AppInfo.getAppName());
        // The app name is located inside the formatted tip so only that substring is recoloured;
        // e.g. for the tip "Save the accounts of Foo" and the name "Foo", indexOf gives 21 and the
        // span covers 21 to 24.
        int usernamelong = tip.indexOf(AppInfo.getAppName());
        SpannableString tipSpan = new SpannableString(tip);//更改字段颜色
        tipSpan.setSpan(new ForegroundColorSpan(AkSDK.getInstance().getActivity().getResources().getColor(ResourcesUtil.getColorId(AkSDK.getInstance().getActivity(), "dkm_gray_text_333333"))), usernamelong, AppInfo.getAppName().length() + usernamelong, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvtip.setText(tipSpan);


        // The capture waits for a global layout pass because the views have no width or height
        // before layout.
        quickLoginInfoListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A new bitmap is rendered on every layout pass while this listener is registered,
                // including passes where nothing is saved.
                mBitmap = loadBitmapFromView(contentLayout,false);
                if (mBitmap != null) {
                    try {
                        //存在账号
                        if (mChannelUsers != null && mChannelUsers.size() > 0 && isShowing()) {
                            // Removed before saving, so the image is written once per dialog even
                            // if the write throws.
                            quickLoginInfoListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);//只保存一次
                            // The file name is fixed per app, so a later save replaces the earlier
                            // image instead of adding a new one.
                            saveFile(mBitmap, "星辰账号信息" + AppInfo.getAppName()+ ".jpg", "");
                            ToastUtil.showToast(AkSDK.getInstance().getActivity(), "相关信息已保存到相册");
                            // The Handler binds to the current thread's looper, the UI thread
                            // inside a layout callback, and closes the dialog 5000 ms after the
                            // save.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 5000);

                        }
                    } catch (IOException e) {
                        // A failed write is only logged; the listener is already removed, so no
                        // retry happens.
                        e.printStackTrace();
                    }

                } else {
                    Log.i("CACHE_BITMAP", "DrawingCache=null");
                }
            }
        });

    }


    /**
     * Broadcasts a media-scanner request for the file so the gallery lists the newly written
     * image, sent through the SDK's current activity rather than this dialog's context.
     */
    public void ImageShow(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        AkSDK.getInstance().getActivity().sendBroadcast(intent);
    }


    /**
     * 保存图片
     * @param bm  保存图片位图
     * @param fileName 保存文件名
     * @param path 保存文件路径
     */
    public  void  saveFile(Bitmap bm, String fileName, String path) throws IOException {
        // With path "" this is SAVE_REAL_PATH itself; a non-empty path becomes a subfolder,
        // created together with any missing parents.
        String subForder = SAVE_REAL_PATH + path;
        File foder = new File(subForder);
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, fileName);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        // FileOutputStream truncates an existing file, so the new JPEG replaces any earlier
        // content of the same name.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Quality 100 keeps the JPEG as close to the bitmap as the format allows; the stream is
        // flushed and closed before the scanner is notified, so it indexes complete data.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();

        //保存后通知相册更新
        ImageShow(myCaptureFile);
    }

    /*
    * 将视图绘制为位图
    * */
    public Bitmap loadBitmapFromView(View v,boolean isParemt) {

        Bitmap screenshot = null;
        if(v==null){
            return  null ;
        }

        // The bitmap matches the view's current laid-out size, so the view must already be
        // measured; a null view returns null instead.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // Shifting by the negative scroll offsets places the currently visible part of a scrolled
        // view at the bitmap's origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    /**
     * 展示图片
     */
    public void showSplash(final Activity act, final int time)
    {
        // The toast and the window's system UI flags are handled on the UI thread, so all work is
        // posted there.
        act.runOnUiThread( new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {

                final Toast toast = new Toast(act.getApplicationContext());
                View view = new View(act.getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                view.setLayoutParams(params);
                // The activity's system UI visibility is captured before it changes, so the detach
                // listener can restore it when the toast's view leaves the window.
                final int sysUiFlag = act.getWindow().getDecorView().getWindowSystemUiVisibility();
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        System.out.println("------onViewDetachedFromWindow");
                        act.getWindow().getDecorView().setSystemUiVisibility(sysUiFlag);
                    }

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        System.out.println("------onViewAttachedToWindow");
                    }
                });

                // Filling both axes with a MATCH_PARENT view makes the toast cover the whole
                // screen.
                toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.FILL_VERTICAL,0,0);
                toast.setView(view);
                toast.setDuration(time);

                Drawable drawable = null ;
                if(mBitmap!=null){
                    drawable = new BitmapDrawable(act.getResources(),mBitmap);
                }

                try
                {
                    // Reflection reaches the toast's internal window parameters to replace their
                    // flags; if a field lookup fails, the exception is logged and the toast keeps
                    // its default flags.
                    Field mTN = toast.getClass().getDeclaredField("mTN");
                    mTN.setAccessible(true);
                    Field mParams = Class.forName("android.widget.Toast$TN").getDeclaredField("mParams");
                    mParams.setAccessible(true);
                    WindowManager.LayoutParams toastParam = (WindowManager.LayoutParams)mParams.get(mTN.get(toast));
                    toastParam.flags = 0;
                    // Not focusable and not touchable lets input pass to the activity underneath,
                    // while the layout flags let the image span the full screen.
                    toastParam.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN| WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                int curApiVersion = android.os.Build.VERSION.SDK_INT;
                // Nothing is shown until a capture exists; the captured image becomes the toast's
                // background and the activity's navigation is hidden while it is visible.
                if(null != drawable) {
                    // API 19 and later use a fixed combined flag value; older versions only hide
                    // the navigation bar.
                    int flags = curApiVersion >= 19? 5894 : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    toast.getView().setBackgroundDrawable(drawable);
                    act.getWindow().getDecorView().setSystemUiVisibility(flags);
                    toast.show();
                }
            }
        });
    }


}
