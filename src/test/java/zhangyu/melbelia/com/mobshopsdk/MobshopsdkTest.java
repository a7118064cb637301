/*
 * Drives the shop screen that the module's showShopActivity opens for the user Ann and checks,
 * through the product names on screen, how sorting, a price filter and a keyword search change the
 * list. Before each test, Host.call opens a fresh shop screen, and after each test Host.closeAll
 * closes it again. Every tap is followed by idling the main looper, so the work it posts has run
 * before the screen's texts are read.
 */
package zhangyu.melbelia.com.mobshopsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mob.shop.gui.R;

import example.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** S1: the shop from showShopActivity, over the five products of the shipped catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MobshopsdkTest {

    /**
     * Used only to pick the product names out of all the visible texts; their order here does not
     * matter.
     */
    private static final List<String> CATALOGUE = Arrays.asList("竹制茶具", "真丝围巾", "和田玉手镯", "绿茶礼盒", "手工纸灯笼");
    /**
     * The order the shop shows on opening and after sales sort is chosen again; a refused filter
     * and a cleared search also return to it.
     */
    private static final List<String> BY_SALES = Arrays.asList("真丝围巾", "绿茶礼盒", "竹制茶具", "手工纸灯笼", "和田玉手镯");
    private Activity shop;

    @Before
    public void open() throws Exception {
        shop = new Host().call("zhangyu.melbelia.com.mobshopsdk.mobshopsdk", "showShopActivity",
                "{\"company_username\":\"u1\",\"username\":\"Ann\",\"avatar\":\"\"}");
    }

    @After
    public void close() {
        Host.closeAll();
    }

    private List<String> products() {
        // Runs whatever is still posted to the main thread, so the list matches the last action.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Prices, labels and other texts are dropped; the names keep the order in which
        // visibleTexts gives them.
        for (String text : Host.visibleTexts(shop)) {
            if (CATALOGUE.contains(text)) {
                names.add(text);
            }
        }
        return names;
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Without this, the click's posted work would not yet show when the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> filterByPrice(String lowest, String highest) {
        tap(shop, R.id.all_tab_filter);
        ((EditText) shop.findViewById(R.id.minEdPrices)).setText(lowest);
        ((EditText) shop.findViewById(R.id.highEdPrices)).setText(highest);
        tap(shop, R.id.shopsdk_drawer_confirm);
        return products();
    }

    private List<String> search(String keyword) {
        tap(shop, R.id.main_toolbar);
        // The search bar opens a separate screen, which Host.next returns.
        Activity page = Host.next(shop);
        ((EditText) page.findViewById(R.id.toolbar_search_edittext)).setText(keyword);
        tap(page, R.id.mainSearchTxt);
        // Confirming closes the search screen; the filtered list is then read back from the shop.
        assertTrue(page.isFinishing());
        return products();
    }

    @Test
    public void opensOnTheCatalogueBySalesAndBackCloses() {
        assertEquals(BY_SALES, products());
        tap(shop, R.id.shopsdk_product_list_back_shop);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void newestAndPriceChangeTheOrderAndGridKeepsIt() {
        tap(shop, R.id.newGood);
        assertEquals(Arrays.asList("手工纸灯笼", "和田玉手镯", "竹制茶具", "真丝围巾", "绿茶礼盒"), products());
        // The first tap on price sorts it ascending, and the second tap, after the grid switch,
        // reverses it.
        tap(shop, R.id.prices);
        List<String> ascending = Arrays.asList("手工纸灯笼", "真丝围巾", "竹制茶具", "绿茶礼盒", "和田玉手镯");
        assertEquals(ascending, products());
        // Switching to the grid layout must keep the order that was last chosen.
        tap(shop, R.id.showMode);
        assertEquals(ascending, products());
        tap(shop, R.id.prices);
        assertEquals(Arrays.asList("和田玉手镯", "绿茶礼盒", "竹制茶具", "真丝围巾", "手工纸灯笼"), products());
        tap(shop, R.id.salesCountsSelected);
        assertEquals(BY_SALES, products());
    }

    @Test
    public void aPriceRangeLeavesOnlyTheProductsInIt() {
        // Of the five products, only these two cost between 50 and 150, and they stay in sales
        // order.
        assertEquals(Arrays.asList("真丝围巾", "竹制茶具"), filterByPrice("50", "150"));
    }

    @Test
    public void aPriceRangeWhoseLowestIsAboveItsHighestIsRefused() {
        // With a lowest price of 300 above a highest of 100, the whole catalogue stays in sales
        // order.
        assertEquals(BY_SALES, filterByPrice("300", "100"));
    }

    @Test
    public void aKeywordLeavesOnlyTheMatchingProductsAndAClearedSearchAll() {
        assertEquals(Arrays.asList("绿茶礼盒", "竹制茶具"), search("茶"));
        // The keyword stays shown in the shop's search field after the search screen closes.
        assertEquals("茶", ((TextView) shop.findViewById(R.id.shopsdk_all_product_search_tv)).getText().toString());
        // An empty keyword brings back every product.
        assertEquals(BY_SALES, search(""));
    }
}
