/*
 * Describes one item to buy by commodity id and count, both held by BaseBuyingItem, plus its
 * current price, paid amount and freight.
 */
package com.mob.shop.datatype.entity;

/**
 * ORDER实体类
 */
public class OrderItem extends BaseBuyingItem {

	private int currentCost; // 当前价格
	private int paidMoney; // 已交易费用
	private int freight; // 订单运费

	public OrderItem() {}

	/**
	 * Passes commodityId and count to the superclass first, then stores the three money values
	 * unchecked; the no-argument constructor leaves all of them at 0.
	 */
	public OrderItem(long commodityId, int count, int currentCost, int paidMoney, int freight) {
		super(commodityId, count);
		this.currentCost = currentCost;
		this.paidMoney = paidMoney;
		this.freight = freight;
	}

	public int getCurrentCost() {
		return currentCost;
	}

	public void setCurrentCost(int currentCost) {
		this.currentCost = currentCost;
	}

	public int getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(int paidMoney) {
		this.paidMoney = paidMoney;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

}
