/*
 * Payment outcomes, including PAYING for a payment still under way.
 */
package com.mob.shop.datatype;

/**
 * 支付结果
 */
public enum PayResult implements EnumType {
    SUCCESS, FAILED, CANCELED, PAYING
}
