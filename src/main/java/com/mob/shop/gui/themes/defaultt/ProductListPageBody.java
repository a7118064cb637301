/*
 * A LinearLayout that builds the product list screen when it is attached and runs product queries
 * through whichever list adapter is current. The launching intent supplies either a search keyword
 * or label ids, which join the price range and transport strategy as filters in every
 * ProductQuerier it builds. The sales, newest and price tabs each build a querier with one sort
 * enabled, and two flags stop repeat clicks on the active tab from querying again. Drawer
 * conditions arrive through a listener registered on ProductListPageAdapter and rerun the sales
 * query. The grid/list toggle swaps adapters but keeps the querier, page index and loaded data.
 */
package com.mob.shop.gui.themes.defaultt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.shop.biz.ShopLog;
import com.mob.shop.datatype.PriceSort;
import com.mob.shop.datatype.SalesSort;
import com.mob.shop.datatype.TimeSort;
import com.mob.shop.datatype.builder.ProductQuerier;
import com.mob.shop.datatype.entity.Product;
import com.mob.shop.gui.R;
import com.mob.shop.gui.pages.ProductListPage;
import com.mob.shop.gui.pages.SearchOrderPage;
import com.mob.shop.gui.themes.defaultt.adapter.ProductGridViewAdapter;
import com.mob.shop.gui.themes.defaultt.adapter.ProductListBaseAdapter;
import com.mob.shop.gui.themes.defaultt.adapter.ProductListViewAdapter;
import com.mob.shop.gui.themes.defaultt.components.AllProductTabSelectedConfig;
import com.mob.shop.gui.themes.defaultt.components.NormalTextView;
import com.mob.shop.gui.themes.defaultt.components.PricesTextView;
import com.mob.shop.gui.themes.defaultt.components.ShowModeImageView;
import com.mob.shop.gui.themes.defaultt.components.searchbar.FadeInTransition;
import com.mob.shop.gui.themes.defaultt.components.searchbar.MainSearchBar;
import com.mob.shop.gui.themes.defaultt.entity.DrawerCondition;
import com.mob.tools.FakeActivity;
import com.mob.tools.gui.PullToRequestView;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the sales and newest tabs, the filter button, the mode toggle and the back
 * button, and receives the grid/list switch callbacks from ShowModeImageView.
 */
public class ProductListPageBody extends LinearLayout implements View.OnClickListener, ShowModeImageView.ShowModeGridList {
    private static final String TAG = ProductListPageBody.class.getSimpleName();

    private View mainView;

    private PullToRequestView goodList;
    private ShowModeImageView showModes;
    private PricesTextView goodPrices;
    //最新
    private NormalTextView newGoods;
    //销量
    private NormalTextView salesCounts;

    private TextView selectedMode;

    /**
     * Used only to change tab states from onClick and the drawer callback; the price view gets its
     * own config, built from the newest and sales views.
     */
    private AllProductTabSelectedConfig tabConfig = new AllProductTabSelectedConfig();
    private ProductListBaseAdapter listViewAdapter;
    private ProductQuerier querier;

    private OnRequestDrawerListener onRequestDrawerListener;
    private MainSearchBar searchGood;

    private ImageView backIv;

    /**
     * The price range and transport strategy stay at zero until the first drawer condition
     * arrives, and every querier built before then uses those zeros.
     */
    private int minPrice;
    private int maxPrice;
    private long transportStrategyId;
    /**
     * salesSorting and timeSorting record which tab query is active so that clicking that tab
     * again does nothing; a price query clears both.
     */
    private boolean salesSorting = false;
    private boolean timeSorting = false;
    /**
     * Lets a programmatic sales click rerun the query even when sales is already active; it is
     * cleared as soon as that click uses it.
     */
    private boolean forceSalesSort = false;

    /**
     * Stays null unless the intent carried label ids; it becomes an empty list when that extra's
     * array is null or empty.
     */
    private List<Long> labels;
    private String keyword;

    private ProductListPageAdapter productListPageAdapter;

    private TextView searchTv;

