/*
 * Personal-center activity that sets its "type" extra to "kefu" before the parent onCreate runs.
 */
package cc.sylerel.framework.extend;

import android.os.Bundle;

import com.obbenex.sdk.activity.DkmPersoncenter;

/**
 * 客服中心：个人中心打开在客服页（type=kefu），其余页签可切换
 */
public class AkCustomerAct extends DkmPersoncenter {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An existing type extra is kept, so callers can still open another tab; the extra is
        // added before super.onCreate, so it is already in the intent when the parent's onCreate
        // runs.
        if (!getIntent().hasExtra("type")) {
            getIntent().putExtra("type", "kefu");
        }
        super.onCreate(savedInstanceState);
    }
}
