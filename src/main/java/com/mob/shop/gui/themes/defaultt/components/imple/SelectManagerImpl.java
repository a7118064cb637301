/*
 * Declares three callbacks, each given a pair of text views, for the new, sales and price choices;
 * implementers supply all behavior.
 */
package com.mob.shop.gui.themes.defaultt.components.imple;

import com.mob.shop.gui.themes.defaultt.components.NormalTextView;
import com.mob.shop.gui.themes.defaultt.components.PricesTextView;

public interface SelectManagerImpl {
   void changeNew(NormalTextView view,PricesTextView view1);
   void changeSales(NormalTextView view,PricesTextView view1);
   void changePrices(NormalTextView view,NormalTextView view1);
}
