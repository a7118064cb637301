/*
 * Ways of paying; CUSTOMIZED_PAY is the only constant declared.
 */
package com.mob.shop.datatype;

/**
 * 支付方式
 */
public enum PayType implements EnumType {
    CUSTOMIZED_PAY
}
