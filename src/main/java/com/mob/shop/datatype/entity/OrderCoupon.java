/*
 * Adds to a coupon whether it can be used for the current order and, if not, a text reason; the
 * two fields are set independently.
 */
package com.mob.shop.datatype.entity;

/**
 * 订单优惠券实体类
 */
public class OrderCoupon extends Coupon {

	private boolean available; // 该优惠券是否可用
	private String unavailability; // 优惠券不可用原因

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getUnavailability() {
		return unavailability;
	}

	public void setUnavailability(String unavailability) {
		this.unavailability = unavailability;
	}

}
