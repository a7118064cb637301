// Stand-in for the com.mob shop SDK's client of the shop server (the maker's server, which can't be had):
// it answers product queries itself, by keyword, price range, transport strategy, labels, sort and page,
// over the small catalogue that ships with it (src/main/resources/com/mob/shop/catalogue.json), and keeps the pay
// results that it is told of.
package com.mob.shop;

import com.google.gson.Gson;
import com.mob.shop.datatype.PayResult;
import com.mob.shop.datatype.PayType;
import com.mob.shop.datatype.PriceSort;
import com.mob.shop.datatype.SalesSort;
import com.mob.shop.datatype.TimeSort;
import com.mob.shop.datatype.builder.ProductQuerier;
import com.mob.shop.datatype.entity.Product;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShopSDK {

    private static List<Product> catalogue;
    private static final HashMap<Long, PayResult> payResults = new HashMap<Long, PayResult>();

    public static void getProducts(ProductQuerier querier, OperationCallback<ArrayList<Product>> callback) {
        if (!querier.checkRequired() || !querier.checkLegality()) {
            callback.onFailed(new IllegalArgumentException("Illegal product query"));
            return;
        }
        ArrayList<Product> found = new ArrayList<Product>();
        for (Product product : catalogue()) {
            if (matches(product, querier)) {
                found.add(product);
            }
        }
        Comparator<Product> order = order(querier);
        if (order != null) {
            Collections.sort(found, order);
        }
        int from = Math.min((querier.pageNo - 1) * querier.pageSize, found.size());
        int to = Math.min(from + querier.pageSize, found.size());
        callback.onSuccess(new ArrayList<Product>(found.subList(from, to)));
    }

    public static void notifyOrder(long orderId, PayResult payResult, String payTicket, PayType payType,
            OperationCallback<PayResult> callback) {
        if (orderId <= 0 || payResult == null || payType == null) {
            callback.onFailed(new IllegalArgumentException("Illegal pay notification"));
            return;
        }
        synchronized (payResults) {
            payResults.put(orderId, payResult);
        }
        callback.onSuccess(payResult);
    }

    /** A maximum price of 0 sets no upper bound. */
    private static boolean matches(Product product, ProductQuerier querier) {
        if (querier.keyword != null && !product.getProductName().toLowerCase().contains(querier.keyword.trim().toLowerCase())) {
            return false;
        }
        if (product.getPrice() < querier.minPrice || (querier.maxPrice > 0 && product.getPrice() > querier.maxPrice)) {
            return false;
        }
        if (querier.transportStrategyId > 0 && product.getTransportStrategyId() != querier.transportStrategyId) {
            return false;
        }
        return querier.labelList == null || querier.labelList.isEmpty() || !Collections.disjoint(querier.labelList, product.getLabelIds());
    }

    private static Comparator<Product> order(ProductQuerier querier) {
        if (querier.salesSort != SalesSort.DISABLE) {
            Comparator<Product> bySales = (a, b) -> Integer.compare(a.getSales(), b.getSales());
            return querier.salesSort == SalesSort.ASC ? bySales : bySales.reversed();
        }
        if (querier.timeSort != TimeSort.DISABLE) {
            Comparator<Product> byTime = (a, b) -> Long.compare(a.getCreateAt(), b.getCreateAt());
            return querier.timeSort == TimeSort.ASC ? byTime : byTime.reversed();
        }
        if (querier.priceSort != PriceSort.DISABLE) {
            Comparator<Product> byPrice = (a, b) -> Integer.compare(a.getPrice(), b.getPrice());
            return querier.priceSort == PriceSort.ASC ? byPrice : byPrice.reversed();
        }
        return null;
    }

    private static synchronized List<Product> catalogue() {
        if (catalogue == null) {
            try (Reader in = new InputStreamReader(ShopSDK.class.getResourceAsStream("catalogue.json"), "UTF-8")) {
                catalogue = Arrays.asList(new Gson().fromJson(in, Product[].class));
            } catch (Exception e) {
                throw new IllegalStateException("The shop's catalogue can't be read", e);
            }
        }
        return catalogue;
    }
}
