/*
 * Holds one refund record: its type, refunded amount, paid amount and status, plus fields
 * describing the order line (id, product name, property text, image and count). These line fields
 * are plain values, not a reference to an OrderCommodity, so they do not follow later changes to
 * that line.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.RefundStatus;
import com.mob.shop.datatype.RefundType;

/**
 * 退款实体类
 */
public class Refund extends BaseEntity {

	private RefundType refundType; // 退款类型
	/**
	 * Kept apart from paidMoney; nothing here checks that the fee stays within the paid amount.
	 */
	private int refundFee; // 退款金额
	private int paidMoney; // 已交易费用
	private long orderCommodityId; // 订单商品ID
	private String productName; // 商品名称
	private String propertyDescribe; // 商品属性描述
	/**
	 * An ImgUrl built from a src alone takes its size from the path, in the way ImgUrl parses it.
	 */
	private ImgUrl imgUrl; // 商品单图链接
	/**
	 * Set by the caller and not tied to the count held by any OrderCommodity.
	 */
	private int orderCommodityCount; // 订单商品数量
	private RefundStatus status; // 退款状态

	public long getOrderCommodityId() {
		return orderCommodityId;
	}

	public void setOrderCommodityId(long orderCommodityId) {
		this.orderCommodityId = orderCommodityId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getOrderCommodityCount() {
		return orderCommodityCount;
	}

	public void setOrderCommodityCount(int orderCommodityCount) {
		this.orderCommodityCount = orderCommodityCount;
	}

	public int getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(int paidMoney) {
		this.paidMoney = paidMoney;
	}

	public String getPropertyDescribe() {
		return propertyDescribe;
	}

	public void setPropertyDescribe(String propertyDescribe) {
		this.propertyDescribe = propertyDescribe;
	}

	public ImgUrl getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(ImgUrl imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(int refundFee) {
		this.refundFee = refundFee;
	}

	public RefundType getRefundType() {
		return refundType;
	}

	public void setRefundType(RefundType refundType) {
		this.refundType = refundType;
	}

	public RefundStatus getStatus() {
		return status;
	}

	public void setStatus(RefundStatus status) {
		this.status = status;
	}

}
