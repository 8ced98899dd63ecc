package cc.sylerel.framework.updateplugin.inter;

/**
 * 更新对话框用到的图片（Base64 的 PNG）
 */
public class PictureDatas {
	/** 关闭按钮（空白占位图） */
	public static final String closeDatas = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAADElEQVR4nGNgoBwAAABEAAHX40j9AAAAAElFTkSuQmCC";
}
