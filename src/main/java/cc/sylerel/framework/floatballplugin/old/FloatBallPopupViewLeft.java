/*
 * Popup menu of the old float ball: a LinearLayout that holds a collapse icon with a fixed id,
 * followed by one 40dp item per entity. Each item is the entity's icon with its click listener and
 * a red dot. Each dot is also appended to a list and put in a map keyed by its entity, both held
 * in FloatBallManager, so the manager can change dots later. The right-side subclass builds the
 * same layout with its own id, list and map.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Map;

import cc.sylerel.framework.floatballplugin.newcenter.datas.IPictureDatas2;
import cc.sylerel.publicclass.publicutils.Utils;

/**
 * 旧版悬浮球在左侧时展开的菜单：收起图标（id 10086）与各菜单项，每项带红点
 */
public class FloatBallPopupViewLeft extends LinearLayout {
	/**
	 * Fixed view id for the collapse icon; the right popup uses 10087, so the two can be told
	 * apart.
	 */
	static final int LEFT_ICON_ID = 10086;
	private final View mIcon;

	public FloatBallPopupViewLeft(Context context, FloatBallEntity... entities) {
		// The public constructor records dots in FloatBallManager's left list and left map.
		this(context, LEFT_ICON_ID, FloatBallManager.dotLeftLists, FloatBallManager.lm, entities);
	}

	FloatBallPopupViewLeft(Context context, int iconId, List<ImageView> dots, Map<FloatBallEntity, ImageView> dotMap,
			FloatBallEntity... entities) {
		super(context);
		int size = (int) Utils.dpToPx(context, 40);
		mIcon = new ImageView(context);
		// The collapse icon gets only an id and a size here, no image.
		mIcon.setId(iconId);
		addView(mIcon, new LayoutParams(size, size));
		for (FloatBallEntity entity : entities) {
			RelativeLayout item = new RelativeLayout(context);
			ImageView icon = new ImageView(context);
			icon.setImageBitmap(entity.getIcon());
			icon.setOnClickListener(entity.getListener());
			item.addView(icon, new RelativeLayout.LayoutParams(size, size));
			ImageView dot = dot(context);
			item.addView(dot);
			// Every popup built appends to the same shared list, so the list grows with each
			// construction; the map keeps one dot per entity, the one built last.
			dots.add(dot);
			dotMap.put(entity, dot);
			addView(item);
		}
	}

	/** 菜单项上的红点，初始不可见 */
	static ImageView dot(Context context) {
		// Decodes the embedded image data each time a dot is made, sizes it to 10dp and starts it
		// INVISIBLE.
		ImageView dot = new ImageView(context);
		byte[] png = Base64.decode(IPictureDatas2.tipsData, Base64.DEFAULT);
		dot.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
		int size = (int) Utils.dpToPx(context, 10);
		dot.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		dot.setVisibility(View.INVISIBLE);
		return dot;
	}

	public View getFloatLeftIcon() {
		return mIcon;
	}
}
