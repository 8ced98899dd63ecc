/*
 * Extends AkBaseDialog and keeps the Context passed to either constructor in the public mContext
 * field.
 */
package com.sylerel.push;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.util.ResourcesUtil;

public class AkBaseActivity extends AkBaseDialog{
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public  AkBaseActivity(Context context){
        // The theme id comes from ResourcesUtil.getStyleId with a fixed style name, so callers
        // need not pass one.
        super(context, ResourcesUtil.getStyleId(context,"dkmpask_notice_ActDialog"));
        this.mContext = context;

    }
    public AkBaseActivity(Context context, int theme){
        super(context, theme);
        this.mContext = context;
    }

}
