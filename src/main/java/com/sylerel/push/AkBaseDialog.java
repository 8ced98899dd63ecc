/*
 * A Dialog base class that keeps the status and navigation bars hidden. In onCreate it posts a
 * runnable that sets system UI flags on the window's decor view. It posts the runnable again
 * whenever the bars' visibility changes, so the bars are hidden again after the system shows them.
 * The one-argument constructor stretches the window to fill its parent. The themed constructor
 * removes the title and turns off cancelling by the back key or by an outside touch.
 */
package com.sylerel.push;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

public class AkBaseDialog extends Dialog {

	public AkBaseDialog(Context context) {
		super(context);
		getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}
	public AkBaseDialog(Context context, int theme) {
		super(context, theme);
		// requestFeature has to run before any content is set, so subclasses should call
		// setContentView only after this constructor.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		 
	}
	
	/**
	 * Created in onCreate, so mHideRunnable cannot be posted before the dialog is created.
	 */
	private Handler sHandler;
    Runnable mHideRunnable = new Runnable() {
        @SuppressLint("NewApi")
		@Override
        public void run() {
            int flags;
            // From KitKat, immersive sticky mode lets a swipe show the bars briefly and then hides
            // them again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN 
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                // Below KitKat only the navigation bar is hidden, and the system clears this flag
                // on the next touch.
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHandler = new Handler();
        sHandler.post(mHideRunnable);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Posting again reapplies the flags each time the system changes bar
                    // visibility, for example after a touch clears HIDE_NAVIGATION.
                    sHandler.post(mHideRunnable);
                }
            });
        }
    }
}
