/*
 * STAND-IN for the Play Store's in-app billing service (version 3), which cannot be had here.
 * It is not rebuilt: every purchase request is answered as not paid (user cancelled), so the
 * ad-free purchase of sa.inappbilling never goes through. Only the members the app calls.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Answers a purchase request; replaceable so that tests alone may answer otherwise. */
    public interface Store {
        Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload);
    }

    public static Store store = new Store() {
        @Override
        public Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            return answer;
        }
    };

    public static Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return store.getBuyIntent(packageName, sku, type, developerPayload);
    }
}
