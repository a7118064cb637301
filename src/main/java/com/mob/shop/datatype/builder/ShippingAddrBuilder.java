/*
 * Carries the contact, street and region ids for adding or changing a shipping address.
 * checkRequired tests the text fields and checkLegality tests the region ids; defaultAddr is not
 * checked.
 */
package com.mob.shop.datatype.builder;

import android.text.TextUtils;

/**
 * 添加\修改收货地址
 */

public class ShippingAddrBuilder extends BaseBuilder {
    
    public String realName;
    public String telephone;
    public boolean defaultAddr;
    public String street;
    public long provinceId;
    public long cityId;
    public long districtId;

    public ShippingAddrBuilder() {
    }

    public ShippingAddrBuilder(String realName, String telephone, boolean defaultAddr, String street, long provinceId, long cityId, long districtId) {
        this.realName = realName;
        this.telephone = telephone;
        this.defaultAddr = defaultAddr;
        this.street = street;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
    }

    @Override
    public boolean checkRequired() {
        // TextUtils.isEmpty treats both null and "" as empty, but a string holding only spaces
        // passes.
        return !TextUtils.isEmpty(realName) && !TextUtils.isEmpty(telephone) && !TextUtils.isEmpty(street);
    }

    @Override
    public boolean checkLegality() {
        // All three region ids must be positive, so an address left at the default of 0 for any
        // level fails.
        return provinceId > 0L && cityId >0L && districtId>0L;
    }
}
