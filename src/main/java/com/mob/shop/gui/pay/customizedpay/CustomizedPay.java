/*
 * Singleton that reports a custom payment's outcome to the shop backend and relays the final
 * answer to the listener held by PayUtils. notifyPayResult maps the public PayResult to the
 * datatype PayResult and fetches that listener and its page. pollingNotification then shows a
 * progress dialog and calls ShopSDK.notifyOrder. While a SUCCESS report keeps getting PAYING back,
 * the same callback re-sends the request, up to five requests in all, spaced at least 2000 ms
 * apart. Whichever answer ends the exchange goes through notifyOnSuccess or notifyOnFailed, which
 * dismiss the dialog and then call the listener. Page, dialog, listener and timestamps live in
 * instance fields shared by every call.
 */
package com.mob.shop.gui.pay.customizedpay;

import android.os.Handler;

import com.mob.shop.OperationCallback;
import com.mob.shop.ShopSDK;
import com.mob.shop.biz.ShopLog;
import com.mob.shop.datatype.PayType;
import com.mob.shop.gui.base.Page;
import com.mob.shop.gui.pages.dialog.ProgressDialog;
import com.mob.shop.gui.utils.PayUtils;

public class CustomizedPay {

    /**
     * Read by the response callback each time, so it holds the value set by the latest
     * notifyPayResult call, true only when that call reported SUCCESS.
     */
    private boolean enablePolling = false;
    private long markStart = 0; // 向电商发起 notifyOrder 请求的时间
    private long markEnd = 0; // 收到电商最终状态返回的时间
    /**
     * Set by showPd and dismissed by dissmissPd once a final answer arrives.
     */
    private ProgressDialog pd;
    /**
     * Source of the context and theme for the progress dialog; it keeps its old value when the
     * listener is null.
     */
    private Page page;
    private PayUtils.MyPayResultListener myPayResultListener;
    private static final String TAG = CustomizedPay.class.getSimpleName();

    private CustomizedPay() {
    }

    /**
     * The holder class is only initialized on first access, and JVM class initialization creates
     * INSTANCE exactly once.
     */
    public static final CustomizedPay getInstance() {
        return CustomizedPay.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CustomizedPay INSTANCE = new CustomizedPay();
    }

