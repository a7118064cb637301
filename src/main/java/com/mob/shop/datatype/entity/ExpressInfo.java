/*
 * Holds the shipping state of one delivery: its transport id, tracking number, carrier name, ship
 * time, status, the latest description with its update time, and the full list of description
 * entries. Order also holds a long transportId of the same name.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.ExpressStatus;

import java.util.ArrayList;

/**
 * 物流信息实体类
 */
public class ExpressInfo extends BaseEntity {

	private long transportId; // 物流ID
	private String expressNo; // 物流编号
	private String expressCompanyName; // 物流公司名称
	private long expressCreateAt; // 发货时间
	private ExpressStatus expressStatus; // 物流状态
	/**
	 * Kept apart from the expressDescribe list; nothing here keeps the two in step, so setting one
	 * does not update the other.
	 */
	private String expressDescribeLast; // 当前物流描述
	/**
	 * Goes with expressDescribeLast, not with expressCreateAt, and is set independently of both.
	 */
	private long updateAt; // 当前物流描述上次更新时间
	/**
	 * Stores the caller's list reference; the entries stay in whatever order the caller supplied.
	 */
	private ArrayList<ExpressDescribe> expressDescribe; // 详细物流描述ExpressDescribe实体类对象集合

	public long getTransportId() {
		return transportId;
	}

	public void setTransportId(long transportId) {
		this.transportId = transportId;
	}

	public String getExpressNo() {
		return expressNo;
	}

	public void setExpressNo(String expressNo) {
		this.expressNo = expressNo;
	}

	public long getExpressCreateAt() {
		return expressCreateAt;
	}

	public void setExpressCreateAt(long expressCreateAt) {
		this.expressCreateAt = expressCreateAt;
	}

	public ExpressStatus getExpressStatus() {
		return expressStatus;
	}

	public void setExpressStatus(ExpressStatus expressStatus) {
		this.expressStatus = expressStatus;
	}

	public String getExpressCompanyName() {
		return expressCompanyName;
	}

	public void setExpressCompanyName(String expressCompanyName) {
		this.expressCompanyName = expressCompanyName;
	}

	public String getExpressDescribeLast() {
		return expressDescribeLast;
	}

	public void setExpressDescribeLast(String expressDescribeLast) {
		this.expressDescribeLast = expressDescribeLast;
	}

	public long getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(long updateAt) {
		this.updateAt = updateAt;
	}

	public ArrayList<ExpressDescribe> getExpressDescribe() {
		return expressDescribe;
	}

	public void setExpressDescribe(ArrayList<ExpressDescribe> expressDescribe) {
		this.expressDescribe = expressDescribe;
	}

}
