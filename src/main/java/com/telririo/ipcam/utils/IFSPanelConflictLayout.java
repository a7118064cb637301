package com.telririo.ipcam.utils;

import android.view.Window;

/**
 * 检测键盘弹出的情况用于展示底部面板
 */

public interface IFSPanelConflictLayout {

    //记住键盘状态
    void recordKeyboardStatus(Window window);

}
