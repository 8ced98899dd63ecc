/*
 * A centred confirm/cancel dialog whose style, layout and views are found by name at runtime
 * through ResourcesUtil. The constructor inflates the layout, looks up the views and sets this
 * dialog as the click listener of both buttons. Callers can change the texts one at a time or all
 * together through replaceResource, and can register a GameDialogListener. A click on either
 * button dismisses the dialog and then tells the listener which button was pressed.
 */
package com.sylerel.push;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

public class RaltatoAlertDailog extends Dialog implements  View.OnClickListener{
    private Context mContext;
    private GameDialogListener listener;
    private LinearLayout buttonLayout;
    private TextView messageTextView,title_icon;
    private ImageView mBack;
    private Button commintBtn,cancelBtn;
    public RaltatoAlertDailog(Context context) {
        // The theme is looked up by resource name, so the style raltato_ProgressDialog must exist
        // in the app's resources.
        super(context, ResourcesUtil.getStyleId(context,"raltato_ProgressDialog"));
        mContext = context;
        setContentView(ResourcesUtil.getLayoutId(context,"raltato_game_dialog"));
        // Changes the window attributes in place so the dialog sits in the middle of the screen.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        buttonLayout = (LinearLayout)findViewById(ResourcesUtil.getViewID(context,"game_dialog_layout"));
        messageTextView = (TextView)findViewById(ResourcesUtil.getViewID(context,"dialog_message"));
        // Despite the id iv_logo, this view is used as a TextView, and its text is the title.
        title_icon=(TextView) findViewById(ResourcesUtil.getViewID(context, "iv_logo"));
        mBack=(ImageView) findViewById(ResourcesUtil.getViewID(context, "iv_question"));
        // This image view is always hidden and nothing else in the class uses it.
        mBack.setVisibility(View.GONE);
        // Both buttons are searched only inside game_dialog_layout, so the layout must put them in
        // that container.
        commintBtn = (Button)buttonLayout.findViewById(ResourcesUtil.getViewID(context,"sure"));
        commintBtn.setOnClickListener(this);

        cancelBtn = (Button)buttonLayout.findViewById(ResourcesUtil.getViewID(context,"cancel"));
        cancelBtn.setOnClickListener(this);
    }
    /**
     * Sets the title, the message and both button labels in one call.
     */
    public void replaceResource(String logoIcon,String tip,String sure,String cancel){
    	title_icon.setText(logoIcon);
    	messageTextView.setText(tip);
    	commintBtn.setText(sure);
    	cancelBtn.setText(cancel);
    }

    public void setMessage(String mssage){
        messageTextView.setText(mssage);

    }
    public void setCancelButtonShow(boolean isShow){
        if (isShow){
            cancelBtn.setVisibility(View.VISIBLE);
        }else {
            // GONE also frees the button's space, so the layout shows only the confirm button.
            cancelBtn.setVisibility(View.GONE);
        }
    }
    public void setCancelButtonMsg(String msg){
        cancelBtn.setText(msg);
    }
    public void setCommitButtonMsg(String msg){
        commintBtn.setText(msg);
    }
    public interface GameDialogListener{
        void onclick();
        void onCencel();
    }

    /**
     * Passing null is allowed, and then a click on either button only dismisses the dialog.
     */
    public void setDialogListener(GameDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, and dismiss runs before the callback, so the listener is
        // called while the dialog is already closing.
        if (v.getId() == commintBtn.getId()){
            dismiss();
            if (listener != null){
                listener.onclick();
            }
        }
        // This check is separate from the confirm check, so one click could match both only if the
        // two buttons shared an id.
        if (v.getId() == cancelBtn.getId()){
            dismiss();
            if (listener != null){
                listener.onCencel();
            }
        }
    }

    public void onCencel(View v) {
        if (v.getId() == cancelBtn.getId()){
            dismiss();
        }
    }
}
