/*
 * A shop enumeration for coupon types; it has no constants yet.
 */
package com.mob.shop.datatype;

public enum CouponType implements EnumType {
}
