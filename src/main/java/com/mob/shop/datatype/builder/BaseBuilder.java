package com.mob.shop.datatype.builder;

/**
 * A request to the shop: what it needs and the values that it allows.
 */
public abstract class BaseBuilder {

    public abstract boolean checkRequired();

    public abstract boolean checkLegality();
}
