/*
 * Callback that reports which button was chosen, as an int position.
 */
package com.telririo.ipcam.inter;

public interface CenterClick {
	void buttonChoise(int pos);
}
