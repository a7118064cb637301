/*
 * Holds the priced preview of an order before it is placed: the totals, the status, the commodity
 * lines, the usable coupons and the shipping address. Fields are filled and read through plain
 * accessors, and none of the totals is computed from the lists here.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.PreOrderStatus;

import java.util.ArrayList;

/**
 * 预创建订单实体类
 */
public class PreOrder extends BaseEntity {

	/**
	 * Reachable directly as well as through getTotalCount and setTotalCount, which read and write
	 * this same field.
	 */
	public int totalCount; // 订单总数量

	private int totalFreight; // 订单总运费
	private int totalMoney; // 订单总价
	private int paidMoney; // 已交易费用
	/**
	 * Stored alongside paidMoney and totalMoney; this class does not check that the amounts add
	 * up.
	 */
	private int totalCoupon; // 订单所用优惠券总金额
	private PreOrderStatus status; // 预创建订单状态
	// 预创建订单商品OrderCommodity实体类对象集合
	private ArrayList<OrderCommodity> orderCommodityList;
	/**
	 * Typed as BaseCoupon, so elements may be Coupon or OrderCoupon instances; reading
	 * availability needs a type check and cast to OrderCoupon first.
	 */
	private ArrayList<BaseCoupon> couponsList; // 可用的优惠券集合
	/**
	 * Null until set; no check is made on the address here.
	 */
	private ShippingAddr shippingAddrInfo; // 收货地址

	public int getTotalFreight() {
		return totalFreight;
	}

	public void setTotalFreight(int totalFreight) {
		this.totalFreight = totalFreight;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(int paidMoney) {
		this.paidMoney = paidMoney;
	}

	public int getTotalCoupon() {
		return totalCoupon;
	}

	public void setTotalCoupon(int totalCoupon) {
		this.totalCoupon = totalCoupon;
	}

	public ShippingAddr getShippingAddrInfo() {
		return shippingAddrInfo;
	}

	public void setShippingAddrInfo(ShippingAddr shippingAddrInfo) {
		this.shippingAddrInfo = shippingAddrInfo;
	}

	public PreOrderStatus getStatus() {
		return status;
	}

	public void setStatus(PreOrderStatus status) {
		this.status = status;
	}

	public ArrayList<OrderCommodity> getOrderCommodityList() {
		return orderCommodityList;
	}

	public void setOrderCommodityList(
			ArrayList<OrderCommodity> orderCommodityList) {
		this.orderCommodityList = orderCommodityList;
	}

	public ArrayList<BaseCoupon> getCouponsList() {
		return couponsList;
	}

	public void setCouponsList(ArrayList<BaseCoupon> couponsList) {
		this.couponsList = couponsList;
	}

}
