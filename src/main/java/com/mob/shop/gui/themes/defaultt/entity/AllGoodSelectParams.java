/*
 * Plain holder of goods filter values (label ids, a transport strategy id and a price range), all
 * in nullable boxed types.
 */
package com.mob.shop.gui.themes.defaultt.entity;

import java.util.List;

public class AllGoodSelectParams {
   private List<Long> lableList;
   private Long  transportStrategyId;
   private Integer minPrices;
   private Integer maxPrices;

   public Integer getMinPrices() {
      return minPrices;
   }

   public void setMinPrices(Integer minPrices) {
      this.minPrices = minPrices;
   }
}
