package com.mob.shop.datatype.builder;

/**
 * A request for one page of a list; pages count from 1.
 */
public abstract class PagingBuilder extends BaseBuilder {
    public int pageNo;
    public int pageSize;

    public PagingBuilder() {
    }

    public PagingBuilder(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public boolean checkRequired() {
        return pageNo > 0 && pageSize > 0;
    }
}
