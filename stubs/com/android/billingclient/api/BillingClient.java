// Stand-in for Play Billing's BillingClient: answers unpaid (no purchases; every purchase flow is cancelled).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    private static final Set<String> boughtForTest = new LinkedHashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test-only: makes queryPurchases list this sku as bought. The app never calls it. */
    public static synchronized void markPurchasedForTest(String sku) {
        boughtForTest.add(sku);
    }

    /** Test-only: forgets every sku marked by markPurchasedForTest. */
    public static synchronized void clearPurchasesForTest() {
        boughtForTest.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The client is ready at once and setup always answers OK here, unlike Play Billing, which
        // connects to the Play Store and can fail or disconnect.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Lists only skus marked by markPurchasedForTest, not real Play purchases; the set is static,
     * so a mark outlives the client until it is cleared.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : boughtForTest) {
                purchases.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
