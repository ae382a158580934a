package com.qualano.alessio.topwallpapers.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to Play Billing and reports the in-app purchases to its listener. getState() is 0 once
 * connected and -1 before that or after a disconnect.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingReady();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseFailed(String sku, int errorCode);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    private int state = -1;
    private String pendingSku;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    state = 0;
                    BillingManager.this.listener.onBillingReady();
                    refresh();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                state = -1;
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the purchases the store already holds.
     */
    public void refresh() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                && result.getPurchasesList() != null) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void querySkuDetails(List<String> skus, SkuDetailsResponseListener detailsListener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP)
                .build(), detailsListener);
    }

    public void purchase(SkuDetails skuDetails) {
        pendingSku = skuDetails.getSku();
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onPurchaseFailed(pendingSku, result.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onPurchaseFailed(pendingSku, result.getResponseCode());
        }
    }

    public void dispose() {
        billingClient.endConnection();
        state = -1;
    }
}
