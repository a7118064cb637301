package com.telririo.ipcam.utils;

/**
 * 检测键盘弹出的情况用于展示底部面板
 *
 */

public interface IPanelConflictLayout {

    /**
     * 设置是否忽略推荐的键盘高度
     *
     * @param ignore
     */
    void setIgnoreRecommendHeight(boolean ignore);

    /**
     * 处理显示
     */
    void handleShow();

    /**
     * 处理隐藏
     */
    void handleHide();

    /**
     * 是否键盘显示
     *
     * @return true 键盘显示，false ，键盘没有显示
     */
    boolean isKeyboardShowing();

    /**
     * 是否已经显示
     *
     * @return true 显示，false，未显示
     */
    boolean isVisible();
}
