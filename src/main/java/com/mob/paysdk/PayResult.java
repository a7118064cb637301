/*
 * Outcomes that a payment flow reports back to its listener.
 */
package com.mob.paysdk;

import com.mob.tools.proguard.PublicMemberKeeper;

public enum PayResult implements PublicMemberKeeper {
	PAYRESULT_OK, PAYRESULT_ERROR, PAYRESULT_CANCEL, PAYRESULT_INVALID_CHANNEL, PAY_RESULT_UNSUPPORT;

	private PayResult() {
	}
}
