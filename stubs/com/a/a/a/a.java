// Stand-in for the in-app billing service (obfuscated name com.a.a.a.a; com.android.vending.billing.IInAppBillingService
// is its readable name and extends it): a(version, package, type, token) = owned purchases, b(version, package,
// purchaseToken) = consume, a(version, package, productId, type, payload) = buy intent, getSkuDetails = product details.
package com.a.a.a;

import android.os.Bundle;

public interface a
{
    Bundle a(int apiVersion, String packageName, String type, String continuationToken);

    int b(int apiVersion, String packageName, String purchaseToken);

    Bundle a(int apiVersion, String packageName, String productId, String type, String developerPayload);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle productIds);
}
