/*
 * Holds the paging values and the coupon status to list. checkRequired needs a non-null status as
 * well as the paging checks; checkLegality accepts anything.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.CouponStatus;

/**
 * 获取优惠券列表
 *
 */
public class CouponQuerier extends PagingBuilder {
    public CouponStatus status;

    public CouponQuerier() {
    }

    public CouponQuerier(int pageNo, int pageSize, CouponStatus status) {
        super(pageNo, pageSize);
        this.status = status;
    }
    @Override
    public boolean checkRequired() {
        return status != null && super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        return true;
    }
}
