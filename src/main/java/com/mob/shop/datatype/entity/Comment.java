/*
 * Adds to the base review the data shown with it: buyer name, creation time, product name and
 * property description, each a plain field with a getter and setter.
 */
package com.mob.shop.datatype.entity;

/**
 * 评论实体类
 */
public class Comment extends BaseComment {

	private String buyerName; // 买家名称
	/**
	 * Kept as a long; nothing in this class converts it, checks it or sets it for the caller.
	 */
	private long createAt;// 评论日期
	private String productName; // 商品名称
	private String propertyDescribe; // 商品属性描述

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getPropertyDescribe() {
		return propertyDescribe;
	}

	public void setPropertyDescribe(String propertyDescribe) {
		this.propertyDescribe = propertyDescribe;
	}

}
