/*
 * One entry of a purchase: a commodity ID and the quantity to buy. The fields are only written
 * here, through the constructor or the setters.
 */
package com.mob.shop.datatype.entity;

public class BaseBuyingItem extends BaseEntity {
	private long commodityId; // 商品ID
	private int count; // 数量

	public BaseBuyingItem() {}

	public BaseBuyingItem(long commodityId, int count) {
		this.commodityId = commodityId;
		this.count = count;
	}

	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
