/*
 * A product as the shop returns it, with getters only. The price is an int in fen, so the list
 * adapters' bind shows 1999 as 19.99.
 */
package com.mob.shop.datatype.entity;

import java.util.ArrayList;

public class Product extends BaseEntity {
	private String productName; // 商品名称
	private int price; // 价格（分）
	private int sales; // 销量
	private long createAt; // 上架时间
	private long transportStrategyId; // 运费模板ID
	private ArrayList<Long> labelIds; // 标签ID

	public String getProductName() {
		return productName;
	}

	public int getPrice() {
		return price;
	}

	public int getSales() {
		return sales;
	}

	public long getCreateAt() {
		return createAt;
	}

	public long getTransportStrategyId() {
		return transportStrategyId;
	}

	/**
	 * Returns the field's own list, not a copy, so a caller that changes it changes this product.
	 */
	public ArrayList<Long> getLabelIds() {
		return labelIds;
	}
}
