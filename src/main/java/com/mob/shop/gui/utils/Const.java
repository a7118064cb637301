/*
 * Shared numeric defaults: a page size for paged fetches, plus a payment polling count and
 * interval.
 */
package com.mob.shop.gui.utils;

public class Const {

	/** 获取数据默认每页数量 */
	public static final int DEFAULT_PAGE_SIZE = 20;
	/** 获取支付信息默认轮询次数 */
	public static final int DEFAULT_PAY_POLLING_TIMES = 5;
	/** 获取支付信息默认轮询时间间隔 */
	public static final int DEFAULT_PAY_POLLING_INTERVAL = 2000;
}
