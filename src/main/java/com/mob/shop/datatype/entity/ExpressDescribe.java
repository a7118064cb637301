/*
 * An express-description answer from the shop, with no members declared.
 */
package com.mob.shop.datatype.entity;

public class ExpressDescribe extends BaseEntity {
}
