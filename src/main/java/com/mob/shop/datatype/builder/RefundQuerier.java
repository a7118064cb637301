/*
 * Holds the paging values and an optional keyword for a refund listing. The keyword is never
 * checked, and checkLegality always passes.
 */
package com.mob.shop.datatype.builder;

/**
 * 获取退款列表
 *
 */
public class RefundQuerier extends PagingBuilder {

    public String keyword;

    public RefundQuerier() {
    }

    public RefundQuerier(int pageNo, int pageSize, String keyword) {
        super(pageNo, pageSize);
        this.keyword=keyword;
    }

    @Override
    public boolean checkRequired() {
        return super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        return true;
    }

}
