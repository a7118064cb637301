/*
 * A shop enumeration for coupon status, with no constants declared.
 */
package com.mob.shop.datatype;

public enum CouponStatus implements EnumType {
}
