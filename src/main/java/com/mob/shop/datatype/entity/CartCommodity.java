/*
 * Extends the commodity data with what one shopping-cart line adds: its own cart line id, the
 * quantity and a text describing the chosen properties, each stored without checks.
 */
package com.mob.shop.datatype.entity;

/**
 * 购物车商品实体类
 */
public class CartCommodity extends Commodity {

	private long cartCommodityId; // 购物车商品ID
	private int count; // 数量
	private String propertyDescribe; // 商品属性描述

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

	public String getPropertyDescribe() {
		return propertyDescribe;
	}

	public void setPropertyDescribe(String propertyDescribe) {
		this.propertyDescribe = propertyDescribe;
	}

}
