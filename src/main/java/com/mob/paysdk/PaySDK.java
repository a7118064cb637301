/*
 * Entry point of the payment SDK: it sets up logging when the class loads, reports its version,
 * and creates the channel API that matches a requested class.
 */
package com.mob.paysdk;

import com.mob.paysdk.utils.PayLogHelper;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.mob.tools.proguard.PublicMemberKeeper;

@SuppressWarnings("all")
public class PaySDK implements ProtectedMemberKeeper, PublicMemberKeeper {
	public static final String SDK_VERSION = "1.0.0";
	public static final boolean DEBUGGABLE = false;

	public static int getSdkVersion() {
		int count = 0;
		int code = 0;
		String[] arr = SDK_VERSION.split("\\.");
		for (int len = arr.length; count < len; ++count) {
			// Each dot-separated part takes two decimal digits, so "1.0.0" goes 1, then 100, then
			// 10000.
			code = code * 100 + Integer.parseInt(arr[count]);
		}
		return code;
	}

	public static String getSdkTag() {
		return "PAYSDK";
	}

	static {
		PayLogHelper.init();
	}

	private PaySDK() {
	}

	public static <T extends MobPayAPI> T createMobPayAPI(Class<T> clazz) {
		if (AliPayAPI.class.isAssignableFrom(clazz)) {
			return (T) new AliPayAPI();
		}
		if (WXPayAPI.class.isAssignableFrom(clazz)) {
			return (T) new WXPayAPI();
		}
		// Any other class gets null.
		return null;
	}
}
