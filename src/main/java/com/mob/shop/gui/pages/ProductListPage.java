/*
 * Opens a new ProductListPage with the caller page's theme and context. The Intent carries either
 * a keyword or a long[] of label ids, under the two public extra keys.
 */
package com.mob.shop.gui.pages;

import android.content.Intent;

import com.mob.shop.biz.ShopLog;
import com.mob.shop.gui.base.Page;
import com.mob.shop.gui.base.Theme;

import java.util.List;

public class ProductListPage extends Page<ProductListPage> {

    private static final String TAG = ProductListPage.class.getSimpleName();
    public static final String EXTRA_KEYWORD = "extra_keyword";
    public static final String EXTRA_LABEL_IDS = "extra_label_ids";

    public static void gotoProductListPage(Page from, String keyword) {
        ProductListPage page = new ProductListPage(from.getTheme());
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEYWORD, keyword);
		page.show(from.getContext(),intent);
    }

    public static void gotoProductListPage(Page from, List<Long> labelIds) {
        ProductListPage page = new ProductListPage(from.getTheme());
        Intent intent = new Intent();
        // Stays an empty array when labelIds is null or empty, so the label extra is always a
        // long[] and never null.
        long[] labels = new long[0];
        if (labelIds != null && !labelIds.isEmpty()) {
            // If parsing throws partway, labels keeps the full-size array with zeros in the
            // unfilled slots, and that array is still sent.
            try {
                labels = new long[labelIds.size()];
                for (int i = 0; i < labelIds.size(); i++) {
                    // Each id goes through String.valueOf and Long.parseLong, so a null element
                    // becomes the text "null" and throws NumberFormatException.
                    labels[i] = Long.parseLong(String.valueOf(labelIds.get(i)));
                }
            } catch (Throwable t) {
                ShopLog.getInstance().w(t, "[ShopSDK][%s][%s] ==>%s", TAG, "gotoProductListPage", "Exception during casting label ids");
            }
        }
        intent.putExtra(EXTRA_LABEL_IDS, labels);
        page.show(from.getContext(), intent);
    }

    public ProductListPage(Theme theme) {
        super(theme);
    }
}
