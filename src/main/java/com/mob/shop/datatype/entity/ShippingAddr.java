/*
 * A shipping address from the shop; only its ID can be read.
 */
package com.mob.shop.datatype.entity;

public class ShippingAddr extends BaseEntity {
	private long shippingAddrId; // 收货地址ID

	public long getShippingAddrId() {
		return shippingAddrId;
	}
}
