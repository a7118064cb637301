package com.mob.shop.gui.themes.defaultt.entity;

/**
 * What the filter drawer asks for: a price range (in fen) and a transport strategy.
 */
public class DrawerCondition {
   public int minPrice;
   public int maxPrice;
   public long transportStrategyId;

   public DrawerCondition(int minPrice, int maxPrice, long transportStrategyId) {
      this.minPrice = minPrice;
      this.maxPrice = maxPrice;
      this.transportStrategyId = transportStrategyId;
   }
}
