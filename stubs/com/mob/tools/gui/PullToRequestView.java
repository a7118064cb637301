// Stand-in for the com.mob SDK's pull-to-request list (the maker's closed SDK): a list over an adapter,
// which it asks for the next page when the list's last row comes into view.
package com.mob.tools.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRequestView extends ListView implements AbsListView.OnScrollListener {

    /** An adapter that pages. */
    public interface Pager {
        void onRequestNext();
    }

    public PullToRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && getAdapter() instanceof Pager) {
            final Pager pager = (Pager) getAdapter();
            post(new Runnable() {
                @Override
                public void run() {
                    pager.onRequestNext();
                }
            });
        }
    }
}
