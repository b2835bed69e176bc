// Stand-in for the in-app billing service (com.android.vending.billing.IInAppBillingService; the obfuscated
// com.a.a.a.a is the same interface). A Stub is the store's service binder on one device, so its purchases are
// those of one install; Stub.asInterface(binder) gives the Stub the binder is. It answers unpaid: no owned
// purchases, every buy refused with response code 1 (no BUY_INTENT), and each product in its price table priced
// as the store gives it (unknown products get no details). Only a test may record a purchase, with
// recordPurchase; consuming a recorded purchase answers 0.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public interface IInAppBillingService extends com.a.a.a.a
{
    class Stub extends Binder implements IInAppBillingService
    {
        /** Prices in millionths of a US dollar. */
        private static final Map<String, Long> PRICES = Map.of("id_specialmoney", 990000L, "id_400coins", 1490000L,
                "id_800coins", 2490000L, "id_2400coins", 4990000L, "id_8000coins", 9990000L, "id_24000coins", 19990000L,
                "id_removead", 1990000L);
        private final ArrayList<String> ownedProducts = new ArrayList<>();
        private final ArrayList<String> ownedTokens = new ArrayList<>();

        public static IInAppBillingService asInterface(IBinder binder)
        {
            return (Stub) binder;
        }

        /** For tests only: records a purchase of the product as owned. */
        public synchronized void recordPurchase(String productId)
        {
            ownedProducts.add(productId);
            ownedTokens.add("token-" + productId + "-" + ownedTokens.size());
        }

        @Override
        public synchronized Bundle a(int apiVersion, String packageName, String type, String continuationToken)
        {
            ArrayList<String> data = new ArrayList<>();
            try
            {
                for (int i = 0; i < ownedProducts.size(); i++)
                    data.add(new JSONObject().put("productId", ownedProducts.get(i)).put("purchaseToken", ownedTokens.get(i)).toString());
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedProducts));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return answer;
        }

        /** 0 when the token is a recorded purchase (which is then gone), 8 otherwise. */
        @Override
        public synchronized int b(int apiVersion, String packageName, String purchaseToken)
        {
            int i = ownedTokens.indexOf(purchaseToken);
            if (i < 0)
                return 8;
            ownedTokens.remove(i);
            ownedProducts.remove(i);
            return 0;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String productId, String type, String developerPayload)
        {
            // Every buy is refused here with code 1 and no BUY_INTENT; the real service answers 0
            // with a pending intent to the store.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle productIds)
        {
            ArrayList<String> details = new ArrayList<>();
            try
            {
                for (String productId : productIds.getStringArrayList("ITEM_ID_LIST"))
                    if (PRICES.containsKey(productId))
                        details.add(new JSONObject().put("productId", productId).put("price_currency_code", "USD")
                                .put("price", String.format(java.util.Locale.US, "$%.2f", PRICES.get(productId) / 1e6))
                                .put("price_amount_micros", PRICES.get(productId).toString()).toString());
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }
    }
}
