package com.mob.shop.gui.utils;

import com.mob.shop.datatype.PayResult;
import com.mob.shop.gui.Callback;
import com.mob.shop.gui.base.Page;

/**
 * Keeps the host app's callback, which pays in its own way, and the page that waits for a pay result.
 */
public class PayUtils {

	private static final PayUtils INSTANCE = new PayUtils();
	private Callback callback;
	private MyPayResultListener myPayResultListener;

	public static PayUtils getInstance() {
		return INSTANCE;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** The host app pays in its own way once it has given a callback. */
	public boolean isCustomizedPayEnabled() {
		return callback != null;
	}

	public MyPayResultListener getMyPayResultListener() {
		return myPayResultListener;
	}

	public interface MyPayResultListener {
		Page getPage();

		void onSuccess(PayResult result);

		void onFailed(Throwable t);
	}
}
