package com.mob.shop.datatype;

/**
 * The shop's enumerated values.
 */
public interface EnumType {
}
