/*
 * Carries the items, totals, address id and coupon choices used to request pre-order information.
 * Only the item list, count, total money and address id are validated; couponList and enableCoupon
 * are passed through unchecked.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.entity.BaseBuyingItem;

import java.util.List;

/**
 * 获取预提交订单信息
 */
public class PreOrderInfoBuilder extends BaseBuilder {

    public long shippingAddrId;
    public int totalMoney;
    public int totalCount;
    public List<Long> couponList;
    public boolean enableCoupon;
    public List<BaseBuyingItem> orderCommodityList;

    public PreOrderInfoBuilder() {
    }

    public PreOrderInfoBuilder(long shippingAddrId, int totalMoney, int totalCount, List<Long> couponList, boolean enableCoupon, List<BaseBuyingItem> orderCommodityList) {
        this.shippingAddrId = shippingAddrId;
        this.totalMoney = totalMoney;
        this.totalCount = totalCount;
        this.couponList = couponList;
        this.enableCoupon = enableCoupon;
        this.orderCommodityList = orderCommodityList;
    }

    @Override
    public boolean checkRequired() {
        // Same rule as OrderInfoBuilder: a positive totalCount and a non-null, non-empty item
        // list.
        return totalCount > 0 && orderCommodityList != null && orderCommodityList.size() != 0;
    }

    @Override
    public boolean checkLegality() {
        // shippingAddrId of 0 passes here, although OrderInfoBuilder rejects it.
        return totalMoney >= 0 && shippingAddrId >=0;
    }

}