    public ProductListPageBody(ProductListPage productListPage, ProductListPageAdapter productListPageAdapter, Intent intent) {
        super(productListPage.getContext());
        this.productListPage = productListPage;
        this.productListPageAdapter = productListPageAdapter;
        // Registered before any view exists, so the drawer callback has to tolerate a null
        // adapter.
        this.productListPageAdapter.setOnRequestProductsListener(new MyRequestProductsListener());

        if (intent != null) {
            // The keyword wins; if both extras are present, the label ids are ignored.
            if (intent.hasExtra("extra_keyword")) {
                this.keyword = intent.getStringExtra("extra_keyword");
            } else if (intent.hasExtra("extra_label_ids")) {
                labels = new ArrayList<Long>();
                long[] arr = intent.getLongArrayExtra("extra_label_ids");
                if (arr != null && arr.length > 0) {
                    for (long label : arr) {
                        labels.add(label);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initViews runs on every attach, but it inflates only once, and the parent check keeps
        // the same view from being added twice after a reattach.
        View view = initViews(productListPage.getContext());
        if (view.getParent() == null) {
            this.addView(view);
        }
    }

    private ProductListPage productListPage;

    /**
     * Returns the single inflated view. Every call clicks the sales tab and replays the toolbar
     * fade, even when the view already exists.
     */
    public View initViews(Context context) {
        if (mainView == null) {
            // Inflated with no root, so it has no parent until onAttachedToWindow adds it.
            mainView = LayoutInflater.from(context).inflate(R.layout.shopsdk_default_tab_allproduct, null);
            backIv = (ImageView) mainView.findViewById(R.id.shopsdk_product_list_back_shop);
            backIv.setVisibility(View.VISIBLE);
            backIv.setOnClickListener(this);
            goodList = (PullToRequestView) mainView.findViewById(R.id.shopsdk_tab_all_product_lv);
            // Every adapter is given the item click listener and the empty-result resources.
            listViewAdapter = new ProductListViewAdapter(goodList, productListPage);
            listViewAdapter.setOnItemClickListener(onItemClickListener);
            listViewAdapter.setEmptyRes(context, "shopsdk_default_empty_search_result_img", "shopsdk_default_empty_search_result_tip");
            goodList.setAdapter(listViewAdapter);


            salesCounts = (NormalTextView) mainView.findViewById(R.id.salesCountsSelected);
            salesCounts.setOnClickListener(this);
            newGoods = (NormalTextView) mainView.findViewById(R.id.newGood);
            newGoods.setOnClickListener(this);
            goodPrices = (PricesTextView) mainView.findViewById(R.id.prices);
            goodPrices.setOnClickListener(new PricesRequest());
            // The price view is given the other two tabs so that it can update their state itself.
            goodPrices.setConfig(new AllProductTabSelectedConfig(newGoods, salesCounts));


            showModes = (ShowModeImageView) mainView.findViewById(R.id.showMode);
            showModes.setOnClickListener(this);
            showModes.setShowModeGridList(this);
            selectedMode = (TextView) mainView.findViewById(R.id.all_tab_filter);
            selectedMode.setOnClickListener(this);

            searchTv = (TextView) mainView.findViewById(R.id.shopsdk_all_product_search_tv);
            searchTv.setText(this.keyword);
            searchGood = (MainSearchBar) mainView.findViewById(R.id.main_toolbar);
            searchGood.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchOrderPage page = new SearchOrderPage(productListPage.getTheme());
                    Intent intent = new Intent();
                    // Tells the search page which page opened it; the result comes back through
                    // onResult below.
                    intent.putExtra("extra_origin_page", 1);
                    page.showForResult(productListPage.getContext(), intent, new FakeActivity() {
                        @Override
                        public void onResult(HashMap<String, Object> data) {
                            super.onResult(data);

                            // A new keyword replaces the old one, and an empty or null result
                            // clears any existing keyword. In both cases forceSalesSort makes the
                            // following sales click query again even if sales is already the
                            // active tab. A result that repeats the current keyword, or that has
                            // no keyword entry, changes nothing.
                            if (data != null && !data.isEmpty()) {
                                String temp = (String) data.get("extra_search_keyword");
                                if (temp != null && !temp.equals(keyword)) {
                                    keyword = temp;
                                    searchTv.setText(keyword);
                                    forceSalesSort = true;
                                    salesCounts.performClick();
                                }
                            } else {
                                if (!TextUtils.isEmpty(keyword)) {
                                    keyword = null;
                                    forceSalesSort = true;
                                    salesCounts.performClick();
                                    searchTv.setText("");
                                }
                            }
                        }
                    });
                }
            });
        }


        // On the first call salesSorting is false, so this runs the default sales query. On later
        // attaches it queries nothing, because the flag is still set and nothing forces it.
        salesCounts.performClick();
        fadeToolbarIn(context);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        // The nested checks dispatch on view id; ids that match none of the branches fall through
        // without any effect.
        int id = view.getId();

        if (id != R.id.salesCountsSelected) {
            if (id != R.id.newGood) {
                if (id != R.id.showMode) {
                    if (id == R.id.all_tab_filter) {
                        if (onRequestDrawerListener != null) {
                            onRequestDrawerListener.onRequestDrawerOpen();
                        }
                    } else if (id == R.id.shopsdk_product_list_back_shop) {
                        if (productListPage != null) {
                            productListPage.finish();
                        }
                    }
                } else {
                    ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "onClick", "Shift showMode clicked");
                }
            } else {
                ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "onClick", "TimeSort clicked");
                // Only the first click while time sorting is off queries; later clicks on the
                // active tab only log.
                if (!timeSorting) {
                    timeSorting = true;
                    salesSorting = false;

                    // Tab states are updated even when there is no adapter to query.
                    tabConfig.changeNew(salesCounts, goodPrices);
                    if (listViewAdapter != null) {
                        querier = initTimeSortQuerier();
                        listViewAdapter.queryProduct(querier);
                    }
                }
            }
        } else {
            ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "onClick", "SalesSort clicked");
            // re-query only when not already sorted by sales, unless forced
            if (!salesSorting || forceSalesSort) {
                forceSalesSort = false;
                salesSorting = true;
                timeSorting = false;

                tabConfig.changeSales(newGoods, goodPrices);
                if (listViewAdapter != null) {
                    querier = initDefaultQuerier();
                    listViewAdapter.queryProduct(querier);
                }
            }
        }
    }

    @Override
    public void showGridView() {
        // The replacement adapter inherits the current querier, page index and data, so the switch
        // does not need a new request.
        listViewAdapter = newAdapterInstanceWithCurrentAdapterStatus(ProductGridViewAdapter.class);
        goodList.setAdapter(listViewAdapter);
    }

    @Override
    public void showListView() {
        listViewAdapter = newAdapterInstanceWithCurrentAdapterStatus(ProductListViewAdapter.class);
        goodList.setAdapter(listViewAdapter);
    }

    private ProductListBaseAdapter newAdapterInstanceWithCurrentAdapterStatus(Class<? extends ProductListBaseAdapter> clazz) {
        // With no current adapter the new one starts from an empty list at page index 0.
        List<Product> currentData = new ArrayList<Product>();
        int currentIndex = 0;
        if (listViewAdapter != null) {
            currentIndex = listViewAdapter.getCurrentPageIndex();
            currentData = listViewAdapter.getData();
        }

        ProductListBaseAdapter adapter;
        if (clazz == ProductListViewAdapter.class) {
            adapter = new ProductListViewAdapter(goodList, productListPage);
        } else {
            adapter = new ProductGridViewAdapter(goodList, productListPage);
        }

        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setEmptyRes(getContext(), "shopsdk_default_empty_search_result_img", "shopsdk_default_empty_search_result_tip");
        // Passes the shared querier so the new adapter continues with the same conditions; it is
        // null if no query has been built yet.
        adapter.setQuerier(querier);
        adapter.setPageIndex(currentIndex);
        adapter.setData(currentData);

        return adapter;
    }

    private void resetQueryConditions() {
        salesSorting = false;
        timeSorting = false;
        keyword = null;
        forceSalesSort = false;
    }

    private void fadeToolbarIn(Context context) {
        // TransitionManager exists only from API 19, so on older versions the layout change below
        // happens without animation.
        if (Build.VERSION.SDK_INT >= 19) {
            // The transition has to begin before showContent and setLayoutParams, so that it
            // captures those changes and animates them.
            TransitionManager.beginDelayedTransition(searchGood, FadeInTransition.createTransition());
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) searchGood.getLayoutParams();
        // The margin is 12 dip converted to pixels; the right margin is twice that, and the other
        // three sides use it once.
        int margin = ResHelper.dipToPx(context, 12);
        lp.setMargins(margin, margin, margin * 2, margin);
        searchGood.showContent();
        searchGood.setLayoutParams(lp);

    }

    private SalesSort defaultSalesSortWithUI() {
        newGoods.reset();
        goodPrices.reset();

        return SalesSort.DESC;
    }

    private TimeSort defaultTimeSortWithUI() {
        salesCounts.reset();
        goodPrices.reset();

        return TimeSort.DESC;
    }

    private PriceSort priceSortWithUI(PriceSort priceSort) {
        salesCounts.reset();
        newGoods.reset();

        return priceSort;
    }

    //sales desc
    private ProductQuerier initDefaultQuerier() {
        // Each of the three querier builders passes the same leading arguments 1 and 20 and the
        // same current filter fields, and enables exactly one sort. Keyword and filter changes
        // take effect only when a new querier is built.
        return new ProductQuerier(1, 20, this.keyword, minPrice, maxPrice, transportStrategyId, labels, TimeSort.DISABLE, PriceSort.DISABLE, SalesSort.DESC);
    }

    private ProductQuerier initTimeSortQuerier() {
        return new ProductQuerier(1, 20, this.keyword, minPrice, maxPrice, transportStrategyId, labels, TimeSort.DESC, PriceSort.DISABLE, SalesSort.DISABLE);
    }

    private ProductQuerier initPriceSortQuerier(PriceSort priceSort) {
        return new ProductQuerier(1, 20, this.keyword, minPrice, maxPrice, transportStrategyId, labels, TimeSort.DISABLE, priceSort, SalesSort.DISABLE);
    }

    public void setOnRequestDrawerListener(OnRequestDrawerListener onRequestDrawerListener) {
        this.onRequestDrawerListener = onRequestDrawerListener;
    }

    public static interface OnRequestDrawerListener {
        public void onRequestDrawerOpen();

        public void onRequestDrawerClose();
    }

    private class MyRequestProductsListener implements ProductListPageAdapter.OnRequestProductsListener {

        @Override
        public void onRequestProducts(DrawerCondition condition) {
            // A null condition is ignored. Otherwise the filters are stored and the sales query is
            // always rerun, whatever the current flags are.
            if (condition != null) {
                ProductListPageBody.this.minPrice = condition.minPrice;
                ProductListPageBody.this.maxPrice = condition.maxPrice;
                ProductListPageBody.this.transportStrategyId = condition.transportStrategyId;

                // Assigned even when there is no adapter, so that a later grid/list swap picks up
                // the new filters.
                querier = initDefaultQuerier();
                if (listViewAdapter != null) {
                    salesSorting = true;
                    timeSorting = false;
                    tabConfig.changeSales(newGoods, goodPrices);
                    listViewAdapter.queryProduct(querier);
                }
            }
        }
    }

    private class MyListItemClickListener implements ProductListBaseAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int itemPosition) {
            // An item click only asks the listener to close the drawer.
            if (onRequestDrawerListener != null) {
                onRequestDrawerListener.onRequestDrawerClose();
            }
        }
    }

    private ProductListBaseAdapter.OnItemClickListener onItemClickListener = new MyListItemClickListener();

    /**
     * Receives the price view's ascending and descending selections. Each one clears both tab
     * flags, so the next sales or newest click queries again.
     */
    class PricesRequest implements PricesTextView.PriceSelector {

        @Override
        public void onClick(View view) {
        }

        @Override
        public void onAsc(View view) {
            ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "PricesRequest", "onAsc");
            timeSorting = false;
            salesSorting = false;

            // The flags are cleared even when there is no adapter, but the querier is built only
            // when an adapter exists.
            if (listViewAdapter != null) {
                querier = initPriceSortQuerier(PriceSort.ASC);
                listViewAdapter.queryProduct(querier);
            }
        }

        @Override
        public void onDesc(View view) {
            ShopLog.getInstance().d("[ShopSDK][%s][%s] ==>%s", TAG, "PricesRequest", "onDesc");
            timeSorting = false;
            salesSorting = false;

            // Same flow as onAsc, with the price sort set to descending.
            if (listViewAdapter != null) {
                querier = initPriceSortQuerier(PriceSort.DESC);
                listViewAdapter.queryProduct(querier);
            }
        }
    }
}
