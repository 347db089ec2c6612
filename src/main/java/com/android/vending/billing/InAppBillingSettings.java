/*
 * Holds the purchase records that InAppBillingSettingsManager converts to JSON with Gson, encrypts
 * and stores in a file.
 */
package com.android.vending.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.models.InAppBillingPurchasedModel;

public class InAppBillingSettings implements Serializable
{
    private static final long serialVersionUID = 5524637878099890951L;

    public List<InAppBillingPurchasedModel> inAppPurchasedList = new ArrayList<InAppBillingPurchasedModel>();
}
