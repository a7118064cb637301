/*
 * A shop enumeration for refund status; it declares no constants.
 */
package com.mob.shop.datatype;

public enum RefundStatus implements EnumType {
}
