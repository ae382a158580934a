/*
 * Holds the id, title and display price read from a SkuDetails when the object is built. toString
 * joins the price and the title with a space, for example "1.99 Gold Pack".
 */
package com.qualano.alessio.topwallpapers.model;

import com.android.billingclient.api.SkuDetails;

public class PurchaseInfo {
  private String price;
  private String title;
  private String id;

  public PurchaseInfo(SkuDetails skuDetails, String priceCurrencyCode) {
    id = skuDetails.getSku();
    skuDetails.getType();
    title = skuDetails.getTitle();
    price = skuDetails.getPrice();
  }

  public String getPrice() {
    return price;
  }

  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    return getPrice() + " " + getTitle();
  }
}
