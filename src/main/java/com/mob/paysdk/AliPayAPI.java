/*
 * Alipay channel of the payment base class: it runs the SDK's payV2 with the order string from the
 * ticket and maps the returned resultStatus to a PayResult.
 */
package com.mob.paysdk;

import com.alipay.sdk.app.PayTask;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;

import java.util.Map;

public class AliPayAPI extends MobPayAPI {
	AliPayAPI() {
	}

	@Override
	protected PayResult payByChannel(Order order, ConfigData configData, TicketData ticketData) {
		PayTask aliPay = new PayTask(getTopActivity2());
		TicketData.Res ticketRes = (ticketData != null) ? ticketData.getRes() : null;
		Map<String, Object> params = (ticketRes != null) ? ticketRes.getAliPayParams() : null;
		String params_str = (params != null) ? String.valueOf(params.get("orderStr")) : "";
		Map<String, String> result = aliPay.payV2(params_str, false);
		String resultStatus = (result == null) ? null : result.get("resultStatus");
		// A status of 9000 maps to OK and 6001 to cancel; any other status, or a null result map,
		// maps to error.
		return "9000".equals(resultStatus) ? PayResult.PAYRESULT_OK
				: "6001".equals(resultStatus) ? PayResult.PAYRESULT_CANCEL: PayResult.PAYRESULT_ERROR;
	}

	@Override
	protected int getChannelId() {
		return 50;
	}
}
