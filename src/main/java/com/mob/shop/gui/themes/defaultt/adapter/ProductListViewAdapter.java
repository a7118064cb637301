/*
 * Shows one product per row: the row count equals the product count, and row r binds product r
 * into a newly inflated list item.
 */
package com.mob.shop.gui.themes.defaultt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mob.shop.gui.R;
import com.mob.shop.gui.base.Page;
import com.mob.tools.gui.PullToRequestView;

/**
 * The products as a list, one a row.
 */
public class ProductListViewAdapter extends ProductListBaseAdapter {

    public ProductListViewAdapter(PullToRequestView view, Page page) {
        super(view, page);
    }

    @Override
    protected int getRowCount(int productCount) {
        return productCount;
    }

    @Override
    protected View getRowView(int row, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached; the list view
        // attaches the returned item itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopsdk_default_page_all_list_item, parent, false);
        bind(item, row, R.id.goodName, R.id.goodPrices, R.id.buyer);
        return item;
    }
}
