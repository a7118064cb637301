/*
 * Builds the search page from a layout. The keyboard's editor action and the search button both
 * run the same search step, which closes the page.
 */
package com.mob.shop.gui.themes.defaultt;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mob.shop.gui.R;
import com.mob.shop.gui.pages.SearchOrderPage;

import java.util.HashMap;

/**
 * The search page: a keyword field; searching closes the page with the keyword as its result
 * ("extra_search_keyword"), or with no result when the field is empty.
 */
public class SearchOrderPageAdapter {

    public View createBody(final SearchOrderPage page) {
        // The layout is inflated with a null parent, so layout params declared on its root element
        // are not kept.
        View view = LayoutInflater.from(page.getContext()).inflate(R.layout.shopsdk_default_page_searchorder, null);
        final EditText keyword = (EditText) view.findViewById(R.id.toolbar_search_edittext);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                search(page, keyword);
                // Returning true consumes every editor action, whatever its actionId, so the
                // keyboard's default handling doesn't run.
                return true;
            }
        });
        view.findViewById(R.id.mainSearchTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(page, keyword);
            }
        });
        return view;
    }

    private void search(SearchOrderPage page, EditText keyword) {
        // Text made only of spaces trims to empty and is treated as no keyword.
        String text = keyword.getText().toString().trim();
        // With no keyword the caller receives a null result, not an empty map.
        HashMap<String, Object> result = null;
        if (text.length() > 0) {
            result = new HashMap<String, Object>();
            result.put("extra_search_keyword", text);
        }
        page.setResult(result);
        page.finish();
    }
}
