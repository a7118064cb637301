/*
 * Holds what a refund can cover before it is requested: the order line, the allowed refund method,
 * the freight and the highest amount that can be refunded.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.LimitType;

/**
 * 预创建退款实体类
 */
public class PreRefund extends BaseEntity {

	private OrderCommodity orderCommodity; // 退款的订单商品
	private LimitType type; // 退款方式
	private int freight;
	/**
	 * Stored as given; nothing here checks it against the order line's paid money or adds the
	 * freight to it.
	 */
	private int maxRefundMoney;

	public int getMaxRefundMoney() {
		return maxRefundMoney;
	}

	public void setMaxRefundMoney(int maxRefundMoney) {
		this.maxRefundMoney = maxRefundMoney;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public LimitType getType() {
		return type;
	}

	public void setType(LimitType type) {
		this.type = type;
	}

	public OrderCommodity getOrderCommodity() {
		return orderCommodity;
	}

	public void setOrderCommodity(OrderCommodity orderCommodity) {
		this.orderCommodity = orderCommodity;
	}

}
