package com.mob.shop.datatype.entity;

/**
 * What the shop answers with.
 */
public class BaseEntity {
}
