package cc.sylerel.framework.utilsweb.sdk;

public final class R {
  public static final class style {
    public static final int myCorDialog = 0x7f040002;
    public static final int webAlertDialogCustom = 0x7f040003;
    public static final int webdialog = 0x7f040004;
  }
  public static final class layout {
    public static final int akweb_fullscreen = 0x7f030000;
    public static final int akweb_neterror = 0x7f030001;
  }
  public static final class id {
    public static final int dkm_online_error_retry = 0x7f060005;
    public static final int dkmweb_act = 0x7f060000;
    public static final int full_web_webview = 0x7f060001;
    public static final int imageView2 = 0x7f060006;
    public static final int text1 = 0x7f060003;
    public static final int text2 = 0x7f060004;
    public static final int webTips = 0x7f060002;
  }
  public static final class drawable {
    public static final int dialog_corner_bg = 0x7f020000;
    public static final int dkm_h5_bg = 0x7f020001;
    public static final int dkm_wifi = 0x7f020002;
  }
}
