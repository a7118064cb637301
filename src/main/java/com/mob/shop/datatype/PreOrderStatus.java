/*
 * A shop enumeration for pre-order status, with no constants.
 */
package com.mob.shop.datatype;

public enum PreOrderStatus implements EnumType {
}
