package com.mob.shop.gui.pay.customizedpay;

/**
 * 自定义支付情况
 *
 * <p>SUCCESS —> notify(SUCCESS)</p>
 * <p>FAIL —> notify(FAILED)</p>
 * <p>CANCEL —> notify(CANCELED)</p>
 */
public enum PayResult {
    /**
     * CustomizedPay maps these to SUCCESS, FAILED and CANCELED. Only SUCCESS enables polling.
     */
    SUCCESS, FAIL, CANCEL
}
