/*
 * A shop enumeration for pay ways that declares no constants.
 */
package com.mob.shop.datatype;

public enum PayWay implements EnumType {
}
