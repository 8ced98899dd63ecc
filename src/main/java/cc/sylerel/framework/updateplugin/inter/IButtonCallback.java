/*
 * Callback for a button click, handed the clicked View.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

public interface IButtonCallback {
	void onClick(View v);
}
