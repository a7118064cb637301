/*
 * An express-company answer from the shop that declares no members.
 */
package com.mob.shop.datatype.entity;

public class ExpressCompany extends BaseEntity {
}
