/*
 * Pairs an AlertDialog with the CustomDialogView shown in it, so callers can pass both as one
 * object; both fields stay null until their setters are called.
 */
package cc.sylerel.framework.updateplugin.entity;

import android.app.AlertDialog;

import cc.sylerel.framework.updateplugin.view.CustomDialogView;

public class DialogViewEntity {

	private AlertDialog alertDialog;
	private CustomDialogView customDialogView;
	
	public AlertDialog getAlertDialog() {
		return alertDialog;
	}
	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}
	public CustomDialogView getCustomDialogView() {
		return customDialogView;
	}
	public void setCustomDialogView(CustomDialogView customDialogView) {
		this.customDialogView = customDialogView;
	}
	
	
	
}
