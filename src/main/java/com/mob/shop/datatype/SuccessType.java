/*
 * Maps the two ways a trade can complete to the integer codes 0 and 1. tabulate gives Hashon the
 * code, and valueOf(int) maps it back.
 */
package com.mob.shop.datatype;

import com.mob.tools.utils.Hashon;

/**
 * 交易完成类型
 */
public enum SuccessType implements EnumType, Hashon.TabulateAdapter {
    SELLER_OPERATED(0),OPERATION_TIME_OUT(1);
    private int value;

    SuccessType(int value){
        this.value=value;
    }

    @Override
    public Object tabulate() {
        return this.value;
    }

    /**
     * Any status other than 0 or 1 returns null, so the result must be null-checked.
     */
    public static SuccessType valueOf(int status) {
        SuccessType type=null;
        switch (status){
            case 0:
                type= SuccessType.SELLER_OPERATED;
                break;
            case 1:
                type= SuccessType.OPERATION_TIME_OUT;
                break;
        }
        return type;
    }

    public int getValue(){
        return this.value;
    }
}
