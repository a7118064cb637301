/*
 * A shop enumeration that is empty apart from the EnumType marker.
 */
package com.mob.shop.datatype;

public enum Commented implements EnumType {
}
