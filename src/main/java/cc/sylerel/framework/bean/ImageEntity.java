package cc.sylerel.framework.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 下载好的图片及要显示它的 ImageView
 */
public class ImageEntity {
	private Bitmap bitmap;
	private ImageView imageView;

	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public ImageView getImageView() { return imageView; }
	public void setImageView(ImageView imageView) { this.imageView = imageView; }
}
