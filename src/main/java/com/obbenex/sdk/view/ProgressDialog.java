/*
 * Builds and reuses one shared, non-cancelable loading dialog whose image view plays a looping
 * frame animation. createDialog fills a static instance that later calls return.
 * onWindowFocusChanged starts the animation once the window gets focus, and setMessage writes into
 * the shared instance's views rather than this object's own.
 */
package com.obbenex.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

import com.obbenex.sdk.activity.DkmBaseDialog;

public class ProgressDialog extends DkmBaseDialog{
	/**
	 * The one instance handed out by createDialog and the only place the view methods look up
	 * their views; it is assigned only in createDialog.
	 */
	private static ProgressDialog customProgressDialog = null;
	private Context context = null;
	
    public ProgressDialog(Context context){
        super(context);
        this.context = context;
    }
    
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
     
    public static ProgressDialog createDialog(Context context){
    	// Reuses the instance unless none exists or its getContext() is not the very object passed
    	// in; in that case a new one is built with the named style.
    	if(customProgressDialog==null ||customProgressDialog.getContext()!=context){
	        customProgressDialog = new ProgressDialog(context,ResourcesUtil.getStyleId(context, "ProgressDialog"));
	        // Neither the back key nor a touch outside closes the dialog, so the caller has to
	        // dismiss it.
	        customProgressDialog.setCancelable(false);
	        customProgressDialog.setCanceledOnTouchOutside(false);
	        customProgressDialog.setContentView(ResourcesUtil.getLayoutId(context, "progress_dialog"));
	        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    	}
        return customProgressDialog;
    }
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        
        if (customProgressDialog == null){
            return;
        }
         
        ImageView imageView = (ImageView) customProgressDialog.findViewById(ResourcesUtil.getViewID(context, "loadingImageView"));
        Drawable loading1 = ResourcesUtil.getDrawable("loading_1");
        Drawable loading2 = ResourcesUtil.getDrawable("loading_2");
        Drawable loading3 = ResourcesUtil.getDrawable("loading_3");
        
        // Three frames of 100 ms each, repeating, give a 300 ms cycle; if any of the drawables is
        // missing, this step is skipped and the layout's own background stays.
        if(loading1!=null && loading2!=null && loading3!=null) {
        	AnimationDrawable animationDrawable = new AnimationDrawable();
        	animationDrawable.setOneShot(false);
        	animationDrawable.addFrame(loading1, 100);
        	animationDrawable.addFrame(loading2, 100);
        	animationDrawable.addFrame(loading3, 100);
        	imageView.setBackgroundDrawable(animationDrawable);
        }
        
        // Precondition: the image's background must be an AnimationDrawable at this point, either
        // set above or given by the layout, or the cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
     
    /**
     * 
     * [Summary]
     *       setTitile 标题
     * @param strTitle
     * @return
     *
     */
    public ProgressDialog setTitile(String strTitle){
        return customProgressDialog;
    }
     
    /**
     * 
     * [Summary]
     *       setMessage 提示内容
     * @param strMessage
     * @return
     *
     */
    public ProgressDialog setMessage(String strMessage){
        // If the id is not found the text is left unchanged, and the shared instance is still
        // returned.
        TextView tvMsg = (TextView)customProgressDialog
                .findViewById(ResourcesUtil.getViewID( context, "id_tv_loadingmsg"));
         
        if (tvMsg != null){
        	tvMsg.setText(strMessage);
        }
         
        return customProgressDialog;
    }
}
