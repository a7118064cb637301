/*
 * Carries the order-commodity id, refund type, fee, reason, description and image urls for a
 * refund request. Only the type, fee and commodity id are validated.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.RefundType;
import com.mob.shop.datatype.entity.ImgUrl;

import java.util.List;

/**
 * 申请退款
 */
public class RefundBuilder extends BaseBuilder {


    public long orderCommodityId;
    public RefundType refundType;
    public String refundReason;
    public int refundFee;
    public String refundDesc;
    public List<ImgUrl> refundImgUrls;

    public RefundBuilder() {
    }

    public RefundBuilder(long orderCommodityId, RefundType refundType, String refundReason, int refundFee, String refundDesc, List<ImgUrl> refundImgUrls) {
        this.orderCommodityId = orderCommodityId;
        this.refundType = refundType;
        this.refundReason = refundReason;
        this.refundFee = refundFee;
        this.refundDesc = refundDesc;
        this.refundImgUrls = refundImgUrls;
    }

    @Override
    public boolean checkRequired() {
        // refundFee must be strictly positive, so a fee of 0 fails; the reason, description and
        // images are not checked and may be null.
        return refundType != null && refundFee > 0;
    }

    @Override
    public boolean checkLegality() {
        // The default orderCommodityId of 0 fails, so this must be set explicitly.
        return orderCommodityId > 0L;
    }
}
