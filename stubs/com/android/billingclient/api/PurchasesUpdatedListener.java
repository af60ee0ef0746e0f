// Stand-in for Play Billing's purchase listener (Java, so Kotlin callers may take the list as List or MutableList).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
