/*
 * Describes one sellable commodity: its ids, name, current price, one image, sales, usable stock
 * and status. CartCommodity and OrderCommodity extend it, so these fields and accessors are shared
 * by both.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.CommodityStatus;

/**
 * 商品实体类
 */
public class Commodity extends BaseEntity {

	private long commodityId; // 商品ID
	private long productId; // 文章ID
	private String productName; // 商品名称
	/**
	 * An int with no unit or range check here; OrderCommodity keeps its own paid and coupon
	 * amounts beside this value.
	 */
	private int currentCost; // 商品当前价格
	private ImgUrl imgUrl; // 商品单图链接
	private int commoditySales; // 商品销量
	/**
	 * Stored as given; nothing here stops it from going below zero or compares it with the sales
	 * figure.
	 */
	private int usableStock; // 剩余可用库存
	private CommodityStatus status; // 商品状态类型

	public long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getCurrentCost() {
		return currentCost;
	}

	public void setCurrentCost(int currentCost) {
		this.currentCost = currentCost;
	}

	public ImgUrl getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(ImgUrl imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getCommoditySales() {
		return commoditySales;
	}

	public void setCommoditySales(int commoditySales) {
		this.commoditySales = commoditySales;
	}

	public int getUsableStock() {
		return usableStock;
	}

	public void setUsableStock(int usableStock) {
		this.usableStock = usableStock;
	}

	public CommodityStatus getStatus() {
		return status;
	}

	public void setStatus(CommodityStatus status) {
		this.status = status;
	}

}
