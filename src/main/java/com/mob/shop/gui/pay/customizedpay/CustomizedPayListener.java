/*
 * Entry point called when a custom payment finishes: it rejects a null result, then hands orderId,
 * result and ticket to CustomizedPay.notifyPayResult on the main thread.
 */
package com.mob.shop.gui.pay.customizedpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mob.MobSDK;

public class CustomizedPayListener {

    /**
     * 自定义支付回调方法
     *
     * @param orderId   订单 id(电商内部订单号)
     * @param payResult 支付结果 ({@link PayResult})
     * @param payTicket 票据
     */
    public void onPayEnd(final long orderId, final PayResult payResult, final String payTicket) {
        if (payResult == null) {
            throw new IllegalArgumentException("Parameter 'payResult' can not be null");
        }
        Looper mainLooper = MobSDK.getContext().getMainLooper();
        // A new Handler on the main looper is made per call, so notifyPayResult runs when the
        // message is delivered, whichever thread called onPayEnd.
        Handler h = new Handler(mainLooper, new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                CustomizedPay.getInstance().notifyPayResult(orderId, payResult, payTicket);
                return false;
            }
        });
        // 使用空 message 以让代码在主线程中执行
        h.sendEmptyMessage(0);
    }
}
