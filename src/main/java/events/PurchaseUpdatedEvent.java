package events;

import com.android.billingclient.api.Purchase;

/** A purchase that passed the signature check (BillingManager to InAppPurchaseBridge). */
public final class PurchaseUpdatedEvent {
    public final Purchase purchase;

    public PurchaseUpdatedEvent(Purchase purchase) {
        this.purchase = purchase;
    }
}
