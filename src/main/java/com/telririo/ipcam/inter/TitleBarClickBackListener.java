/*
 * No-argument callback, clickBack, for a back click on a title bar.
 */
package com.telririo.ipcam.inter;

public interface TitleBarClickBackListener {
    public void clickBack();

}
