/*
 * WeChat channel of the payment base class; it links the blocking payment thread to the UI through
 * a helper activity. payByChannel shows a PayHostActivity and waits on it until its first
 * onResume. It then builds the IWXAPI from that activity and sends a PayReq made from the ticket's
 * parameters. Next it publishes itself through the static instance and waits on the same monitor
 * again, until onResponse or the host's next onResume wakes it.
 */
package com.mob.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mob.MobSDK;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;
import com.mob.paysdk.utils.PayLogHelper;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobUIShell;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayAPI extends MobPayAPI {
	private static WXPayAPI instance;

	WXPayAPI() {
	}

	private BaseResp resp;
	private IWXAPI api;
	/**
	 * launching and awaitingResult tell the host's onResume which of the two waits in payByChannel
	 * to release.
	 */
	private volatile boolean launching;
	private volatile boolean awaitingResult;
	private volatile PayHostActivity payHost;

	@Override
	protected PayResult payByChannel(Order order, ConfigData configData, TicketData ticketData) {
		TicketData.Res ticketRes = (ticketData != null) ? ticketData.getRes() : null;
		Map<String, Object> params = (ticketRes != null) ? ticketRes.getWxPayParams() : null;
		final Context context = MobSDK.getContext();
		final PayHostActivity hostActivity = new PayHostActivity();
		final Intent intent = new Intent(context, MobUIShell.class);
		// Wait until the host activity has resumed
		synchronized (hostActivity) {
			launching = true;
			hostActivity.show(context, intent);
			try {
				hostActivity.wait();
			} catch (InterruptedException e) {
				PayLogHelper.getLogger().e(e);
			}
		}
		api = WXAPIFactory.createWXAPI((Activity) hostActivity.getContext(), null);
		String appId = getParam(params, "appid");
		api.registerApp(appId);
		boolean isSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		// Without an installed WeChat app that supports the API, the host is closed. The base
		// class then returns PAY_RESULT_UNSUPPORT without querying the server.
		if (!isSupported) {
			hostActivity.finish();
			return PayResult.PAY_RESULT_UNSUPPORT;
		}
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = getParam(params, "partnerid");
		req.prepayId = getParam(params, "prepayid");
		req.packageValue = getParam(params, "package");
		req.nonceStr = getParam(params, "noncestr");
		req.timeStamp = getParam(params, "timestamp");
		req.sign = getParam(params, "sign");
		api.sendReq(req);
		// Wait until the host activity resumes after returning from WeChat
		synchronized (hostActivity) {
			// payHost and instance are set under the lock so that onResponse can find this payer
			// and its monitor once a response arrives.
			payHost = hostActivity;
			instance = this;
			awaitingResult = true;
			try {
				hostActivity.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// If the host resumed before any response was stored, resp is null and the payment counts
		// as an error.
		return (resp == null) ? PayResult.PAYRESULT_ERROR: toPayResult(resp);
	}

	@Override
	protected int getChannelId() {
		return 22;
	}

	/**
	 * Forwards to the waiting payer, if any. setResultAndNotify clears instance, so responses
	 * after the first are dropped.
	 */
	static void onResponse(BaseResp resp) {
		if (instance != null) {
			instance.setResultAndNotify(resp);
		}
	}

	static void handleIntentIfPending(Intent intent, IWXAPIEventHandler handler) {
		if (instance != null) {
			instance.handleIntentForPayer(intent, handler);
		}
	}

	static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (instance != null) {
			instance.handleIntentNow(intent, handler);
		}
	}

	private void setResultAndNotify(BaseResp resp) {
		final PayHostActivity host = payHost;
		synchronized (host) {
			this.resp = resp;
			instance = null;
			host.notifyAll();
		}
	}

	private void handleIntentForPayer(Intent intent, IWXAPIEventHandler handler) {
		if (instance.api != null) {
			api.handleIntent(intent, handler);
		}
	}

	private void handleIntentNow(Intent intent, IWXAPIEventHandler handler) {
		if (api != null) {
			api.handleIntent(intent, handler);
		}
	}

	private PayResult toPayResult(BaseResp resp) {
		int code = resp.errCode;
		// An errCode of 0 maps to OK and -2 to cancel; anything else maps to error.
		return 0 == code ? PayResult.PAYRESULT_OK: -2 == code ? PayResult.PAYRESULT_CANCEL: PayResult.PAYRESULT_ERROR;
	}

	private String getParam(Map params, String key) {
		return (params == null) ? "" : String.valueOf(params.get(key));
	}

	private class PayHostActivity extends FakeActivity {
		PayHostActivity() {
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onResume() {
			super.onResume();
			synchronized (this) {
				if (WXPayAPI.this.launching) {
					launching = false;
					notifyAll();
				}
				if (awaitingResult) {
					awaitingResult = false;
					notifyAll();
					// On the resume after WeChat returns, the host wakes the payer and also closes
					// itself.
					finish();
				}
			}
		}

		@Override
		public void beforeStartActivityForResult(Intent intent, int requestCode, Bundle options) {
			// Clear FLAG_ACTIVITY_NEW_TASK
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			super.beforeStartActivityForResult(intent, requestCode, options);
		}
	}
}
