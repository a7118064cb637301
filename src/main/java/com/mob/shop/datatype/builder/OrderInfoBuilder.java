/*
 * Collects the totals, shipping address, coupons and commodity items for submitting an order,
 * either field by field or copied from a PreOrder. The PreOrder constructor turns coupon objects
 * into id lists and order commodities into BaseBuyingItem entries holding only id and count.
 * checkRequired and checkLegality then test the copied values, so a partly filled PreOrder shows
 * up there.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.entity.BaseBuyingItem;
import com.mob.shop.datatype.entity.BaseCoupon;
import com.mob.shop.datatype.entity.OrderCommodity;
import com.mob.shop.datatype.entity.PreOrder;
import com.mob.shop.datatype.entity.ShippingAddr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提交订单
 */

public class OrderInfoBuilder extends BaseBuilder {
    public long shippingAddrId;
    public int totalMoney;
    public int totalFreight;
    public int totalCoupon;
    public int paidMoney;
    public int totalCount;
    public String buyerRemark;
    public HashMap<String, String> customField;
    public List<Long> couponList;
    public List<BaseBuyingItem> orderCommodityList;

    public OrderInfoBuilder() {
    }

    public OrderInfoBuilder(long shippingAddrId, int totalMoney, int totalFreight, int totalCoupon, int paidMoney, int totalCount, String buyerRemark, HashMap<String, String> customField, List<Long> couponList, List<BaseBuyingItem> orderCommodityList) {
        this.shippingAddrId = shippingAddrId;
        this.totalMoney = totalMoney;
        this.totalFreight = totalFreight;
        this.totalCoupon = totalCoupon;
        this.paidMoney = paidMoney;
        this.totalCount = totalCount;
        this.buyerRemark = buyerRemark;
        this.customField = customField;
        this.couponList = couponList;
        this.orderCommodityList = orderCommodityList;
    }

    /**
     * A null order leaves every field at its default (0 or null), so checkRequired fails because
     * totalCount is 0.
     */
    public OrderInfoBuilder(PreOrder order, String buyerRemark, HashMap<String, String> customField) {
        if(order!=null) {
            ShippingAddr shippingAddrInfo = order.getShippingAddrInfo();
            // A missing address gives id 0, which checkLegality rejects because it needs
            // shippingAddrId > 0.
            this.shippingAddrId = shippingAddrInfo == null ? 0L : shippingAddrInfo.getShippingAddrId();
            this.totalMoney = order.getTotalMoney();
            this.totalFreight = order.getTotalFreight();
            this.totalCoupon = order.getTotalCoupon();
            this.paidMoney = order.getPaidMoney();
            this.totalCount = order.getTotalCount();
            this.buyerRemark = buyerRemark;
            this.customField = customField;
            List<? extends BaseCoupon> couponsList = order.getCouponsList();
            // A null or empty source leaves couponList null, not an empty list.
            if (couponsList != null && couponsList.size() > 0) {
                List<Long> couponList = new ArrayList<Long>();
                for (BaseCoupon coupon : couponsList) {
                    // Null coupons become id 0 so the list keeps one entry per source coupon:
                    // coupons with ids [5, null] give [5, 0].
                    couponList.add(coupon == null ? 0L : coupon.getCouponId());
                }
                this.couponList = couponList;
            }
            List<? extends OrderCommodity> orderCommodityList = order.getOrderCommodityList();
            if (orderCommodityList != null && orderCommodityList.size() > 0) {
                List<BaseBuyingItem> buyingItems = new ArrayList<BaseBuyingItem>();
                for (OrderCommodity commodity : orderCommodityList) {
                    BaseBuyingItem buyingItem = new BaseBuyingItem();
                    // A null commodity still adds an unfilled BaseBuyingItem, so the item list
                    // keeps the same length as the source list.
                    if(commodity!=null) {
                        buyingItem.setCommodityId(commodity.getCommodityId());
                        buyingItem.setCount(commodity.getCount());
                    }
                    buyingItems.add(buyingItem);
                }
                this.orderCommodityList = buyingItems;
            }
        }
    }

    @Override
    public boolean checkRequired() {
        // Needs a positive totalCount and at least one item; totalCount is not compared with the
        // sum of the item counts.
        return totalCount > 0 && orderCommodityList != null && orderCommodityList.size() != 0;
    }

    @Override
    public boolean checkLegality() {
        // Money amounts may be 0 but not negative, and the address id must be positive, unlike
        // PreOrderInfoBuilder, which accepts 0.
        return totalMoney >= 0 && totalFreight >= 0 && totalCoupon >= 0 && paidMoney >= 0 && shippingAddrId > 0;
    }
}
