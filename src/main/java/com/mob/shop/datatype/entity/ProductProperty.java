/*
 * Pairs one property key with its list of possible values; the setter stores the caller's list
 * itself, so changes to that list show through the getter.
 */
package com.mob.shop.datatype.entity;

import java.util.ArrayList;

/**
 * 商品属性实体类
 */
public class ProductProperty extends BaseEntity {

	private String propertyKey; // 商品属性key
	// 商品属性值ProductPropertyValue实体类对象集合
	private ArrayList<ProductPropertyValue> propertyValues;

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public ArrayList<ProductPropertyValue> getPropertyValues() {
		return propertyValues;
	}

	public void setPropertyValues(
			ArrayList<ProductPropertyValue> propertyValues) {
		this.propertyValues = propertyValues;
	}

}
