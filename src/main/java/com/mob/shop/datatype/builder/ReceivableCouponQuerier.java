/*
 * Holds only the paging values for listing coupons that can be received. checkRequired uses the
 * PagingBuilder checks alone, and checkLegality always passes.
 */
package com.mob.shop.datatype.builder;

/**
 * 获取可领取的优惠券
 *
 */
public class ReceivableCouponQuerier extends PagingBuilder {

    public ReceivableCouponQuerier() {
    }

    public ReceivableCouponQuerier(int pageNo, int pageSize) {
        super(pageNo, pageSize);
    }

    @Override
    public boolean checkRequired() {
        return super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        return true;
    }
}
