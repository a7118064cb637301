/*
 * No-argument callback, rightClick, for a click on a title's right side.
 */
package com.telririo.ipcam.inter;

public interface TitleClickInter {
	void rightClick();
}
