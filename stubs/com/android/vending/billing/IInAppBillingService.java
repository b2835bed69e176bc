// Stand-in for the in-app billing service (com.android.vending.billing.IInAppBillingService; the obfuscated
// com.a.a.a.a is the same interface). Stub.asInterface(binder) gives the one stand-in service, which answers unpaid:
// no owned purchases, every buy refused with response code 1 (no BUY_INTENT), and a price of 0.99 for every product
// asked about. Only a test may record a purchase, with Stub.recordPurchase; consuming a recorded purchase answers 0.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface IInAppBillingService extends com.a.a.a.a
{
    class Stub implements IInAppBillingService
    {
        private static final Stub service = new Stub();
        private final ArrayList<String> ownedProducts = new ArrayList<>();
        private final ArrayList<String> ownedTokens = new ArrayList<>();

        public static IInAppBillingService asInterface(IBinder binder)
        {
            return service;
        }

        /** For tests only: records a purchase of the product as owned. */
        public static synchronized void recordPurchase(String productId)
        {
            service.ownedProducts.add(productId);
            service.ownedTokens.add("token-" + productId + "-" + service.ownedTokens.size());
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken)
        {
            synchronized (Stub.class)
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
        }

        /** 0 when the token is a recorded purchase (which is then gone), 8 otherwise. */
        @Override
        public int b(int apiVersion, String packageName, String purchaseToken)
        {
            synchronized (Stub.class)
            {
                int i = ownedTokens.indexOf(purchaseToken);
                if (i < 0)
                    return 8;
                ownedTokens.remove(i);
                ownedProducts.remove(i);
                return 0;
            }
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String productId, String type, String developerPayload)
        {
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
                    details.add(new JSONObject().put("productId", productId).put("price", "0.99").put("price_amount_micros", "990000").toString());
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
