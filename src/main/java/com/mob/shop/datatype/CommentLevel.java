/*
 * A shop enumeration that declares no constants; it only implements EnumType.
 */
package com.mob.shop.datatype;

public enum CommentLevel implements EnumType {
}
