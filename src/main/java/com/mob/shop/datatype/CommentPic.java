/*
 * A shop enumeration with no constants, grouped under EnumType.
 */
package com.mob.shop.datatype;

public enum CommentPic implements EnumType {
}
