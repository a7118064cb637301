/*
 * Builds the product list screen as a FrameLayout that stacks the list body under a price-filter
 * drawer. The body asks, through OnRequestDrawerListener, for the drawer to be shown or hidden.
 * The drawer's confirm button hides it and, if a products listener has been set, sends a
 * DrawerCondition whose prices are converted from yuan to fen. The two price fields are kept so
 * that the reset and confirm buttons can read and clear them.
 */
package com.mob.shop.gui.themes.defaultt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mob.shop.gui.R;
import com.mob.shop.gui.pages.ProductListPage;
import com.mob.shop.gui.themes.defaultt.entity.DrawerCondition;

/**
 * The product list page: its body, and the filter drawer over it that asks the body for products
 * in a price range.
 */
public class ProductListPageAdapter implements ProductListPageBody.OnRequestDrawerListener {

    private OnRequestProductsListener onRequestProductsListener;
    private View drawer;
    private EditText minPrice;
    private EditText maxPrice;

    public View createBody(ProductListPage page) {
        Context context = page.getContext();
        FrameLayout root = new FrameLayout(context);
        ProductListPageBody body = new ProductListPageBody(page, this, page.getIntent());
        // The body's requests to open or close the drawer arrive at onRequestDrawerOpen and
        // onRequestDrawerClose below.
        body.setOnRequestDrawerListener(this);
        root.addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Inflating against root without attaching gives the drawer FrameLayout params. It is
        // added after the body, so it draws on top of the list.
        drawer = LayoutInflater.from(context).inflate(R.layout.shopsdk_default_page_page_right_prices_selected, root, false);
        minPrice = (EditText) drawer.findViewById(R.id.minEdPrices);
        maxPrice = (EditText) drawer.findViewById(R.id.highEdPrices);
        drawer.findViewById(R.id.shopsdk_drawer_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minPrice.setText("");
                maxPrice.setText("");
            }
        });
        drawer.findViewById(R.id.shopsdk_drawer_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer closes even when no listener is set, in which case the condition is
                // simply not sent.
                onRequestDrawerClose();
                if (onRequestProductsListener != null) {
                    // Prices are typed in yuan; an empty field leaves that end of the range open.
                    onRequestProductsListener.onRequestProducts(new DrawerCondition(fen(minPrice, 0), fen(maxPrice, Integer.MAX_VALUE), 0));
                }
            }
        });
        // The drawer starts hidden; only onRequestDrawerOpen makes it visible.
        drawer.setVisibility(View.GONE);
        root.addView(drawer);
        return root;
    }

    /**
     * Turns the typed yuan amount into fen, rounding to the nearest fen. For example, "9.99" times
     * 100 is 998.999… in double, and rounding gives 999 where a cast would give 998. Blank or
     * unparsable text returns the caller's default. Negative input such as "-5" passes through as
     * -500.
     */
    private static int fen(EditText yuan, int empty) {
        String text = yuan.getText().toString().trim();
        if (text.length() == 0) {
            return empty;
        }
        try {
            long fen = Math.round(Double.parseDouble(text) * 100);
            // Clamping is done in long before the cast, so "1e10" (10^12 fen) becomes
            // Integer.MAX_VALUE instead of wrapping around.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, fen));
        } catch (NumberFormatException e) {
            return empty;
        }
    }

    public void setOnRequestProductsListener(OnRequestProductsListener onRequestProductsListener) {
        this.onRequestProductsListener = onRequestProductsListener;
    }

    @Override
    public void onRequestDrawerOpen() {
        drawer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestDrawerClose() {
        drawer.setVisibility(View.GONE);
    }

    public interface OnRequestProductsListener {
        void onRequestProducts(DrawerCondition condition);
    }
}
