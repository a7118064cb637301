/*
 * Maps the three sales-order options to the integer codes 0, 1 and 2. tabulate gives Hashon the
 * code, and valueOf(int) maps a code back to a constant.
 */
package com.mob.shop.datatype;

import com.mob.tools.utils.Hashon;

/**
 * 销量的排序
 */
public enum SalesSort implements EnumType, Hashon.TabulateAdapter {
    DISABLE(0),ASC(1),DESC(2);
    private int value;

    SalesSort(int value){
        this.value=value;
    }

    @Override
    public Object tabulate() {
        return this.value;
    }

    /**
     * Codes outside 0 to 2 match no case and yield null rather than an exception.
     */
    public static SalesSort valueOf(int status) {
        SalesSort sort=null;
        switch (status){
            case 0:
                sort= SalesSort.DISABLE;
                break;
            case 1:
                sort= SalesSort.ASC;
                break;
            case 2:
                sort= SalesSort.DESC;
                break;
        }
        return sort;
    }

    public int getValue(){
        return this.value;
    }
}
