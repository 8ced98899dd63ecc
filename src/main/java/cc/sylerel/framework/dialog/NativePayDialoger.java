/*
 * Shows a recharge dialog for one order, lets the user pick a pay channel, and starts payment for
 * the chosen one through a single process-wide instance. initDialoger must run first: it inflates
 * the layout, parses the channel JSON into PayEntity objects, builds either the landscape or the
 * portrait channel list from the orientation setting, and creates the dialog. Each channel row
 * owns a RadioButton kept on its PayEntity, and the click handlers keep exactly one checked. The
 * pay click reads the checked entity, fires tracking events and posts startPay to the main thread,
 * which opens either YouYuPay or a wapPaymentActivity. Channel icons come from a cache folder or a
 * background download, and reach their ImageView through a main-looper Handler.
 */
package cc.sylerel.framework.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.ImageEntity;
import cc.sylerel.framework.bean.PayEntity;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.layout.NewlineLinearLayout;
import cc.sylerel.framework.payplugin.YouYuPay;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.recharge.wap.wapPaymentActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppInfo;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativePayDialoger implements View.OnClickListener {
    /**
     * The message code for icon delivery; mMainHandler ignores messages with any other code.
     */
    private static final int MSG_LOAD_IMAGE = 10086;
    /**
     * Created eagerly and never replaced, so the fields below keep the last order's values until
     * the next initDialoger call overwrites them.
     */
    private static final NativePayDialoger sDialoger = new NativePayDialoger();

    private Activity mActivity;
    private NativePayDialog mPayDialog;

    private View mRootViews;

    /**
     * The raw channel array is kept only so onBackPressed can pass it to PayBackDialog.
     */
    private JSONArray mPayChannels;
    private AkPayParam mPayParam;
    /**
     * Parsed channels, in JSON order except that entries which fail to parse are dropped. Each
     * entity also carries the RadioButton bound to it, and that button's checked state is the only
     * record of the user's choice.
     */
    private List<PayEntity> mPayEntities;
    /**
     * The "pay" field of the entity that was checked at the last pay click; startPay and the tips
     * dialog receive it.
     */
    private String mPayType;
    /**
     * The orientation setting; "0" selects the landscape layout path, and any other value selects
     * portrait.
     */
    private String ori="0";
    /**
     * The caller's user-info map, returned by getUserInfo and forwarded unchanged to
     * PayBackDialog.
     */
    private HashMap<String, String> mHashMap=new HashMap<>();

    private NativePayDialoger() {}

    public String getPayType() {
        return mPayType;
    }

    // 保存当前所选择的支付方式名称
    public static String sNowPayType = "";
    /**
     * Set to the same name as sNowPayType at each pay click. startPay and showTipsDialog read this
     * instance copy, while the checkStateFor methods read the static one.
     */
    public String mNowPayType = "";

    public static NativePayDialoger getInstance() {
        return sDialoger;
    }

    /**
     * Both ids are resolved at runtime by resource name; onClick compares clicked view ids against
     * them to tell the back button from the pay button.
     */
    private int resBackId;
    private int resPayId;

    private TextView tv_button_price;

    /**
     * Bound to the main looper so an icon decoded on a download thread is set on its ImageView
     * from the UI thread. msg.obj must be an ImageEntity.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_IMAGE) {
                ImageEntity ie = (ImageEntity) msg.obj;
                Bitmap bitmap = ie.getBitmap();
                ImageView imageView = ie.getImageView();

                imageView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Must run before show(), and again after any dismiss(), because dismiss() clears mPayDialog.
     * For example, an orientation value of "1" builds the portrait list, while a missing value
     * defaults to "0" and builds the landscape grid.
     */
    public void initDialoger(Activity activity, AkPayParam payParam, JSONArray payChannels,HashMap<String, String> hashMap) {
        int layoutId = ResourcesUtil.getLayoutId(activity, "dkm_layout_recharge_center");
        mRootViews = View.inflate(activity, layoutId, null);
        mActivity = activity;
        mPayParam = payParam;
        mHashMap=hashMap;

        mPayChannels = payChannels;
        // Channels are parsed before either view init runs, because both layouts iterate
        // mPayEntities to build their rows.
        initPayEntity(payChannels);
        ori = PlatformConfig.getInstance().getData("orientation","0");
        AKLogUtil.e("NativePayDialoger :orientation -> "+ori);
        if ("0".equals(ori)) {
            initLandView();
        } else {
            initPortView();
        }

        // Each call builds a new dialog around the freshly inflated root view.
        mPayDialog = new NativePayDialog(activity);
        mPayDialog.setContentView(mRootViews);
    }


    public HashMap<String,String> getUserInfo(){
       return mHashMap;
    }


    public void setPayParam(AkPayParam payParam) {
        mPayParam = payParam;
    }

    /**
     * The portrait layout shows the game name, the role and the price, wires the back and pay
     * buttons, and lists channels in a ListView.
     */
    private void initPortView() {
        TextView tv_gamename = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_gamename"));
        tv_gamename.setText(AppInfo.getAppName());

        TextView tv_account = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_role"));
        tv_account.setText(mPayParam.getRoleName());

        TextView tv_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_payprice"));
        tv_price.setText(mPayParam.getPrice()+"元");

        tv_button_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_button_price"));
        String content =String.format("立即充值 %s 元",mPayParam.getPrice());
        tv_button_price.setText(content);

        resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
        mRootViews.findViewById(resBackId).setOnClickListener(this);
        resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
        mRootViews.findViewById(resPayId).setOnClickListener(this);

        initPortPayChannelIcon();     //初始化可支付类型
    }

    public AkPayParam getPayParam(){
        return mPayParam;
    }

    /**
     * The landscape layout shows the price and a formatted role line, wires the same two buttons,
     * and lays the channels out in a wrapping row.
     */
    private void initLandView() {
        TextView tv_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_price"));
        tv_price.setText(mPayParam.getPrice()+"元");

        TextView tv_role = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_role"));
        String s = String.format("充值角色：%s", mPayParam.getRoleName());
        tv_role.setText(s);

        tv_button_price = (TextView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity,
                "tv_recharge_center_button_price"));
        String content =String.format("立即充值 %s 元",mPayParam.getPrice());
        tv_button_price.setText(content);


        resPayId = ResourcesUtil.getViewID(mActivity, "rl_recharge_center_onpay");
        mRootViews.findViewById(resPayId).setOnClickListener(this);

        resBackId = ResourcesUtil.getViewID(mActivity, "iv_recharge_center_back");
        mRootViews.findViewById(resBackId).setOnClickListener(this);

        initLandPayChannelIcon();     //初始化可支付类型

    }


    /**
     * Each of these four methods runs checkState only when the name saved at the last pay click
     * contains its channel keyword, so only the matching callback closes the dialog.
     */
    public void checkStateForWeiXin() {
        if (sNowPayType.contains("微信")) {
            AKLogUtil.d("checkStateForWeiXin");
            checkState();
        }
    }

    public void checkStateForAlipay() {
        if (sNowPayType.contains("支付宝")) {
            AKLogUtil.d("checkStateForAlipay");
            checkState();
        }
    }

    public void checkStateForUnpay() {
        if (sNowPayType.contains("银联")) {
            AKLogUtil.d("checkStateForUnpay");
            checkState();
        }
    }

    public void checkStateForYouyu() {
        if (sNowPayType.contains("游娱")) {
            AKLogUtil.d("checkStateForYouyu");
            checkState();
        }
    }

    public void checkStateForOther() {
        if (TextUtils.isEmpty("")) {
            return;
        }
        if (sNowPayType.contains("微信")) {
            return;
        }
        if (sNowPayType.contains("支付宝")) {
            return;
        }
        if (sNowPayType.contains("银联")) {
            return;
        }
        if (sNowPayType.contains("游娱")) {
            return;
        }

        AKLogUtil.d("checkStateForOther");
        checkState();
    }

    /**
     * Resets both pay flags on ImplPublicPayPlugin and lets checkOrderId check the order. It then
     * dismisses, which nulls mPayDialog, so a later show() needs initDialoger first.
     */
    private void checkState() {
        ImplPublicPayPlugin.sTipsPayNow = 0;
        ImplPublicPayPlugin.sPayNow = 1;
        checkOrderId.checkState();
        dismiss();
    }

    public void show() {
        // This dereferences mPayDialog, so it relies on initDialoger having run since the last
        // dismiss.
        if (!mPayDialog.isShowing()) {
            mPayDialog.show();
        }
    }

    public void dismiss() {
        // The null check lets dismiss be called repeatedly; both checkState and the back and tips
        // paths call it.
        if (mPayDialog != null){
            mPayDialog.dismiss();
        }
        mPayDialog = null;
    }

    /**
     * The private overload always pays for the currently stored mPayParam.
     */
    private void startPay(String payType) {
        startPay(payType, mPayParam);
    }

    /**
     * 发起订单
     */
    public void startPay(final String payType, final AkPayParam payParam) {
        // Posted to the main looper because the work builds UI (wapPaymentActivity). The method
        // therefore returns before the order URL is built.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayEvent.payUpdata("pay_make_order_success");
                ImplPublicPayPlugin.sPayNow = 0;
                ImplPublicPayPlugin.sTipsPayNow = 0;
                // is_native=1 goes into the sorted map that dkmHttp.SdkPay receives along with the
                // order and the pay type.
                TreeMap<String, String> map = new TreeMap<>();
                map.put("is_native", "1");
                String url = dkmHttp.SdkPay(map, payParam, payType);
                AKLogUtil.d(url);
                // The branch depends on mNowPayType, the name saved at the last pay click, rather
                // than on the payType argument.
                if (mNowPayType.contains("游娱")) {
                    // 游娱支付需要创建本地订单
                    checkOrderId.addOrderId(x.app(), mPayParam.getOrderID(), mPayParam);
                    // 游娱支付由SDK本身发起
                    new YouYuPay(url);
                } else {
                    // Every other channel opens the returned URL in a wapPaymentActivity created
                    // over mActivity.
                    wapPaymentActivity wapDlg = new wapPaymentActivity(mActivity);
                    wapDlg.setAkPayParam(payParam);
                    wapDlg.setWebUrl(url);
                    wapDlg.show();
                }
            }
        });
    }

    /**
     * Each channel object may omit keys: a missing name becomes "未知" and the other fields default
     * to empty. An entry that throws, such as a non-object element, is logged and skipped. For
     * example, an array of three where the second element is not an object yields two entities.
     */
    private void initPayEntity(JSONArray payChannels) {
        mPayEntities = new ArrayList<>();
        mPayEntities.clear();

        AKLogUtil.i(payChannels.toString());
        for (int i = 0; i < payChannels.length(); ++i) {
            try {
                JSONObject jsObj = payChannels.getJSONObject(i);
                String name = jsObj.has("name") ? jsObj.getString("name") : "未知";
                String ico = jsObj.has("ico") ? jsObj.getString("ico") : "";
                String ico_url = jsObj.has("ico_url") ? jsObj.getString("ico_url") : "";
                String s = jsObj.has("pay") ? jsObj.getString("pay") : "";

                PayEntity pe = new PayEntity();
                pe.setName(name);
                pe.setIco(ico);
                pe.setIco_url(ico_url);
                pe.setPay(s);

                AKLogUtil.i(pe.toString());
                mPayEntities.add(pe);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows get their RadioButtons only when the adapter binds them. The item-click handler
     * unchecks every entity that has a button and then checks the tapped position's button.
     */
    private void initPortPayChannelIcon(){

        final ListView listView = (ListView) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "lv_recharge_center_listview"));
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < mPayEntities.size(); i++) {
                    RadioButton rb = mPayEntities.get(i).getRadioButton();
                    if (rb != null) {
                        rb.setChecked(false);
                    }
                }
                PayEntity pe = mPayEntities.get(position);
                pe.getRadioButton().setChecked(true);
            }
        });
    }

    /**
     * 初始化支付channel
     */
    private void initLandPayChannelIcon() {
        // Inflates one channel row per entity into a NewlineLinearLayout, then adds that wrapper
        // to the "layoutcontiner" view.
        LinearLayout vg = (LinearLayout) mRootViews.findViewById(ResourcesUtil.getViewID(mActivity, "layoutcontiner"));

        NewlineLinearLayout layout = new NewlineLinearLayout(mActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        for (int i = 0; i < mPayEntities.size(); i++) {
            View vChannel = View.inflate(mActivity, ResourcesUtil.getLayoutId(mActivity,"layout_dkm_recharge_center_channel"), null);
            ImageView ivChannel = (ImageView) vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "iv_recharge_center_channel"));

            PayEntity pe = mPayEntities.get(i);
            getBitmap(pe.getIco_url(), ivChannel);

            TextView tv_name = (TextView) vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payname"));
            tv_name.setText(pe.getName());

            RadioButton radioButton = (RadioButton) vChannel.findViewById(ResourcesUtil.getViewID(mActivity, "rb_recharge_center_channel"));

            // The rows have separate parents rather than one RadioGroup, so clicks go to onClick,
            // which unchecks all the others itself.
            radioButton.setOnClickListener(this);
            pe.setRadioButton(radioButton);

            layout.addView(vChannel);
        }

        // The first channel is preselected so a pay click works without a choice. With an empty
        // list nothing is checked, and the pay click does nothing.
        if (mPayEntities.size() != 0){
            PayEntity pe = mPayEntities.get(0);
            RadioButton rb = pe.getRadioButton();
            if (rb != null) {
                rb.setChecked(true);
            }
        }
        vg.addView(layout);
    }

    /**
     * A cache hit posts the stored bitmap at once. Otherwise a new thread downloads the icon,
     * posts it, and then writes it to the cache folder for later calls.
     */
    private void getBitmap(String bitmapURL, ImageView imageView) {
        boolean b = checkImageFile(bitmapURL,imageView);
        if(b){
            AKLogUtil.d("getBitmap","指定的图片已存在");
        }else{
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(bitmapURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Only the connect timeout is bounded at 5000 ms. Any status other than
                        // 200 is ignored, so the ImageView keeps whatever it showed before.
                        conn.setConnectTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream ins = conn.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(ins);
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_IMAGE;
                            ImageEntity ie = new ImageEntity();
                            ie.setBitmap(bitmap);
                            ie.setImageView(imageView);
                            msg.obj = ie;

                            // The bitmap is posted before the cache write so the icon appears
                            // without waiting on disk I/O.
                            mMainHandler.sendMessage(msg);

                            File cacheDir = mActivity.getCacheDir();
                            File picCacheDir = new File(cacheDir, "picCacheDir");
                            if (!picCacheDir.exists()) {
                                picCacheDir.mkdirs();
                            }
                            // The file name is the URL-safe, unwrapped Base64 of the URL. It must
                            // be derived exactly as in checkImageFile, or cached icons are never
                            // found.
                            String fileName = Base64.encodeToString(bitmapURL.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                            File targetFile = new File(picCacheDir, fileName);
                            targetFile.createNewFile();
                            fileName = targetFile.getAbsolutePath();
                            OutputStream ous = new FileOutputStream(fileName);
                            // Stored as PNG; the quality argument of 100 has no effect on lossless
                            // PNG.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);
                            ous.close();
                            ins.close();
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 检查本地是否已存在指定的图片
     * @param bitmapURL 图片链接
     * @return true 存在； false 不存在
     */
    private boolean checkImageFile(String bitmapURL,ImageView imageView){
               boolean b = false;
               File cacheDir = mActivity.getCacheDir();
               File picCacheDir = new File(cacheDir, "picCacheDir");
               if (!picCacheDir.exists()) {
                   picCacheDir.mkdirs();
               }
               String fileName = Base64.encodeToString(bitmapURL.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
               File[] files = picCacheDir.listFiles();
               // listFiles returns null if the folder could not be read or created; that counts as
               // a cache miss.
               if(files ==null)return b;
               // A linear scan of the folder that stops at the first file whose name equals the
               // encoded URL.
               for (File f : files){
                   String bitmapName = f.getName();
                   if(fileName.equals(bitmapName)){
                           Message msg = Message.obtain();
                           msg.what = MSG_LOAD_IMAGE;

                           Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                           ImageEntity ie = new ImageEntity();
                           ie.setBitmap(bitmap);
                           ie.setImageView(imageView);
                           msg.obj = ie;

                           mMainHandler.sendMessage(msg);
                           b = true;
                           return b;
                     }
             }
          return b;
  }

    @Override
    public void onClick(View v) {
        // A RadioButton click comes only from landscape rows. It clears every entity's button and
        // then checks the clicked one, so one channel stays selected.
        if (v instanceof RadioButton) {
            for (int i = 0; i < mPayEntities.size(); i++) {
                RadioButton rb = mPayEntities.get(i).getRadioButton();
                if (rb != null) {
                    rb.setChecked(false);
                }
            }

            RadioButton checkBox = (RadioButton) v;
            checkBox.setChecked(true);
        } else {
            int id = v.getId();
            // The first checked entity wins. If none is checked, the loop ends and no payment
            // starts.
            if (id == resPayId) {
                // 没有选中的支付方式时不发起支付
                for (PayEntity pe : mPayEntities) {
                    RadioButton rb = pe.getRadioButton();
                    if (rb != null) {
                        // 此处应该只有一个被选择的值
                        if (rb.isChecked()) {
                            mPayType = pe.getPay();
                            sNowPayType = pe.getName();
                            mNowPayType = pe.getName();      //保存当前支付方式
                            // The channel-specific event and pay_click_pay fire now; startPay
                            // fires pay_make_order_success later, once its posted runnable runs.
                            getPayUpdataName(mNowPayType);
                            PayEvent.payUpdata("pay_click_pay");        //发起支付
                            AKLogUtil.d("payType", mPayType);
                            startPay(mPayType);
                            return;
                        }
                    }
                }
            } else if (id == resBackId) {
                // The back button and an external onBackPressed call follow the same path.
                onBackPressed();
            }
        }
    }

    /**
     * The pay dialog is dismissed first, then the tips dialog opens with the same order, the pay
     * type and a short channel label.
     */
    public void showTipsDialog(){
        dismiss();
        PayTipsDialoger payTipsDialog = PayTipsDialoger.getInstance();
        String payName = getPayName(mNowPayType);
        payTipsDialog.init(mActivity,mPayParam,mPayType,payName);
        payTipsDialog.show();
    }

    //获取当前支付方式名称
    private String getPayName(String name){
        if(name.contains("微信")){
            return "微信";
        }else if(name.contains("支付宝")){
            return "支付宝";
        }else if(name.contains("银联")){
            return "银联";
        }else if(name.contains("游娱")){
            return "游娱玩";
        }else{
            return "充值";
        }
    }

    /**
     * 更新打点事件
     * @param name  支付名称
     */
    public void getPayUpdataName(String name){
               if(name.contains("微信")){
                   PayEvent.payUpdata("open_wechatpay_success");
                   PayEvent.payUpdata("pay_open_paynowwx_success");
               }else if(name.contains("支付宝")){
                   PayEvent.payUpdata("pay_open_alipay_success");
               }else if(name.contains("银联")){
                   PayEvent.payUpdata("pay_open_ucnionpay_success");
                   PayEvent.payUpdata("pay_open_ucpay_success");
               }else{
                   PayEvent.payUpdata("pay_open_other_success");
              }
         }

    /**
     * Closes this dialog and opens PayBackDialog with the same order, channels, user info and
     * entities, so the choice screen can be rebuilt from them.
     */
    public void onBackPressed() {
        dismiss();
        new PayBackDialog(mActivity, mPayParam, mPayChannels,mHashMap,mPayEntities).show();
        PayEvent.updata("pay_back_choose");
    }

    /**
     * 竖屏支付界面
     */
    private static class ViewHolder {
        private View rootView;
        private ImageView imageView;
        private TextView textView;
        private RadioButton radioButton;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public View getRootView() {
            return rootView;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }

        public void setRadioButton(RadioButton radioButton) {
            this.radioButton = radioButton;
        }
    }
    /**
     * Shows mPayEntities in the portrait ListView. Binding a row also rebinds that entity's
     * RadioButton to the row's button.
     */
    private class MyAdapter extends BaseAdapter{
        /**
         * Marks the position to preselect on its first bind. After that it becomes -10000, which
         * matches no position, so later rebinds never re-check a row.
         */
        private int defItem=0;
        @Override
        public int getCount() {
            return mPayEntities.size();
        }
        @Override
        public Object getItem(int position) {
            return mPayEntities.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            RadioButton radioButton;
            TextView textView;
            ImageView imageView;
            // A new row is inflated and tagged with its holder; a recycled row returns its cached
            // views from the tag.
            if (convertView == null) {
                view = View.inflate(mActivity, ResourcesUtil.getLayoutId(mActivity,"layout_dkm_recharge_center_channel"), null);
                radioButton = (RadioButton) view.findViewById(ResourcesUtil.getViewID(mActivity, "rb_recharge_center_channel"));
                textView = (TextView) view.findViewById(ResourcesUtil.getViewID(mActivity, "tv_recharge_center_payname"));
                imageView = (ImageView) view.findViewById(ResourcesUtil.getViewID(mActivity, "iv_recharge_center_channel"));
                ViewHolder viewHolder = new ViewHolder(view);
                viewHolder.setImageView(imageView);
                viewHolder.setTextView(textView);
                viewHolder.setRadioButton(radioButton);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                radioButton = viewHolder.getRadioButton();
                imageView = viewHolder.getImageView();
                textView = viewHolder.getTextView();
            }
            PayEntity pe = mPayEntities.get(position);
            // Every bind, including a rebind while scrolling, runs a cache lookup or starts a
            // download for this row's icon.
            getBitmap(pe.getIco_url(), imageView);
            textView.setText(pe.getName());
            // This is the link that the item-click handler and the pay click read the selection
            // through.
            pe.setRadioButton(radioButton);
            // Example: the first getView for position 0 checks its button and sets defItem to
            // -10000, so later binds leave the checked state to the click handler.
            if (defItem==position){
                radioButton.setChecked(true);
                defItem=-10000;
            }
            return view;
        }
    }
    /**
     * 横屏充值界面支付按钮文字跟换
     * @param pe 支付实体
     * @param tv 支付标识
     */
    private void setText(PayEntity pe, TextView tv) {
        if ("0".equals(ori)){
            String content =String.format("使用%s %s元",pe.getName(),mPayParam.getPrice());
            tv.setText(content);
        }
    }
}
