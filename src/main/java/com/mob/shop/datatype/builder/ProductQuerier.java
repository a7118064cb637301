/*
 * Holds the paging values, keyword, price range, transport strategy, label ids and the three sort
 * options for a product listing. checkRequired needs all three sorts to be set, and checkLegality
 * tests the numeric filters in order, returning false at the first bad value.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.PriceSort;
import com.mob.shop.datatype.SalesSort;
import com.mob.shop.datatype.TimeSort;

import java.util.List;

/**
 * 获取商品列表
 */
public class ProductQuerier extends PagingBuilder {

    public String keyword;
    public int minPrice;
    public int maxPrice;
    public long transportStrategyId;
    public List<Long> labelList;
    public TimeSort timeSort;
    public PriceSort priceSort;
    public SalesSort salesSort;

    public ProductQuerier() {
    }

    public ProductQuerier(int pageNo, int pageSize, String keyword, int minPrice, int maxPrice
            , long transportStrategyId, List<Long> labelList, TimeSort timeSort
            , PriceSort priceSort, SalesSort salesSort) {
        super(pageNo, pageSize);
        this.keyword = keyword;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.transportStrategyId = transportStrategyId;
        this.labelList = labelList;
        this.timeSort = timeSort;
        this.priceSort = priceSort;
        this.salesSort = salesSort;
    }

    @Override
    public boolean checkRequired() {
        // All three sort fields must be non-null; DISABLE counts as set, so callers pass it to
        // turn a sort off.
        return timeSort != null && priceSort != null && salesSort != null && super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        if (minPrice < 0) {
            return false;
        }
        if (maxPrice < 0) {
            return false;
        }
        // Equal bounds pass, so minPrice 0 and maxPrice 0, the defaults, are legal; minPrice 100
        // with maxPrice 50 fails.
        if (minPrice > maxPrice) {
            return false;
        }
        // Only negative ids fail; 0 is accepted.
        if (transportStrategyId < 0L) {
            return false;
        }
        // A null or empty list passes, and null entries are skipped; only a negative id such as -1
        // makes the check fail.
        if (labelList != null && labelList.size() > 0) {
            for (Long item : labelList) {
                if (item != null && item < 0L) {
                    return false;
                }
            }
        }
        return true;
    }
}
