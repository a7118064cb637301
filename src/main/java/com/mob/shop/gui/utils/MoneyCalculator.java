/*
 * Turns BigDecimal money arithmetic into whole int results, and reports any result that is not an
 * exact int as an SGUIException with MONEY_OVER_LIMIT.
 */
package com.mob.shop.gui.utils;

import com.mob.shop.gui.exception.SGUIError;
import com.mob.shop.gui.exception.SGUIException;

import java.math.BigDecimal;

/**
 * 金额计算工具类
 */
public class MoneyCalculator {

	/**
	 * 金额乘以商品数量
	 * 乘积必须是整型，即乘数的单位最少为分（如果包含厘或以上单位，乘完必须整除，否则抛异常）
	 *
	 */
	public static int getTotalAmount(BigDecimal unitPrice, int count) throws SGUIException {
		BigDecimal rst = unitPrice.multiply(new BigDecimal(count));
		try {
			// intValueExact throws on a nonzero fraction or when the value is outside int range.
			// For example, 1.005 × 3 = 3.015 fails, while 0.5 × 4 = 2.0 returns 2.
			int amount = rst.intValueExact();
			return amount;
		} catch (ArithmeticException e) {
			throw new SGUIException(SGUIError.MONEY_OVER_LIMIT);
		}
	}

	/**
	 * 加法
	 * 和必须是整型，即加数的单位最少为分（如果包含厘或以上单位，算出来的和必须整除，否则抛异常）
	 *
	 */
	public static int add(BigDecimal amount1, BigDecimal amount2) throws SGUIException {
		BigDecimal rst = amount1.add(amount2);
		try {
			// The same exactness rule applies: 1.25 + 0.75 = 2.00 returns 2, but 1.25 + 0.70 =
			// 1.95 throws.
			int amount = rst.intValueExact();
			return amount;
		} catch (ArithmeticException e) {
			throw new SGUIException(SGUIError.MONEY_OVER_LIMIT);
		}
	}
}
