/*
 * Price sort orders with int codes 0, 1 and 2; tabulate() makes Hashon tabulate each one as that
 * code.
 */
package com.mob.shop.datatype;

import com.mob.tools.utils.Hashon;

/**
 * 价格的排序
 */
public enum PriceSort implements EnumType, Hashon.TabulateAdapter {
    DISABLE(0),ASC(1),DESC(2);
    private int value;

    PriceSort(int value){
        this.value=value;
    }

    @Override
    public Object tabulate() {
        return this.value;
    }
}
