/*
 * Holds the paging values, an order status and an optional keyword for an order listing. A status
 * is required; the keyword is never checked and may be null.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.OrderStatus;

/**
 * 获取订单列表
 *
 */
public class OrderListQuerier extends PagingBuilder {

    public OrderStatus status;
    public String keyword;

    public OrderListQuerier() {
    }

    public OrderListQuerier(int pageNo, int pageSize, OrderStatus status, String keyword) {
        super(pageNo, pageSize);
        this.status = status;
        this.keyword=keyword;
    }

    @Override
    public boolean checkRequired() {
        return status != null && super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        // No field is range-checked here, so this always passes.
        return true;
    }
}
