/*
 * A coupon answer from the shop; only its ID can be read.
 */
package com.mob.shop.datatype.entity;

public class BaseCoupon extends BaseEntity {
	private long couponId; // 优惠券ID

	public long getCouponId() {
		return couponId;
	}
}
