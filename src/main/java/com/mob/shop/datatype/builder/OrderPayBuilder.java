/*
 * Carries the order id, the amount paid, the payment way and the free-of-charge flag for a
 * payment, either set directly or copied from an Order.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.PayWay;
import com.mob.shop.datatype.entity.Order;

/**
 * 支付
 */
public class OrderPayBuilder extends BaseBuilder {
    public long orderId;
    public int paidMoney;
    public PayWay payWay;
    public boolean freeOfCharge;

    public OrderPayBuilder() {
    }

    public OrderPayBuilder(long orderId, int paidMoney, PayWay payWay, boolean freeOfCharge) {
        this.orderId = orderId;
        this.paidMoney = paidMoney;
        this.payWay = payWay;
        this.freeOfCharge = freeOfCharge;
    }

    /**
     * If order is null, the payWay argument is dropped too, and orderId stays 0 so checkLegality
     * fails.
     */
    public OrderPayBuilder(Order order, PayWay payWay) {
        if(order!=null) {
            this.orderId = order.getOrderId();
            this.paidMoney = order.getPaidMoney();
            this.payWay = payWay;
            this.freeOfCharge = order.isFreeOfCharge();
        }
    }

    @Override
    public boolean checkRequired() {
        // A free-of-charge order passes without a payWay; otherwise payWay must be set.
        return  freeOfCharge || payWay!=null;
    }

    @Override
    public boolean checkLegality() {
        // A paidMoney of 0 is allowed; only negative amounts fail.
        return orderId>0L && paidMoney>=0;
    }
}
