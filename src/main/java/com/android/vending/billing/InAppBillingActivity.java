/*
 * Shows a purchase screen with a button per in-app product, runs the Play billing buy flow and
 * reports each completed purchase to the app's backend through InAppData. onCreateEx binds the
 * billing service. Once connected, GetInAppItemListTask loads the product list, and
 * GetInAppItemDetailTask asks the service for prices and builds the buttons. A click launches the
 * buy flow. onActivityResult consumes the returned purchase and hands it to
 * PerformInAppItemPurchaseTask. That task closes the screen on success, or saves the record
 * through InAppBillingSettingsManager and offers a retry. mService, set and cleared by the
 * connection callbacks, is shared by every step that talks to the billing service.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.log.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.library.data.InAppData;
import nl.ralvetec.mobile.library.models.InAppBillingProductModel;
import nl.ralvetec.mobile.library.models.InAppBillingPurchasedModel;

import org.json.JSONObject;

public class InAppBillingActivity extends BaseActivity
{
    /**
     * Caches the container that receives the product buttons and separators; initializeViewHolder
     * looks it up.
     */
    private static class ViewHolder
    {
        LinearLayout CommandsContainer;
    }

    protected ViewHolder mViewHolder;

    /**
     * Billing service proxy: null until onServiceConnected and again after a disconnect. The
     * product tasks are only started from onServiceConnected, after it is set.
     */
    private IInAppBillingService mService;

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Wraps the binder in the AIDL proxy before the task chain starts, because the detail
            // task and the click handlers call methods on mService.
            mService = IInAppBillingService.Stub.asInterface(service);

            // Starts the chain: the list task starts the detail task when its result is non-null,
            // and the detail task builds the buttons.
            new GetInAppItemListTask().execute();
        }
    };

    /**
     * Set to this activity in onCreate; onCreateEx binds the service through it.
     */
    private Context mContext;

    //--------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned first, before super.onCreate, so it is already set when onCreateEx binds the
        // service through it.
        mContext = this;

        super.onCreate(savedInstanceState);

        // Marks the billing screen as open for the whole application; onDestroy sets the flag back
        // to false.
        T4CBaseApplication.getInstance().setInAppBillingOpen(true);
    }
    /**
     * Loads the layout, fills the message and binds the billing service. BIND_AUTO_CREATE starts
     * the service if needed, and the connection callbacks then drive the rest of the screen.
     */
    @Override
    protected void onCreateEx(Bundle savedInstanceState)
    {
        setContentView(R.layout.in_app_billing_activity_layout);

        initializeViewHolder();

        // The action plus the explicit package on the next line restrict the bind to the Play
        // Store's billing service. Without setPackage the intent would be implicit, which newer
        // Android releases reject for bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

        serviceIntent.setPackage("com.android.vending");

        mContext.bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    /**
     * Creates the holder only once, fills the message by substituting the application title into
     * the string resource's format, and caches the commands container.
     */
    private void initializeViewHolder()
    {
        if (mViewHolder == null)
        {
            mViewHolder = new ViewHolder();
        }

        TextView messageTextView = (TextView) findViewById(R.id.message);
        String messageText = String.format(getResources().getString(R.string.InAppPurchase_ApplicationExpiredMessage),
                                           T4CBaseApplication.getInstance().getAppTitle());
        messageTextView.setText(messageText);

        mViewHolder.CommandsContainer = (LinearLayout) findViewById(R.id.commands);
    }

    /**
     * Handles the result of the buy flow that a product button starts. A cancelled flow, or any
     * other request code, does nothing. Any exception while parsing or consuming shows the product
     * list error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1001 is the request code used when starting the purchase flow
        if (requestCode == 1001)
        {
            if (resultCode == RESULT_OK)
            {
                // The purchase data is a JSON string. productId and purchaseToken are read from
                // it, and a missing field throws into the catch.
                String purchaseDataStr = data.getStringExtra("INAPP_PURCHASE_DATA");
                try
                {
                    JSONObject purchaseDataJSON = new JSONObject(purchaseDataStr);
                    String sku = purchaseDataJSON.getString("productId");

                    // The token is consumed with billing API version 3, which lets the same
                    // product be bought again. For any consume code other than 0, nothing further
                    // happens here.
                    String token = purchaseDataJSON.getString("purchaseToken");
                    int consumeBillingResponseCode = mService.consumePurchase(3,
                                                                          getPackageName(),
                                                                          token);
                    // 0 means the billing service reported success
                    if (consumeBillingResponseCode == 0)
                    {
                        // key is the product id, which InAppBillingSettingsManager uses to tell
                        // records apart; value holds the whole purchase JSON, token included.
                        InAppBillingPurchasedModel inAppBillingPurchasedModel = new InAppBillingPurchasedModel();
                        inAppBillingPurchasedModel.key = sku;
                        inAppBillingPurchasedModel.value = purchaseDataJSON.toString();

                        new PerformInAppItemPurchaseTask().execute(inAppBillingPurchasedModel);
                    }
                }
                catch (Exception exception)
                {
                    String messageText = getResources().getString(R.string.InAppPurchase_ProductListError);
                    Dialogs.ShowError(InAppBillingActivity.this, messageText);
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        T4CBaseApplication.getInstance().setInAppBillingOpen(false);
    }

    /**
     * Appends a 1dp line to the commands container. The height converts 1dp to pixels and rounds
     * by adding 0.5 before truncating: density 1.5 gives 2.0, so 2 px; density 0.75 gives 1.25, so
     * 1 px; density 2.0 gives 2.5, so 2 px.
     */
    private void addButtonSeparator()
    {
        View separator = new View(this);
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (1.0f * getResources().getDisplayMetrics().density + 0.5f));
        separator.setLayoutParams(separatorLayoutParams);
        separator.setBackgroundColor(getResources().getColor(R.color.in_app_billing_separator_color));

        mViewHolder.CommandsContainer.addView(separator);
    }

    //--------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on this screen
    }

    //--------------------------------------------------------------------------
    // AsyncTasks

    private class GetInAppItemDetailTask extends AsyncTask<List<InAppBillingProductModel>, Void, ArrayList<String>>
    {
        /**
         * Product list from the list task, kept so that onPostExecute can order and title the
         * buttons by it.
         */
        List<InAppBillingProductModel> mInAppBillingProductModelList;

        /**
         * Set when the details query throws; onPostExecute then shows an error instead of building
         * buttons.
         */
        Exception mException;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Collects every product id and queries their details as in-app products in one call.
         */
        @Override
        protected ArrayList<String> doInBackground(List<InAppBillingProductModel>... params)
        {
            mInAppBillingProductModelList = params[0];

            ArrayList<String> skuList = new ArrayList<String>();
            for (InAppBillingProductModel inAppBillingProductModel : mInAppBillingProductModelList)
            {
                skuList.add(inAppBillingProductModel.id);
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ITEM_ID_LIST", skuList);

            ArrayList<String> resultList = new ArrayList<String>();

            try
            {
                Bundle queryBundle = mService.getSkuDetails(3, getPackageName(), "inapp", bundle);
                int responseCode = queryBundle.getInt("RESPONSE_CODE");
                // A nonzero RESPONSE_CODE leaves the list empty, so onPostExecute builds no
                // product buttons, only the leading separator.
                if (responseCode == 0)
                {
                    // If the bundle has no DETAILS_LIST this is null; size() in onPostExecute then
                    // throws into its catch, which shows the list error.
                    resultList = queryBundle.getStringArrayList("DETAILS_LIST");
                }
            }
            catch (Exception exception)
            {
                mException = exception;
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> inAppProducts)
        {
            super.onPostExecute(inAppProducts);
            if (mException != null)
            {
                String messageText = getResources().getString(R.string.InAppPurchase_ProductListError);
                Dialogs.ShowError(InAppBillingActivity.this, messageText);
            }
            else
            {
                // Clears earlier views so that a repeat run does not append a second set of
                // buttons.
                mViewHolder.CommandsContainer.removeAllViews();

                LayoutInflater layoutInflater = LayoutInflater.from(InAppBillingActivity.this);

                try
                {
                    int inAppItemsCount = inAppProducts.size();
                    // Every detail string is parsed before any view is added, so a malformed entry
                    // ends up in the catch with the container still empty.
                    JSONObject[] detailedItemJSONObjectArray = new JSONObject[inAppItemsCount];
                    for (int index = 0; index < inAppProducts.size(); index++)
                    {
                        detailedItemJSONObjectArray[index] = new JSONObject(inAppProducts.get(index));
                    }

                    addButtonSeparator();

                    // The outer loop follows the product list order, not the details order, and
                    // the inner loop stops at the first detail whose productId matches. For
                    // products a, b, c with details for c and a, the buttons are a then c, and b
                    // gets none.
                    for (InAppBillingProductModel inAppBillingProductModel : mInAppBillingProductModelList)
                    {
                        for (int index = 0; index < inAppItemsCount; index++)
                        {
                            JSONObject productJSONObject = detailedItemJSONObjectArray[index];
                            String sku = productJSONObject.getString("productId");
                            LogHelper.e("DBG", "sku: " + sku);
                            if (inAppBillingProductModel.id.equals(sku))
                            {
                                // The price text is shown as the service returned it; a missing
                                // field throws into the catch below.
                                String itemPrice = productJSONObject.getString("price");

                                RelativeLayout inAppBillingButton = (RelativeLayout) layoutInflater.inflate(R.layout.in_app_billing_activity_button, null);
                                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                inAppBillingButton.setLayoutParams(buttonLayoutParams);
                                ((TextView) inAppBillingButton.findViewById(R.id.text)).setText(inAppBillingProductModel.title);
                                ((TextView) inAppBillingButton.findViewById(R.id.price)).setText(itemPrice);

                                inAppBillingButton.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        try
                                        {
                                            // Asks for a buy intent for this product, with a new
                                            // random UUID as the last argument on every click.
                                            Bundle buyIntentBundle = mService.getBuyIntent(3,
                                                                                           getPackageName(),
                                                                                           inAppBillingProductModel.id,
                                                                                           "inapp",
                                                                                           UUID.randomUUID().toString());
                                            PendingIntent purchaseIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                            // Request code 1001 is what onActivityResult matches;
                                            // the three zeros pass no extra intent flags.
                                            startIntentSenderForResult(purchaseIntent.getIntentSender(),
                                                                       1001,
                                                                       new Intent(),
                                                                       Integer.valueOf(0),
                                                                       Integer.valueOf(0),
                                                                       Integer.valueOf(0));
                                        }
                                        catch (Exception exception)
                                        {
                                            String messageText = getResources().getString(R.string.InAppPurchase_PurchaseError);
                                            Dialogs.ShowError(InAppBillingActivity.this, messageText);
                                        }
                                    }
                                });

                                mViewHolder.CommandsContainer.addView(inAppBillingButton);
                                addButtonSeparator();

                                break;
                            }
                        }
                    }
                }
                catch (Exception exception)
                {
                    String messageText = getResources().getString(R.string.InAppPurchase_ProductListError);
                    Dialogs.ShowError(InAppBillingActivity.this, messageText);
                }

            }
        }
    }

    /**
     * Loads the product list from InAppData off the main thread. On failure items stays null and
     * the exception goes into the inherited Exception field, so no detail task starts.
     */
    private class GetInAppItemListTask extends BaseAsyncTask<Void, Void, List<InAppBillingProductModel>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected List<InAppBillingProductModel> doInBackground(Void... params)
        {
            List<InAppBillingProductModel> items = null;
            try
            {
                items = new InAppData().getInAppProductList();
            }
            catch (Exception exception)
            {
                Exception = exception;
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<InAppBillingProductModel> inAppItems)
        {
            super.onPostExecute(inAppItems);
            if (inAppItems != null)
            {
                new GetInAppItemDetailTask().execute(inAppItems);
            }
        }
    }

    /**
     * Sends a consumed purchase record to InAppData while the progress indicator is shown.
     */
    private class PerformInAppItemPurchaseTask extends BaseAsyncTask<InAppBillingPurchasedModel, Void, Boolean>
    {
        /**
         * Kept from params so that onPostExecute and the retry listener can remove, save or resend
         * the same record.
         */
        InAppBillingPurchasedModel inAppBillingPurchasedModel;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            InAppBillingActivity.this.showProgress();
        }

        @Override
        protected Boolean doInBackground(InAppBillingPurchasedModel... params)
        {
            // Starts false, so a thrown exception also yields false.
            Boolean performOk = false;

            inAppBillingPurchasedModel = params[0];
            try
            {
                performOk = new InAppData().performItemPurchase(params[0]);
            }
            catch (Exception exception)
            {
                Exception = exception;
            }
            return performOk;
        }

        @Override
        protected void onPostExecute(Boolean performOk)
        {
            super.onPostExecute(performOk);

            InAppBillingActivity.this.hideProgress();

            // Success needs both no stored exception and a true result; anything else counts as a
            // failure.
            if (Exception == null && performOk.booleanValue() == true)
            {
                // Drops any saved copy of the record, matched by key; nothing changes if none was
                // saved. finish() here is the only place in this class that closes the screen.
                InAppBillingSettingsManager.removeInAppBillingPurchasedModel(inAppBillingPurchasedModel);

                InAppBillingActivity.this.finish();
            }
            else
            {
                // Saves the record under its product id, keeping an existing one with the same
                // key. The dialog's retry then runs a fresh task with the same record, and a later
                // success removes it.
                InAppBillingSettingsManager.addInAppBillingPurchasedModel(inAppBillingPurchasedModel);

                String messageText = InAppBillingActivity.this.getResources()
                        .getString(R.string.InAppPurchase_Incomplete_Purchase);
                DialogInterface.OnClickListener tryAgainOnClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        new PerformInAppItemPurchaseTask().execute(inAppBillingPurchasedModel);
                    }
                };
                Dialogs.ShowError(InAppBillingActivity.this, messageText, tryAgainOnClickListener);
            }
        }
    }
}
