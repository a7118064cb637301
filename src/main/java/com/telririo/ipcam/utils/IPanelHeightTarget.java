/*
 * Contract for a target that takes a height and keyboard-visibility updates.
 */
package com.telririo.ipcam.utils;

public interface IPanelHeightTarget {
    void refreshHeight(int targetHeight);
    int getHeight();

    void onKeyboardShowing(boolean showing);
}
