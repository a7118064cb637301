/*
 * Maps the three time-order options to the integer codes 0, 1 and 2. tabulate gives Hashon the
 * code, and valueOf(int) maps a code back to a constant.
 */
package com.mob.shop.datatype;

import com.mob.tools.utils.Hashon;

/**
 * 时间的排序
 */
public enum TimeSort implements EnumType, Hashon.TabulateAdapter {
    DISABLE(0),ASC(1),DESC(2);
    private int value;

    TimeSort(int value){
        this.value=value;
    }

    @Override
    public Object tabulate() {
        return this.value;
    }

    /**
     * Codes outside 0 to 2 match no case and return null, for example valueOf(3) is null.
     */
    public static TimeSort valueOf(int status) {
        TimeSort sort=null;
        switch (status){
            case 0:
                sort= TimeSort.DISABLE;
                break;
            case 1:
                sort= TimeSort.ASC;
                break;
            case 2:
                sort= TimeSort.DESC;
                break;
        }
        return sort;
    }

    public int getValue(){
        return this.value;
    }
}
