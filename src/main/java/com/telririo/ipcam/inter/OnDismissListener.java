/*
 * No-argument callback, dialogDismiss, declared in this package, not Android's own.
 */
package com.telririo.ipcam.inter;

public interface OnDismissListener {
    public void dialogDismiss();
}
