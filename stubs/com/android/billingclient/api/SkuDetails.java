// Stand-in for Play Billing's SkuDetails: a product whose title is its sku and whose price is "n/a".
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "n/a";
    }
}
