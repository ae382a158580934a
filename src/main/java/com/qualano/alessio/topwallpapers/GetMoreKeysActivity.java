package com.qualano.alessio.topwallpapers;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualano.alessio.topwallpapers.billing.BillingManager;
import com.qualano.alessio.topwallpapers.model.PurchaseInfo;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.util.ToolbarActivity;
import com.toplive.wallpaper3dpro.R;

import java.util.Collections;
import java.util.List;

/**
 * Shows the key balance and the store's "unlock_all" offer, which unlocks every wallpaper once
 * bought.
 */
public class GetMoreKeysActivity extends ToolbarActivity {

    private BillingManager billingManager;
    private SkuDetails unlockAll;
    private Button unlockAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_get_more_keys);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(toolbar, getString(R.string.get_more_keys));
        setupActionBar();

        TextView keysCount = findViewById(R.id.keys_count);
        keysCount.setText(getString(R.string.keys_balance, keyManager.getKeyCount()));

        unlockAllButton = findViewById(R.id.unlock_all);
        unlockAllButton.setEnabled(false);
        unlockAllButton.setOnClickListener(v -> billingManager.purchase(unlockAll));

        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingReady() {
                billingManager.querySkuDetails(Collections.singletonList("unlock_all"), (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && details != null && !details.isEmpty()) {
                        unlockAll = details.get(0);
                        unlockAllButton.setText(new PurchaseInfo(unlockAll, null).toString());
                        unlockAllButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if ("unlock_all".equals(purchase.getSku())) {
                        PremiumUtils.unlockAll();
                        Toast.makeText(GetMoreKeysActivity.this, R.string.all_unlocked, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onPurchaseFailed(String sku, int errorCode) {
                Toast.makeText(GetMoreKeysActivity.this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingManager.dispose();
        super.onDestroy();
    }
}
