/*
 * A shop enumeration for limit types, empty apart from EnumType.
 */
package com.mob.shop.datatype;

public enum LimitType implements EnumType {
}
