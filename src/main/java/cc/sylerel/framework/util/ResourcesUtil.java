/*
 * Looks up resource ids by name and type in the context's own package through getIdentifier. It
 * offers typed shortcuts for layouts, views, drawables, strings, colors, styles and dimens, plus
 * helpers that resolve strings, color lists and drawables.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import cc.sylerel.framework.utils.x;

/**
 * 按名字查找资源 id（资源在游戏包名下）
 */
public class ResourcesUtil {

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches, so callers must check for 0.
		// getStringFormResouse turns 0 into an empty string and getDrawable turns it into null.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) { return getId(context, name, "layout"); }
	public static int getViewID(Context context, String name) { return getId(context, name, "id"); }
	public static int getDrawableId(Context context, String name) { return getId(context, name, "drawable"); }
	public static int getStringId(Context context, String name) { return getId(context, name, "string"); }
	public static int getColorId(Context context, String name) { return getId(context, name, "color"); }
	public static int getStyleId(Context context, String name) { return getId(context, name, "style"); }
	public static int getDimenId(Context context, String name) { return getId(context, name, "dimen"); }

	public static String getStringFormResouse(Context context, String name) {
		int id = getStringId(context, name);
		return id == 0 ? "" : context.getString(id);
	}

	public static ColorStateList getColorState(Context context, String name) {
		// Resolves against the context's theme, so colors that depend on theme attributes take the
		// current theme's values.
		return context.getResources().getColorStateList(getColorId(context, name), context.getTheme());
	}

	/**
	 * Looks up through x.app() rather than a caller's Context. The null theme loads the drawable
	 * without theme attributes.
	 */
	public static Drawable getDrawable(String name) {
		int id = getDrawableId(x.app(), name);
		return id == 0 ? null : x.app().getResources().getDrawable(id, null);
	}
}
