/*
 * Single-method callback through which an ExpressCompany result is delivered to the implementer.
 */
package com.mob.shop.gui.themes.defaultt.entity;

import com.mob.shop.datatype.entity.ExpressCompany;

public interface ExpressCompanyBundle {
    void onResult(ExpressCompany company);
}
