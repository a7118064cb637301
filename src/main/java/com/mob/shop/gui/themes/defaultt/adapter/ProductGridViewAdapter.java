/*
 * Shows products two to a row. Each row inflates a wrapper with left and right cells; row r binds
 * products 2r and 2r+1.
 */
package com.mob.shop.gui.themes.defaultt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mob.shop.gui.R;
import com.mob.shop.gui.base.Page;
import com.mob.tools.gui.PullToRequestView;

/**
 * The products as a grid, two a row.
 */
public class ProductGridViewAdapter extends ProductListBaseAdapter {

    public ProductGridViewAdapter(PullToRequestView view, Page page) {
        super(view, page);
    }

    @Override
    protected int getRowCount(int productCount) {
        // Rounds up: 5 products give (5+1)/2 = 3 rows, and the last row holds a single product.
        return (productCount + 1) / 2;
    }

    @Override
    protected View getRowView(int row, ViewGroup parent) {
        // A new wrapper is inflated for every row; no view is reused.
        View wrapper = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopsdk_default_page_all_grid_item_wrapper, parent, false);
        bind(wrapper.findViewById(R.id.shopsdk_all_product_left), row * 2, R.id.goodNameGrid, R.id.goodPricesGrid, R.id.buyerGrid);
        View right = wrapper.findViewById(R.id.shopsdk_all_product_right);
        // With an odd count the last right cell has no product. It is made INVISIBLE, not GONE, so
        // it still takes its space in the row.
        if (row * 2 + 1 < getData().size()) {
            bind(right, row * 2 + 1, R.id.goodNameGrid, R.id.goodPricesGrid, R.id.buyerGrid);
        } else {
            right.setVisibility(View.INVISIBLE);
        }
        return wrapper;
    }
}
