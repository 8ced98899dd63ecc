/*
 * Single-method callback: implementers react to a click without arguments or result.
 */
package cc.sylerel.framework.floatballplugin.newcenter;

public interface IBubbleClickCallback {
    /**
     * 冒泡点击事件
     */
    public void onClick();
}
