/*
 * A price sort tab with three states, unsorted, ascending and descending, shown by the arrow on
 * its right and by its text color. On each click it works out the new state, unselects the two
 * tabs named in its config, updates its look, and only then tells the selector.
 */
package com.mob.shop.gui.themes.defaultt.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mob.shop.gui.R;

/**
 * The price tab: the first tap sorts by ascending price, each further tap turns the order round;
 * reset leaves it unsorted.
 */
public class PricesTextView extends TextView {

    private AllProductTabSelectedConfig config;
    /**
     * False after reset, so the next click always starts at ascending again.
     */
    private boolean sorting;
    private boolean ascending;

    public PricesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public void setConfig(AllProductTabSelectedConfig config) {
        this.config = config;
    }

    /**
     * This overload takes a PriceSelector. Calling the inherited setOnClickListener with a plain
     * OnClickListener afterwards would replace this handler.
     */
    public void setOnClickListener(final PriceSelector selector) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: unsorted gives ascending true, the next click gives false, then true.
                // After reset, the cleared sorting flag forces true.
                ascending = !sorting || !ascending;
                sorting = true;
                if (config != null) {
                    // The other tabs are reset before this tab shows its arrow, so only this tab
                    // stays highlighted.
                    config.changePrices(config.newGood, config.salesCounts);
                }
                show(ascending ? R.drawable.good_detail_price_low : R.drawable.good_detail_price_high, R.color.select_tab);
                // The selector always gets onClick first, then exactly one of onAsc or onDesc.
                selector.onClick(view);
                if (ascending) {
                    selector.onAsc(view);
                } else {
                    selector.onDesc(view);
                }
            }
        });
    }

    public void reset() {
        // ascending is left as it is; only the sorting flag decides the next direction.
        sorting = false;
        show(R.drawable.good_detail_price_normal, R.color.unselect_tab);
    }

    private void show(int arrow, int color) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
        setTextColor(getResources().getColor(color));
    }

    public interface PriceSelector extends View.OnClickListener {
        void onAsc(View view);

        void onDesc(View view);
    }
}
