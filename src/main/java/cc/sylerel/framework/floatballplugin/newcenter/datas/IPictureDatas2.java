package cc.sylerel.framework.floatballplugin.newcenter.datas;

/**
 * 悬浮球用到的图片（Base64 的 PNG）
 */
public class IPictureDatas2 {
	/** 红点（空白占位图） */
	public static final byte[] tipsData = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAADElEQVR4nGNgoBwAAABEAAHX40j9AAAAAElFTkSuQmCC".getBytes();
}
