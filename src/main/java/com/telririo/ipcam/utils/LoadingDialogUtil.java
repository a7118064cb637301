/*
 * Shows a loading dialog with a ProgressWheel and a message, in a cancelable form and in one the
 * user cannot close. While it is showing, a background StartThread posts an empty message every
 * 100 ms to the handler, which advances the shared progress value and redraws the wheel on the
 * handler's thread. The flag field links the two threads: each show sets it to true before
 * starting a new thread, and stop() sets it to false so the loop ends. Each dialog's overridden
 * dismiss calls stop(), fires the listener given at show time and clears the queued ticks.
 */
package com.telririo.ipcam.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.inter.OnDismissListener;
import com.telririo.ipcam.views.ProgressWheel;

public class LoadingDialogUtil {

    private Context context;
    private Dialog dialog;
    private LayoutInflater inflater;
    private ProgressWheel progressBar;
    private TextView tvMessage;
    private StartThread startThread;
    /**
     * Shared with the ticker thread: true keeps it looping, and stop() sets it to false.
     */
    private boolean flag = true;
    private int progress = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress++;
            // One step per tick, wrapping from 360 back to 0 (361 % 361), so a full cycle takes
            // 361 ticks, about 36 seconds.
            progress = progress % 361;
            // Updates whichever ProgressWheel the latest initDialog created.
            progressBar.setProgress(progress);
        }
    };

    // Ticks the progress wheel every 100 ms until stop() is called.
    private class StartThread extends Thread {

        @Override
        public void run() {
            super.run();

            // The flag is read before each sleep, so after stop() the thread may still send one
            // last tick before it exits.
            while (flag) {
                try {
                    Thread.sleep(100);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    public LoadingDialogUtil(Context context) {
        this.context = context;
    }

    public void showDialog(String message) {
        showDialog(message, null);
    }

    public void showDialog(String message, final OnDismissListener lis) {
        // A showing dialog is left as it is; a closed but non-null one is simply replaced by
        // initDialog.
        if (dialog == null || !dialog.isShowing()) {

            initDialog(lis);

            // Must be true before the thread starts, or the new thread would exit at once.
            flag = true;
            progress = 0;
            progressBar.setProgress(progress);

            tvMessage.setText(message);
            if (dialog != null && !dialog.isShowing()) {
                // show can throw, for example WindowManager$BadTokenException when the context's
                // window is gone; the thread starts only if show succeeded.
                try {
                    dialog.show();
                    startThread = new StartThread();
                    startThread.start();
                } catch (Exception e) {
                    Log.e("xhc", "这里避免 WindowManager$BadTokenException:" + e.getMessage());
                }

            }
        }
    }

    public void changeDialogText(String msg) {
        // Only updates the text while a dialog is showing.
        if (dialog != null && (dialog == null || dialog.isShowing())) {
            if (tvMessage != null) {
                tvMessage.setText(msg);
            }
        }
    }

    private void stop() {
        flag = false;
    }

    public void justDismiss() {

        // Stops the ticker first, then dismisses at once and drops the reference.
        stop();

        if (dialog != null && dialog.isShowing()) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    public void dismissDialog() {
        stop();
        // The wheel stops at once, but the dialog stays visible 500 ms longer; the runnable checks
        // isShowing again because the dialog may have closed meanwhile.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }

            }
        }, 500);

    }

    /**
     * Same flow as showDialog but builds the dialog the user cannot close.
     */
    public void showDialogCantDisMiss(String message, OnDismissListener lis) {
        if (dialog == null || !dialog.isShowing()) {
            initDialogDonDisMissByUser(lis);

            flag = true;
            progress = 0;
            progressBar.setProgress(progress);

            tvMessage.setText(message);
            if (dialog != null && !dialog.isShowing()) {
                try {
                    dialog.show();
                    startThread = new StartThread();
                    startThread.start();
                } catch (Exception e) {
                    Log.e("xhc", "这里避免 WindowManager$BadTokenException:" + e.getMessage());
                }

            }

        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void initDialogDonDisMissByUser(final OnDismissListener lis) {
        // The listener is captured per dialog rather than stored in a field, and it is never
        // cleared, so it fires on each call to this dismiss.
        dialog = new Dialog(context, R.style.cantdismissdialog) {
            @Override
            public void dismiss() {
                try {
                    stop();

                    if (lis != null) {
                        lis.dialogDismiss();
                    }

                    // Drops queued ticks and any pending delayed dismiss from dismissDialog.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    super.dismiss();
                } catch (Exception e) {
                    if (lis != null) {
                        lis.dialogDismiss();
                    }

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        };
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);
        progressBar = (ProgressWheel) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);

        dialog.setContentView(view);
        // The back key cannot close this one; only justDismiss or dismissDialog can.
        dialog.setCancelable(false);
    }

    private void initDialog(final OnDismissListener lis) {
        dialog = new Dialog(context, R.style.wifiDialog) {
            @Override
            public void dismiss() {
                try {
                    stop();

                    if (lis != null) {
                        lis.dialogDismiss();
                    }

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    super.dismiss();
                } catch (Exception e) {

                    if (lis != null) {
                        lis.dialogDismiss();
                    }

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        };
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_layout, null);
        progressBar = (ProgressWheel) view.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);

        dialog.setContentView(view);
        // A back-key cancel also runs the overridden dismiss, stopping the ticker and firing the
        // listener, but it leaves the dialog field non-null.
        dialog.setCancelable(true);
    }
}
