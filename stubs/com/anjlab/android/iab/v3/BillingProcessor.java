/*
 * Stand-in for the in-app billing library's BillingProcessor (the Play Store's billing service
 * can't be had here). It answers unpaid: once created it reports itself initialized and its
 * purchase history restored with nothing owned, from the main loop as a store connection would;
 * a purchase request ends through the handler's error callback.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Products owned; no store answers here, so nothing is ever added by the app. */
    private static final Set<String> owned = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.billingHandler != null) {
                    BillingProcessor.this.billingHandler.onBillingInitialized();
                    BillingProcessor.this.billingHandler.onPurchaseHistoryRestored();
                }
            }
        });
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(owned);
    }

    /**
     * Without a store there is nothing to buy from: the request ends unpaid.
     */
    public boolean purchase(Activity activity, String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingHandler != null) {
                    billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
        return false;
    }

    /**
     * A purchase starts no store screen here, so no activity result is this processor's own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        billingHandler = null;
    }
}
