/*
 * Default hooks for custom payment, login and logout; pay returns false and the other two do
 * nothing, so a subclass overrides only what it needs.
 */
package com.mob.shop.gui;

import com.mob.shop.datatype.entity.Order;
import com.mob.shop.gui.pay.customizedpay.CustomizedPayListener;

public class Callback<T> {

    /**
     * 点击自定义支付按钮时的回调，自定义支付的具体实现
     * @param order  电商丰富的订单数据
     * @param listener  自定义支付成功、失败或取消后的回调，实现此接口通知微商
     */
    public boolean  pay(Order order, CustomizedPayListener listener){
        return false;
    }

    /**
     * 微商登录后，会回调此方法，网络请求等耗时操作建议在此处进行
     */
    public void login(){}

    /**
     * 微商注销后，会回调此方法，网络请求等耗时操作建议在此处进行
     */
    public void logout(){}
}
