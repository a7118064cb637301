/*
 * A product property value from the shop; it declares no members.
 */
package com.mob.shop.datatype.entity;

public class ProductPropertyValue extends BaseEntity {
}
