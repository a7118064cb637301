/*
 * Pairs a cart line id with a quantity and carries no commodity details; both values are stored as
 * given.
 */
package com.mob.shop.datatype.entity;

/**
 * 购物车商品子项实体类
 */
public class CartCommodityItem extends BaseEntity {

	private long cartCommodityId; // 购物车商品ID
	private int count; // 数量

	public long getCartCommodityId() {
		return cartCommodityId;
	}

	public void setCartCommodityId(long cartCommodityId) {
		this.cartCommodityId = cartCommodityId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
