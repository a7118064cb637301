/*
 * Holds one placed order: its id, creation time, money totals, counts, status, transport id,
 * expiration, the ordered commodities, custom key/value fields and a free-of-charge flag. Each
 * accessor reads or replaces one field. The totals are stored as given and not recomputed from
 * orderCommodityList, so a caller that changes the list must also set the totals.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.OrderStatus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单实体类
 */
public class Order extends BaseEntity {

	private long orderId; // 订单ID
	/**
	 * commentCount and refundCount are plain counters set by the caller; nothing here ties them to
	 * the comment state of each OrderCommodity.
	 */
	private int commentCount; // 订单评论数目
	private int refundCount; // 订单退款数目
	private long createAt; // 订单创建时间
	/**
	 * Every money field here is an int with no unit or sign check; for example, totalCoupon is not
	 * subtracted from totalMoney in this class.
	 */
	private int totalFreight; // 订单总运费
	private int paidMoney; // 订单已交易费用
	private int totalCoupon; // 订单所用优惠券总金额
	private int totalMoney; // 订单总金额
	/**
	 * Not derived from the OrderCommodity counts; set it together with orderCommodityList to keep
	 * the two consistent.
	 */
	private int totalCount; // 订单总数量
	private OrderStatus status; // 订单状态
	/**
	 * Same name and type as the transportId held by ExpressInfo.
	 */
	private long transportId; // 物流信息ID
	/**
	 * An int, unlike createAt, which is a long; nothing here compares it with createAt or with the
	 * current time.
	 */
	private int expiration; // 订单过期时间
	// 订单商品详情OrderCommodity实体类对象集合
	private ArrayList<OrderCommodity> orderCommodityList;
	/**
	 * Reachable directly as well as through getCustomField and setCustomField, and all of these
	 * refer to the same map.
	 */
	public HashMap<String, String> customField; // 自定义字段
	/**
	 * False by default; setting it changes none of the money fields.
	 */
	private boolean freeOfCharge;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public int getTotalFreight() {
		return totalFreight;
	}

	public void setTotalFreight(int totalFreight) {
		this.totalFreight = totalFreight;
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

	public int getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public long getTransportId() {
		return transportId;
	}

	public void setTransportId(long transportId) {
		this.transportId = transportId;
	}

	public int getExpiration() {
		return expiration;
	}

	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRefundCount() {
		return refundCount;
	}

	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}

	public HashMap<String, String> getCustomField() {
		return customField;
	}

	public void setCustomField(HashMap<String, String> customField) {
		this.customField = customField;
	}

	public ArrayList<OrderCommodity> getOrderCommodityList() {
		return orderCommodityList;
	}

	public void setOrderCommodityList(
			ArrayList<OrderCommodity> orderCommodityList) {
		this.orderCommodityList = orderCommodityList;
	}

	public boolean isFreeOfCharge() {
		return freeOfCharge;
	}

	public void setFreeOfCharge(boolean freeOfCharge) {
		this.freeOfCharge = freeOfCharge;
	}

}
