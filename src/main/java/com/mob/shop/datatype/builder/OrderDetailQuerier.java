/*
 * Holds the paging values and the id of the order to fetch. Only the paging checks and a positive
 * orderId are enforced.
 */
package com.mob.shop.datatype.builder;

/**
 * 获取订单详情
 */

public class OrderDetailQuerier extends PagingBuilder {

    public long orderId;

    public OrderDetailQuerier() {
    }

    public OrderDetailQuerier(int pageNo, int pageSize, long orderId) {
        super(pageNo, pageSize);
        this.orderId = orderId;
    }

    @Override
    public boolean checkRequired() {
        return super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        return orderId > 0L;
    }
}
