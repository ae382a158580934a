package com.qualano.alessio.topwallpapers.model;

import com.android.billingclient.api.i;

public class PurchaseInfo {
  private String price;
  private String title;
  private String id;

  public PurchaseInfo(i skuDetails, String priceCurrencyCode) {
    id = skuDetails.d();
    skuDetails.e();
    title = skuDetails.b();
    price = skuDetails.a();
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
