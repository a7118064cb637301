/*
 * A shop enumeration for commodity status; it declares no constants.
 */
package com.mob.shop.datatype;

public enum CommodityStatus implements EnumType {
}
