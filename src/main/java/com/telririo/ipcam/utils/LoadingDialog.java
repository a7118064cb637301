/*
 * Shows a modal loading dialog with a spinning image and a message, optionally closing itself
 * after a delay. Every show builds a fresh Dialog through initDialog, whose overridden dismiss is
 * the single cleanup path: it stops the spin, drops every pending delayed dismissal on the shared
 * handler, fires the listener once and clears the dialog field. The show methods first set up the
 * dialog and then write the message into tv, so the text calls rely on a show having run at least
 * once.
 */
package com.telririo.ipcam.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.inter.OnDismissListener;

public class LoadingDialog {

    private Context context;
    private Dialog dialog;
    private ImageView img;
    private TextView tv;
    private OnDismissListener lis;
    /**
     * Created on the thread that builds this object, so that thread needs a Looper; it runs the
     * delayed dismissals and is emptied on every dismiss.
     */
    private Handler handler = new Handler();

    public LoadingDialog(Context context) {
        this.context = context;
    }


    @SuppressLint("InflateParams")
    private void initDialog(boolean cancelable) {
        // Cancel by back key or outside touch also goes through dismiss, so every way of closing
        // runs this cleanup, and lis is nulled after its call so it fires once.
        dialog = new Dialog(context, R.style.wifiDialog) {
            @Override
            public void dismiss() {
                try {
                    if (img != null) {
                        img.clearAnimation();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    if (lis != null) {
                        lis.dialogDismiss();
                        lis = null;
                    }
                    // Clears the outer field, so isShowing() and changeText() treat the instance
                    // as idle and the next show builds a new dialog.
                    dialog = null;

                    super.dismiss();
                } catch (Exception e) {
                    if (img != null) {
                        img.clearAnimation();
                    }
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    if (lis != null) {
                        lis.dialogDismiss();
                        lis = null;
                    }
                    dialog = null;
                }
            }
        };

        // Passing true lets the back key and outside touches close it; the timed showDialog passes
        // false.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        View view = LayoutInflater.from(context).inflate(R.layout.all_loading_dialog_layout, null);
        img = (ImageView) view.findViewById(R.id.img);
        tv = (TextView) view.findViewById(R.id.tv_message);

        dialog.setContentView(view);
    }

    private void getRotateFromJava() {
        // One full turn around the image centre every 1300 ms, repeated until dismiss clears the
        // animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotateAnimation);
    }

    public void changeText(String content) {
        // Null or empty text, or no showing dialog, leaves the message unchanged.
        if (dialog != null && dialog.isShowing()) {
            if (tv != null && !TextUtils.isEmpty(content)) {
                tv.setText(content);
            }
        }
    }

    public void dismissDelay() {
        // Queued on the shared handler, so it is discarded if the dialog is dismissed first.
        handler.postDelayed(new Runnable() {
            public void run() {
                dismissDialog();
            }
        }, 500);
    }

    public void showDialog() {
        showDialog(null, true);
    }

    public void showDialogAndMsg(String content) {
        showDialog(null, true);
        // Runs even when showDialog did nothing because a dialog was already showing, so it just
        // replaces the visible text; a null content shows as the word null.
        tv.setText("" + content);
    }

    public void showDialogAndMsg(String content, int time) {
        showDialog(null, true, time);
        tv.setText("" + content);
    }

    public void showDialogAndMsg(String content, boolean dismissWithSuccess) {
        showDialog(null, dismissWithSuccess);
        tv.setText("" + content);
    }

    public void showDialogMsgAndLis(String content, OnDismissListener lis) {
        showDialogAndMsg(content);
        // Set after showing, so it also replaces the listener of a dialog that was already
        // showing.
        this.lis = lis;
    }


    public void showDialog(OnDismissListener lis, boolean dismissWithSuccess) {
        // Does nothing while a dialog is already showing.
        if (dialog == null || !dialog.isShowing()) {
            if (dialog != null) {
                // Goes through the overridden dismiss, which fires the previous listener before
                // lis is replaced below.
                dialog.dismiss();
                dialog = null;
            }

            this.lis = lis;

            initDialog(true);
            if (dialog != null && !dialog.isShowing()) {
                getRotateFromJava();
                dialog.show();
                // Example: showDialog() closes itself after 5000 ms unless dismissed earlier,
                // which removes this timer.
                if (dismissWithSuccess) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dismissDialog();
                        }
                    }, 5000);
                }
            }
        }
    }

    public void showDialog(OnDismissListener lis, boolean dismissWithSuccess, int time) {
        if (dialog == null || !dialog.isShowing()) {

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            this.lis = lis;

            // Not closable by the user, so only the timer or dismissDialog closes it; with
            // dismissWithSuccess false it stays until dismissDialog.
            initDialog(false);
            if (dialog != null && !dialog.isShowing()) {
                getRotateFromJava();
                dialog.show();
                if (dismissWithSuccess) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dismissDialog();
                        }
                    }, time);
                }

            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setListener(OnDismissListener lis) {
        this.lis = lis;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
