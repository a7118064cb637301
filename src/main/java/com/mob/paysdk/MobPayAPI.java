/*
 * Base class for channel payments. pay runs the flow on a new thread and hands the PayResult to
 * the listener on the UI thread. executePay fetches the config and checks that the subclass's
 * channel id is listed. It then gets a ticket, stores its id on the order, lets the listener veto,
 * calls payByChannel and asks the server for the ticket's status. A non-200 code at any step
 * returns PAYRESULT_ERROR.
 */
package com.mob.paysdk;

import android.app.Activity;

import com.mob.MobSDK;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.QueryData;
import com.mob.paysdk.beans.TicketData;
import com.mob.paysdk.utils.PayApiClient;
import com.mob.tools.RxMob;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.tools.utils.DeviceHelper;

@SuppressWarnings("all")
public abstract class MobPayAPI implements PublicMemberKeeper {
	public <T extends Order> void pay(final T order, final OnPayListener<T> listener) {
		RxMob.create(new RxMob.QuickSubscribe<PayResult>() {
			@Override
			protected void doNext(RxMob.Subscriber<PayResult> subscriber) throws Throwable {
				// This runs on the new thread, so executePay, onWillPay and payByChannel all run
				// off the UI thread.
				subscriber.onNext(executePay(order, listener));
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber() {
			@Override
			public void onNext(Object o) {
				notifyResult((PayResult) o);
			}

			public void notifyResult(PayResult result) {
				if (listener != null) {
					listener.onPayEnd(result, order, MobPayAPI.this);
				}
			}
		});
	}

	protected <T extends Order> PayResult executePay(T order, OnPayListener<T> listener) {
		ConfigData configData = PayApiClient.getConfig();
		// A null config counts as code 0, so it fails the 200 check like any server error.
		if (200 != ((configData != null) ? configData.getCode() : 0)) {
			return PayResult.PAYRESULT_ERROR;
		}

		int channelId = getChannelId();
		if (!isChannelSupported(configData, channelId)) {
			return PayResult.PAYRESULT_INVALID_CHANNEL;
		}

		// 请求票据
		TicketData ticketData = null;
		// An order that is neither a PayOrder nor a TicketOrder leaves ticketData null and is
		// reported as an error below.
		if (order instanceof PayOrder) {
			ticketData = PayApiClient.getTicket((PayOrder) order, channelId);
		} else if (order instanceof TicketOrder) {
			ticketData = PayApiClient.getTicket(((TicketOrder) order).getTicketId());
		}

		if (200 != ((ticketData == null) ? 0 : ticketData.getCode())) {
			return PayResult.PAYRESULT_ERROR;
		}
		String ticket = (ticketData.getRes() == null) ? "" : ticketData.getRes().getTicketId();
		order.setTicketId(ticket);

		// If onWillPay returns true, the payment stops before payByChannel runs and is reported as
		// PAYRESULT_ERROR, not as a cancel.
		boolean preCancel = (listener != null) && listener.onWillPay(ticket, order, this);
		if (preCancel) {
			return PayResult.PAYRESULT_ERROR;
		}

		// 付款
		PayResult result = payByChannel(order, configData, ticketData);
		// Only PAY_RESULT_UNSUPPORT skips the status query; any other channel result is replaced
		// by the server's answer.
		if (PayResult.PAY_RESULT_UNSUPPORT == result) {
			return result;
		}
		// 查询结果
		QueryData queryData = PayApiClient.getQuery(ticket);
		// 处理结果
		int code = (queryData == null) ? 0 : queryData.getCode();
		return code != 200 ? PayResult.PAYRESULT_ERROR: toPayResult(queryData);
	}

	private boolean isChannelSupported(ConfigData configData, int channel) {
		ConfigData.Res res = (configData == null) ? null : configData.getRes();
		ConfigData.ChannelData[] arr = (res == null) ? null : res.getChannels();
		int len = (arr == null) ? 0 : arr.length;
		for (int i = 0; i < len; ++i) {
			ConfigData.ChannelData chan = arr[i];
			if (((chan == null) ? 0 : chan.getChannelId()) == channel) {
				return true;
			}
		}
		return false;
	}

	protected abstract int getChannelId();

	protected abstract PayResult payByChannel(Order order, ConfigData configData, TicketData ticketData);

	protected PayResult toPayResult(QueryData queryData) {
		QueryData.Res res = (queryData != null) ? queryData.getRes() : null;
		int statusCode = (res != null) ? res.getStatus() : 0;
		// Status 2 maps to OK and 10 to cancel; anything else, including a missing res, maps to
		// error.
		return 2 == statusCode ? PayResult.PAYRESULT_OK: 10 == statusCode ? PayResult.PAYRESULT_CANCEL: PayResult.PAYRESULT_ERROR;
	}

	protected Activity getTopActivity2() {
		return DeviceHelper.getInstance(MobSDK.getContext()).getTopActivity();
	}
}
