/*
 * Maps the two refund modes to the integer codes 0 and 1, each with a description looked up from a
 * string resource key when the constant is created. tabulate gives Hashon the integer code, and
 * valueOf(int) turns a code back into a constant.
 */
package com.mob.shop.datatype;

import com.mob.shop.utils.ShopRes;
import com.mob.tools.utils.Hashon;

/**
 * 退款方式
 */
public enum RefundType implements EnumType, Hashon.TabulateAdapter {

    REFUND_ONLY(0,"shopsdk_default_refund_money"),REFUND_WITH_RETURN(1,"shopsdk_default_refund_product");

    private int value;
    private String desc;

    RefundType(int value,String descKey){
        this.value=value;
        // the description is resolved from its resource key
        this.desc = ShopRes.getString(descKey);
    }

    @Override
    public Object tabulate() {
        return this.value;
    }

    /**
     * Any code other than 0 or 1 falls through the switch and returns null, so callers must check
     * the result.
     */
    public static RefundType valueOf(int value) {
        RefundType type=null;
        switch (value){
            case 0:
                type=RefundType.REFUND_ONLY;
                break;
            case 1:
                type=RefundType.REFUND_WITH_RETURN;
                break;
        }
        return type;
    }

    public int getValue(){
        return this.value;
    }

    public String getDesc(){
        return desc;
    }
}
