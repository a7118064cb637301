/*
 * Holds one coupon's terms: amount, type, description, validity window, status, minimum spend,
 * reduction, discount rate and the label ids it applies to. It extends BaseCoupon and is extended
 * by OrderCoupon. Every accessor just reads or replaces a field, so no rule tying these values
 * together is enforced here.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.CouponStatus;
import com.mob.shop.datatype.CouponType;

import java.util.ArrayList;

/**
 * 优惠券实体类
 */
public class Coupon extends BaseCoupon {

	private int couponMoney; // 优惠券金额
	private CouponType couponType; // 优惠券种类
	private String couponDescribe; // 优惠券描述
	/**
	 * The begin and end times are independent longs; nothing here checks that the begin comes
	 * before the end or compares either with the current time.
	 */
	private long validBeginAt; // 优惠券生效开始时间
	private long validEndAt; // 优惠券生效结束时间
	private CouponStatus status; // 优惠券状态
	/**
	 * lowerLimit, gap and discountRate are stored side by side; this class does not decide which
	 * of them apply to a given couponType.
	 */
	private int lowerLimit; // 最低消费金额
	private int gap; // 消费降幅
	private double discountRate; // 优惠打折率
	/**
	 * Stores the caller's list reference as given; both null and an empty list are accepted.
	 */
	private ArrayList<Long> labelIds; // 优惠券可用标签ID

	public int getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(int couponMoney) {
		this.couponMoney = couponMoney;
	}

	public CouponType getCouponType() {
		return couponType;
	}

	public void setCouponType(CouponType couponType) {
		this.couponType = couponType;
	}

	public String getCouponDescribe() {
		return couponDescribe;
	}

	public void setCouponDescribe(String couponDescribe) {
		this.couponDescribe = couponDescribe;
	}

	public long getValidBeginAt() {
		return validBeginAt;
	}

	public void setValidBeginAt(long validBeginAt) {
		this.validBeginAt = validBeginAt;
	}

	public long getValidEndAt() {
		return validEndAt;
	}

	public void setValidEndAt(long validEndAt) {
		this.validEndAt = validEndAt;
	}

	public CouponStatus getStatus() {
		return status;
	}

	public void setStatus(CouponStatus status) {
		this.status = status;
	}

	public int getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(int lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public ArrayList<Long> getLabelIds() {
		return labelIds;
	}

	public void setLabelIds(ArrayList<Long> labelIds) {
		this.labelIds = labelIds;
	}

}
