/*
 * Callback pair: inputOnResult receives a string, while requestSearch takes no arguments.
 */
package com.mob.shop.gui.themes.defaultt.components.searchbar.impl;

public interface InputResultCallBack {
   void inputOnResult(String content);
   void requestSearch();
}
