/*
 * Hosts the update dialog. On creation it reads the ApkInfo passed under the "apkInfo" extra and
 * hands it, with the SDK's activity and itself, to the BaseModule singleton. On destroy it
 * releases the module's attachment and, unless the module's isClose flag is set, relaunches
 * itself.
 */
package cc.sylerel.framework.updateplugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.updateplugin.core.BaseModule;
import cc.sylerel.framework.updateplugin.entity.ApkInfo;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

/*
 * 承载更新对话框的Activity,未关闭时销毁后会重新启动自身
 */
public class MyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSerializableExtra returns null when the extra is absent, so such a launch passes null
        // to init.
        ApkInfo apkInfo = (ApkInfo) getIntent().getSerializableExtra("apkInfo");
        AKLogUtil.e("AkSDK_Update", "MyActivity: onCreate");
        BaseModule.getInstance().init(AkSDK.getInstance().getActivity(), this, apkInfo);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AKLogUtil.e("AkSDK_Update", "MyActivity: onDestroy");
        //释放Handler对象
        BaseModule.getInstance().onAttachDestroy();

        //判断是否需要重启Activity
        if (!BaseModule.getInstance().isClose) {

            Intent intent = new Intent(MyActivity.this, MyActivity.class);
            // The relaunch takes ApkInfo from the module, not from this activity's own intent.
            intent.putExtra("apkInfo", BaseModule.getInstance().getApkInfo());
            startActivity(intent);
        }
    }


}
