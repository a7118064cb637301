/*
 * A shop enumeration for express status that declares no constants.
 */
package com.mob.shop.datatype;

public enum ExpressStatus implements EnumType {
}
