/*
 * Callback for a close action, handed the clicked View.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

public interface ICloseViewCallback {
	void onClick(View v);
}
