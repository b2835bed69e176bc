/*
 * Fills in the shop prices once the billing service binds. It queries details for seven product
 * ids and formats each price from micros. It then stores the price in the activity field that
 * matches the product id. onServiceDisconnected drops the service reference, so code that uses
 * billingService has to expect null.
 */
package de.prilanor.swampdefense2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class BillingConnection implements ServiceConnection {
	private SwampDefense2Activity activity;

	BillingConnection(SwampDefense2Activity activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Keeps the bound service on the activity so purchase code elsewhere can call it.
		this.activity.billingService = IInAppBillingService.Stub.asInterface(service);
		try {
			// The order of ids here does not matter, because the results are matched by productId
			// below.
			ArrayList<String> skuList = new ArrayList<>();
			skuList.add(this.activity.specialMoneyId);
			skuList.add(this.activity.coins400Id);
			skuList.add(this.activity.coins800Id);
			skuList.add(this.activity.coins2400Id);
			skuList.add(this.activity.coins8000Id);
			skuList.add(this.activity.coins24000Id);
			skuList.add(this.activity.removeAdsId);
			Bundle skuBundle = new Bundle();
			skuBundle.putStringArrayList("ITEM_ID_LIST", skuList);
			// Billing API version 3 and item type "inapp" are sent with the package name.
			Bundle skuDetails = this.activity.billingService.getSkuDetails(3, this.activity.getPackageName(), "inapp", skuBundle);
			int response = skuDetails.getInt("RESPONSE_CODE");
			// 0 is the OK response; any other code leaves all price fields unchanged.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				Iterator<String> presult = responseList.iterator();
				while (presult.hasNext()) {
					String thisResponse = presult.next();
					JSONObject object = new JSONObject(thisResponse);
					String sku = object.getString("productId");
					// Example: "1990000" micros parses to 1990000, divides to 1.99f, and formats
					// as "1.99". The format uses the default locale, so the decimal separator can
					// differ.
					long pricei = Long.parseLong(object.getString("price_amount_micros"));
					float pricef = ((float)pricei / 1000000.0f);
					String price = String.format("%.2f", pricef);
					// Each product id fills exactly one price field, and continue skips the
					// remaining comparisons. Ids that match none of them are ignored.
					if (sku.equals(this.activity.specialMoneyId)) {
						this.activity.price1 = price;
						continue;
					}
					if (sku.equals(this.activity.coins400Id)) {
						this.activity.price2 = price;
						continue;
					}
					if (sku.equals(this.activity.coins800Id)) {
						this.activity.price3 = price;
						continue;
					}
					if (sku.equals(this.activity.coins2400Id)) {
						this.activity.price4 = price;
						continue;
					}
					if (sku.equals(this.activity.coins8000Id)) {
						this.activity.price5 = price;
						continue;
					}
					if (sku.equals(this.activity.coins24000Id)) {
						this.activity.price6 = price;
						continue;
					}
					if (sku.equals(this.activity.removeAdsId)) {
						this.activity.purchaseStringSale = price;
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// A null reference here marks the service as gone.
		this.activity.billingService = null;
	}
}