    /**
     * Synchronized on the singleton, but it returns right after starting the first notifyOrder;
     * responses are handled later in the callback, outside this lock.
     */
    public synchronized void notifyPayResult(long orderId, PayResult payResult, String payTicket) {
        ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "orderId= " + orderId
                + ", payResult= " + payResult + ", payTicket= " + payTicket);
        // When disabled, nothing is sent, no dialog is shown and the listener is not called.
        if (!PayUtils.getInstance().isCustomizedPayEnabled()) {
            ShopLog.getInstance().w(TAG, "CustomizedPay not enabled, stop notify pay result");
            return;
        }
        com.mob.shop.datatype.PayResult payRst;
        // Reset first so that CANCEL and FAIL reports never poll.
        enablePolling = false;
        if (payResult == PayResult.SUCCESS) {
            payRst = com.mob.shop.datatype.PayResult.SUCCESS;
            enablePolling = true;
        } else if (payResult == PayResult.CANCEL) {
            payRst = com.mob.shop.datatype.PayResult.CANCELED;
        } else {
            payRst = com.mob.shop.datatype.PayResult.FAILED;
        }
        // Fetched again on every call; a null page makes showPd throw inside its try, so no dialog
        // is shown but the notification is still sent.
        myPayResultListener = PayUtils.getInstance().getMyPayResultListener();
        if (myPayResultListener != null) {
            page = myPayResultListener.getPage();
        }
        pollingNotification(orderId, payRst, payTicket);
    }

    private void pollingNotification(final long orderId, final com.mob.shop.datatype.PayResult payRst, final String payTicket) {
        showPd();
        // One-element arrays let the anonymous callback and Runnable update these counters, which
        // they can only capture as final references.
        final int[] requestedTimes = {0};
        // Set just before the first notifyOrder, so the first interval measures the first round
        // trip.
        final long[] requestAt = {System.currentTimeMillis()}; // requestAt 每次发起轮询请求时，会调 ShopSDK.notifyOrder() 方法，此时被赋值
        final long[] responseAt = {0};
        markStart = System.currentTimeMillis();
        //支付结果通知方法
        ShopSDK.notifyOrder(orderId, payRst, payTicket, PayType.CUSTOMIZED_PAY, new OperationCallback<com.mob.shop.datatype.PayResult>() {
            // Keeps a reference to this callback so the Runnable below can pass it again; inside
            // the Runnable, this would be the Runnable.
            OperationCallback<com.mob.shop.datatype.PayResult> callback = this;

            @Override
            public void onSuccess(com.mob.shop.datatype.PayResult data) {
                super.onSuccess(data);
                ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "Notify pay result onSuccess. payResult=" + data);
                ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "enablePolling= " + enablePolling);
                // 电商返回的支付结果是"支付中"时，继续轮询通知(每隔2s一次，共5次)
                if (data == com.mob.shop.datatype.PayResult.PAYING && enablePolling) {
                    responseAt[0] = System.currentTimeMillis();
                    long interval = responseAt[0] - requestAt[0];
                    // Counts PAYING responses; responses 1 to 4 trigger another request, the fifth
                    // ends polling, giving five requests in all.
                    requestedTimes[0]++;
                    ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "Polling infos:\n"
                            + "requestAt= " + requestAt[0]
                            + "\nresponseAt= " + responseAt[0]
                            + "\ninterval= " + interval
                            + "\nrequestedTimes= " +requestedTimes[0]);
                    if (requestedTimes[0] < 5) {
                        // Example: a response 2300 ms after the request re-sends at once; one
                        // after 500 ms waits 2000 - 500 = 1500 ms.
                        if (interval >= 2000) {
                            ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "Polling interval" +
                                    " over, start next polling immediately");
                            requestAt[0] = System.currentTimeMillis();
                            ShopSDK.notifyOrder(orderId, payRst, payTicket, PayType.CUSTOMIZED_PAY, callback);
                        } else {
                            long delay = 2000 - interval;
                            ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "Polling interval " +
                                    "not reached, wait [" + delay + "] ms to start next polling");
                            // new Handler() binds to the looper of the thread running onSuccess,
                            // and the delayed Runnable runs there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "Waiting " +
                                            "interval over, start next polling immediately");
                                    requestAt[0] = System.currentTimeMillis();
                                    ShopSDK.notifyOrder(orderId, payRst, payTicket, PayType.CUSTOMIZED_PAY, callback);
                                }
                            }, delay);
                        }
                    } else {
                        ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "Polling times" +
                                " over");
                        // After the fifth PAYING answer, PAYING itself is passed to the listener
                        // as the result.
                        notifyOnSuccess(data);
                    }
                } else {
                    ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "doNotify", "No need to polling");
                    // Reached for any non-PAYING answer, and for any answer when the report was
                    // not SUCCESS.
                    notifyOnSuccess(data);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                super.onFailed(t);
                ShopLog.getInstance().d(t, "[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "Notify pay result onFailed. payResult");
                responseAt[0] = System.currentTimeMillis();
                notifyOnFailed(t);
            }
        });
    }

    /**
     * markEnd minus markStart gives the total time from the first request to the final answer,
     * including all polling waits.
     */
    private void notifyOnSuccess(com.mob.shop.datatype.PayResult data) {
        markEnd = System.currentTimeMillis();
        ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "Final response got, totally lasts for [" + (markEnd - markStart) + "] ms, go on processing GUI");
        // The dialog is closed before the listener runs, so the listener works on the page without
        // the dialog on top.
        dissmissPd();
        if (myPayResultListener != null) {
            myPayResultListener.onSuccess(data);
        }
    }

    /**
     * Ends the exchange on the first failure; a failed request during polling is not retried.
     */
    private void notifyOnFailed(Throwable t) {
        markEnd = System.currentTimeMillis();
        ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "notifyPayResult", "Final response got, totally lasts for [" + (markEnd - markStart) + "] ms, go on processing GUI");
        dissmissPd();
        if (myPayResultListener != null) {
            myPayResultListener.onFailed(t);
        }
    }

    private void showPd() {
        try {
            // Any failure here, including a null page, is logged and swallowed so that notifying
            // the order still goes ahead.
            pd = new ProgressDialog.Builder(page.getContext(), page.getTheme()).create();
            if (pd != null) {
                pd.show();
            }
        } catch (Throwable t) {
            ShopLog.getInstance().d(t, "[ShopSDK][%s][%s] ==>%s", TAG, "showPd", "Generate progress bar failed");
        }
    }

    /**
     * Does nothing if no dialog was created or it is already closed.
     */
    private void dissmissPd() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
