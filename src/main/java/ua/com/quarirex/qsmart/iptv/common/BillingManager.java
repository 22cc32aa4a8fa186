package ua.com.quarirex.qsmart.iptv.common;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class BillingManager implements BillingProcessor.IBillingHandler {
    /**
     * Static, so every instance shares one processor; each construction replaces it, and release()
     * acts on the latest one.
     */
    private static BillingProcessor billingProcessor;

    public interface PurchaseStorage {
        void save(String key, int value);
    }

    public static boolean isPremium = false;

    private boolean purchaseHistoryRestored = false;
    private PurchaseStorage storage = null;

    public BillingManager(Context context, PurchaseStorage storage) {
        this.storage = storage;

        initBilling(context);

        isPremium = billingProcessor.isPurchased("premium_year");
    }

    private void initBilling(Context context) {
        billingProcessor = new BillingProcessor(
                context,
                "YOUR_LICENSE_KEY", this);
    }

    @Override
    public void onBillingInitialized() {
        // The flag is only ever set to true here, never cleared, so an earlier true stays.
        for (String id : billingProcessor.listOwnedProducts()) {
            if ("premium_year".equals(id))
                isPremium = true;
        }

        storage.save("premium_year", isPremium ? 1 : 2);
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        if ("premium_year".equals(s))
            isPremium = true;

        if (storage != null)
            storage.save(s, 1);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        purchaseHistoryRestored = true;

        if (storage != null)
            storage.save("premium_year", 0);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public boolean isPurchaseHistoryRestored() {
        return purchaseHistoryRestored;
    }

    public void release() {
        if (billingProcessor != null)
            billingProcessor.release();
    }
}
