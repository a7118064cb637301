/*
 * A shop enumeration for order status; no constants are declared.
 */
package com.mob.shop.datatype;

public enum OrderStatus implements EnumType {
}
