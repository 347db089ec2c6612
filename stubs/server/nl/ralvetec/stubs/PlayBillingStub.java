/*
 * Stand-in for the Google Play billing service (package com.android.vending, action
 * "com.android.vending.billing.InAppBillingService.BIND", in-app billing API 3), the host of InAppBillingActivity's bind.
 * A test registers it for that bind as the host would. Play knows every product it is asked about, at one price.
 * It answers unpaid: a buy request is refused as not paid (RESPONSE_CODE 1, no BUY_INTENT), so no purchase completes,
 * unless the test itself has marked that product paid (markPaid). Then the BUY_INTENT opens Play's purchase screen,
 * whose extras are the result that screen hands back (RESPONSE_CODE 0, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), and
 * the purchase can be consumed once.
 */
package nl.ralvetec.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayBillingStub extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    public static final String PRICE = "€ 49,99";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Set<String> mPaid = new HashSet<>();
    private final Map<String, String> mPurchases = new HashMap<>();
    private final List<String> mBuyRequests = new ArrayList<>();

    public PlayBillingStub(Context context) {
        mContext = context;
    }

    /** The buyer has paid for this product: its next buy completes. */
    public synchronized void markPaid(String productId) {
        mPaid.add(productId);
    }

    /** The product ids of the buy requests received so far, oldest first. */
    public synchronized List<String> getBuyRequests() {
        return new ArrayList<>(mBuyRequests);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JsonObject detail = new JsonObject();
            detail.addProperty("productId", sku);
            detail.addProperty("type", type);
            detail.addProperty("price", PRICE);
            details.add(detail.toString());
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        mBuyRequests.add(sku);
        if (!mPaid.contains(sku)) {
            return response(RESULT_USER_CANCELED);
        }
        String token = UUID.randomUUID().toString();
        mPurchases.put(token, sku);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("orderId", "GPA." + token);
        purchase.addProperty("packageName", packageName);
        purchase.addProperty("productId", sku);
        purchase.addProperty("purchaseTime", System.currentTimeMillis());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("developerPayload", developerPayload);
        purchase.addProperty("purchaseToken", token);
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = mPurchases.remove(purchaseToken);
        if (sku == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        mPaid.remove(sku);
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type,
            String developerPayload) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload,
            Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
