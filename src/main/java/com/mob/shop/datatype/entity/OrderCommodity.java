/*
 * Extends the commodity data with what one ordered line adds: its order-line id, paid amount,
 * coupon amount, quantity, property text, freight and review state. BaseComment and Refund each
 * carry a long orderCommodityId of the same name.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.Commented;

/**
 * 订单商品实体类
 */
public class OrderCommodity extends Commodity {

	private long orderCommodityId; // 订单商品ID
	/**
	 * Separate from the inherited currentCost; nothing here computes one from the other or from
	 * count.
	 */
	private int paidMoney; // 订单商品已交易费用
	private int totalCoupon; // 订单商品优惠券总金额
	private int count; // 订单商品数量
	private String propertyDescribe; // 订单商品属性描述
	private int freight; // 订单商品运费
	/**
	 * Holds a Commented value, not review text, unlike the String comment field in BaseComment.
	 */
	private Commented comment; // 订单商品是否已评论

	public long getOrderCommodityId() {
		return orderCommodityId;
	}

	public void setOrderCommodityId(long orderCommodityId) {
		this.orderCommodityId = orderCommodityId;
	}

	public int getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(int paidMoney) {
		this.paidMoney = paidMoney;
	}

	public int getTotalCoupon() {
		return totalCoupon;
	}

	public void setTotalCoupon(int totalCoupon) {
		this.totalCoupon = totalCoupon;
	}

	public String getPropertyDescribe() {
		return propertyDescribe;
	}

	public void setPropertyDescribe(String propertyDescribe) {
		this.propertyDescribe = propertyDescribe;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public Commented getComment() {
		return comment;
	}

	public void setComment(Commented comment) {
		this.comment = comment;
	}

}
