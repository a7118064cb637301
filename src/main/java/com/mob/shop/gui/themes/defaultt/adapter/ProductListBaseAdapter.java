/*
 * Holds the loaded products and the paging state, and leaves it to subclasses to arrange products
 * into rows. queryProduct starts over with a querier; onRequestNext asks for page pageIndex + 1
 * with the querier of the last successful answer. Each request gets a serial number, and only the
 * newest request's answer is applied, so a late page can't mix into a newer query. After the first
 * answer, an empty list shows a single tip row if setEmptyRes found a tip string.
 */
package com.mob.shop.gui.themes.defaultt.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mob.shop.OperationCallback;
import com.mob.shop.ShopSDK;
import com.mob.shop.biz.ShopLog;
import com.mob.shop.datatype.builder.ProductQuerier;
import com.mob.shop.datatype.entity.Product;
import com.mob.shop.gui.R;
import com.mob.shop.gui.base.Page;
import com.mob.tools.gui.PullToRequestView;
import com.mob.tools.utils.ResHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the shop's products for a ProductQuerier: a new query replaces the list, the list
 * asks for the next page as its end comes into view. A query that the shop refuses leaves the list
 * as it was.
 */
public abstract class ProductListBaseAdapter extends BaseAdapter implements PullToRequestView.Pager {
    private static final String TAG = ProductListBaseAdapter.class.getSimpleName();

    private List<Product> data = new ArrayList<Product>();
    /**
     * The querier of the last successful answer, or the one given to setQuerier. While it is null,
     * onRequestNext does nothing.
     */
    private ProductQuerier querier;
    private int pageIndex;
    /**
     * True while any request is pending; it keeps onRequestNext from stacking page requests.
     */
    private boolean requesting;
    /**
     * Raised for every request. A callback whose captured serial no longer matches returns without
     * touching any state.
     */
    private int requestSerial;
    /**
     * Set when a page comes back shorter than pageSize. For example, 7 products with pageSize 20
     * ends paging until the next new query.
     */
    private boolean lastPage;
    /**
     * Set by the first successful answer, so the empty tip isn't shown while the first page is
     * still loading.
     */
    private boolean answered;
    /**
     * The empty-state image and tip ids stay zero until setEmptyRes sets them; showsEmpty needs a
     * positive tip id.
     */
    private int emptyImg;
    private int emptyTip;
    private OnItemClickListener onItemClickListener;

    public ProductListBaseAdapter(PullToRequestView view, Page page) {
    }

    public void queryProduct(ProductQuerier querier) {
        // The querier's own pageNo is sent as it is, so callers set it, normally to 1, before a
        // new query.
        request(querier, true);
    }

    @Override
    public void onRequestNext() {
        if (querier != null && !requesting && !lastPage) {
            // This writes into the stored querier object itself, so the caller's querier sees its
            // pageNo change.
            querier.pageNo = pageIndex + 1;
            request(querier, false);
        }
    }

    /**
     * newQuery only decides whether the old products are cleared. That happens when the answer
     * arrives, not when the request is sent.
     */
    private void request(final ProductQuerier querier, final boolean newQuery) {
        requesting = true;
        // Example: a new query while page 2 is loading takes serial 5, and the pending serial-4
        // callback then returns early.
        final int serial = ++requestSerial;
        ShopSDK.getProducts(querier, new OperationCallback<ArrayList<Product>>() {
            @Override
            public void onSuccess(ArrayList<Product> products) {
                if (serial != requestSerial) {
                    return;
                }
                requesting = false;
                if (newQuery) {
                    data.clear();
                }
                // The querier is adopted only on success, so after a refused new query, paging
                // continues with the old query.
                ProductListBaseAdapter.this.querier = querier;
                pageIndex = querier.pageNo;
                // A full page is taken to mean more may follow; a page of exactly pageSize with
                // nothing after it costs one extra, empty request.
                lastPage = products.size() < querier.pageSize;
                answered = true;
                data.addAll(products);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable t) {
                if (serial != requestSerial) {
                    return;
                }
                // Clearing the flag lets onRequestNext retry the same page later, because
                // pageIndex is unchanged.
                requesting = false;
                ShopLog.getInstance().w(t, "[ShopSDK][%s][%s] ==>%s", TAG, "request", "Products not got");
            }
        });
    }

    /** Rows that hold the products. */
    protected abstract int getRowCount(int productCount);

    protected abstract View getRowView(int row, ViewGroup parent);

    private boolean showsEmpty() {
        // All three conditions are needed: an answer has arrived, the list is empty, and a tip id
        // exists.
        return answered && data.isEmpty() && emptyTip > 0;
    }

    @Override
    public int getCount() {
        // In the empty state one row is reported, so that getView can draw the tip.
        return showsEmpty() ? 1 : getRowCount(data.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call builds a new view; convertView is never reused.
        if (showsEmpty()) {
            TextView empty = new TextView(parent.getContext());
            empty.setGravity(Gravity.CENTER);
            empty.setText(emptyTip);
            empty.setCompoundDrawablesWithIntrinsicBounds(0, emptyImg, 0, 0);
            return empty;
        }
        return getRowView(position, parent);
    }

    /** Shows product {@code index} in an item view and makes the item clickable. */
    protected void bind(View item, final int index, int nameId, int priceId, int buyersId) {
        // index counts products, not rows, and must be below getData().size().
        Product product = data.get(index);
        // The price in fen is shown in yuan by moving the decimal point two places: 1999 shows as
        // 19.99 and 5 as 0.05.
        Context context = item.getContext();
        ((TextView) item.findViewById(nameId)).setText(product.getProductName());
        ((TextView) item.findViewById(priceId)).setText(context.getString(R.string.shopsdk_default_common_yuan_mark)
                + new BigDecimal(product.getPrice()).movePointLeft(2).toPlainString());
        ((TextView) item.findViewById(buyersId)).setText(context.getString(R.string.shopsdk_default_buyers, product.getSales()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The click reports the product index captured when the item was bound.
                    onItemClickListener.onItemClick(index);
                }
            }
        });
    }

    public void setEmptyRes(Context context, String imgName, String tipName) {
        // Names are looked up as resources here; whether the empty row can appear depends on the
        // tip id found.
        emptyImg = ResHelper.getBitmapRes(context, imgName);
        emptyTip = ResHelper.getStringRes(context, tipName);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    /**
     * Changes paging state without sending a request; the next onRequestNext asks for this value +
     * 1.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns the live list, so changes made through it show after the next notifyDataSetChanged.
     */
    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
        // Later answers clear this list (new query) or append to it (next page).
        this.data = data;
    }

    /**
     * Sets the querier that onRequestNext pages with, without sending any request.
     */
    public void setQuerier(ProductQuerier querier) {
        this.querier = querier;
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition);
    }
}
