/*
 * Keeps at most one floating ball in static state and lets callers build, fetch, hide and remove
 * it, and toggle red dots on its submenu entries. InitFloatBall builds the left and right popups
 * and the main ball from the entities, then stores the ball. Later calls are ignored until
 * removeFloatBall detaches the ball and empties the shared dot lists and maps.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FloatBallManager {

    /**
     * setDotVis uses one index for both lists, so they must keep equal length and matching order.
     */
    public static final List<ImageView> dotLeftLists = new ArrayList<>();
    public static final List<ImageView> dotRightLists = new ArrayList<>();
    private static FloatBall currentFloatBall = null;
    /**
     * Dot views keyed by entity and read by setDotNoVis; removeFloatBall empties them together
     * with the lists.
     */
    public static final Map<FloatBallEntity, ImageView> lm = new HashMap<>();
    public static final Map<FloatBallEntity, ImageView> rm = new HashMap<>();

    /**
     * 初始化悬浮按钮
     * @param context
     * @param maps
     */
    public static void InitFloatBall(Activity context, FloatBallEntity... maps) {
        //复用已有悬浮按钮; 只能存单个悬浮按钮.
        if (null == currentFloatBall) {
            
            FloatBallPopupViewLeft popuFloatLeft = new FloatBallPopupViewLeft(context,
                    maps);
            FloatBallPopupViewRight popuFloatRight = new FloatBallPopupViewRight(context,
                    maps);
            // Reversed once, after both popups are built and before the ball exists; setDotVis
            // then reads both lists with the same index.
            Collections.reverse(dotRightLists);

            // maps[0] needs at least one entity; a call with none throws
            // ArrayIndexOutOfBoundsException.
            FloatBallMainView ball = new FloatBallMainView(context, maps[0]);
            FloatBall floatBall = ((FloatBall.Params) new FloatBall.Params(context)
                    .setBall(ball).setPopUpLeftView(popuFloatLeft).setPopUpRightView(popuFloatRight))
                    .newFloatBallInstance();
            floatBall.init();
            currentFloatBall = floatBall;
        }

    }

    /**
     * 获取当前悬浮按钮
     * @return
     */
    public static FloatBall getCurrentFloatBall() {
        return currentFloatBall;
    }

    /**
     * 移除悬浮按钮视图
     */
    public static void removeFloatBall() {
        if (null != currentFloatBall) {
            WindowManager wm = (WindowManager) currentFloatBall.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(currentFloatBall.getMainFloatBall());
            dotLeftLists.clear();
            dotRightLists.clear();
            lm.clear();
            rm.clear();
            // Nulling the ball last lets the next InitFloatBall build a fresh one.
            currentFloatBall = null;
        }
    }

    /**
     * 可以隐藏虚浮案例
     */
    public static void hideFloatBall() {
        if (null != currentFloatBall) {
            // Only hides the view; the ball stays stored, so InitFloatBall still will not build
            // another.
            currentFloatBall.setVisible(View.INVISIBLE);
        }
    }

    /**
     * 设置子菜单无红点
     * @param index
     */
    static void setDotNoVis(FloatBallEntity index) {
        // Needs a current ball and the entity present in both lm and rm, because none of the three
        // is null-checked.
        currentFloatBall.hideTips();
        lm.get(index).setVisibility(View.INVISIBLE);
        rm.get(index).setVisibility(View.INVISIBLE);
    }

    /**
     * 设置红点可见
     * @param bool true-可见,false-不可见
     * @param index
     */
    public static void setDotVis(boolean bool, int index) {
        if (null != currentFloatBall) {
            // The bound comes from dotLeftLists only; with three dots, index 3 or -1 just logs an
            // error.
            if (index < dotLeftLists.size() && index >= 0) {
                if (bool) {
                    currentFloatBall.showTips();
                    dotLeftLists.get(index).setVisibility(View.VISIBLE);
                    dotRightLists.get(index).setVisibility(View.VISIBLE);
                } else {
                    // Hiding any one dot also hides the ball's tips, whatever the other dots show.
                    currentFloatBall.hideTips();
                    dotLeftLists.get(index).setVisibility(View.INVISIBLE);
                    dotRightLists.get(index).setVisibility(View.INVISIBLE);
                }
            } else {
                Log.e("FloatBallManager", "index大于或小于当前子菜单数;");
            }
        }

    }

}
