/*
 * Turns HTTP calls made through HttpHelper into typed results, and turns failures into
 * ResponseException values that CheckException shows to the user as dialogs. A typical request
 * method builds one HttpHelper for the URL and sends a GET, POST or upload.
 * CheckResponseObjectError then checks the transport result and status code. Gson parses the body
 * into a ResponseModel or ResponseListModel envelope, Data is taken out, and
 * CheckResponseModelError checks Meta.Code. Finally the connection is closed and, when a key is
 * given, timing is recorded in PerformanceLogData. CheckException works on the UI side: it maps
 * each error code to a dialog, and some dialogs clear settings, restart the app flow, exit the
 * process or call server endpoints on AsyncTasks. Application-wide flags on T4CBaseApplication and
 * a static lock keep some dialogs from being shown twice.
 */
package nl.ralvetec.mobile.library.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.progressdialog.ProgressDialogComponent;
import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.exceptions.SerializationException;
import eu.torvaza.gson.GsonHelper;
import eu.torvaza.http.HttpResponseObject;
import eu.torvaza.log.LogHelper;
import eu.torvaza.models.BaseModel;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.BaseStartupActivity;
import nl.ralvetec.mobile.library.constants.T4CErrorCodes;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.exceptions.DeserializationException;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.library.interfaces.PaymentConfirmOnClickedListener;
import nl.ralvetec.mobile.library.models.HttpRequestPerformanceLogModel;
import nl.ralvetec.mobile.library.models.ResponseBaseModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.models.UploadResponseModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class BaseData
{
     /**
      * Static monitor held by the 1106 and 1108 branches of CheckException, so the check of the
      * in-app-billing flag and the check-and-set of the payment-confirmation flag run under one
      * lock.
      */
     private static Object mInAppBillingLockObject = new Object();
     private static Object mLogLockObject = new Object();
    
    private static TraceData mTraceData = new TraceData();
    
    /**
     * check and give appropriate alerts for exception
     * @param ctx
     * @param ex
     */
    @SuppressWarnings("unused")
    public static void CheckException(final Context ctx, Exception ex)
    {
    	// A null exception does nothing, so a caller can pass an exception it stored from
    	// background work without checking it first.
    	if (ex != null)
        {
            // ResponseException values are sorted by error code below; any other exception only
            // gets a plain error dialog built from its message.
            if (ex instanceof ResponseException)
            {
                final ResponseException respEx = (ResponseException) ex;
                int errorCode = respEx.getErrorCode();
                // TextUtils.isEmpty treats null as empty, so a missing or blank detail falls back
                // to the exception's toString() and the dialog text is never empty.
                String errorDetail = !TextUtils.isEmpty(respEx.getErrorDetail()) ? respEx.getErrorDetail() : ex.toString();
                // errorType comes from Meta.ErrorType of the server envelope (see
                // CheckResponseModelError); only the two update branches use it, as the target of
                // an ACTION_VIEW intent.
                final String errorType = respEx.getErrorType();//here errorType is a URL
                
                LogHelper.e("DBG", "checkException: " + errorCode + " - " + errorType + " -- " + errorDetail);
                
                // The force-update dialog has a single listener with no way to dismiss: clicking
                // it opens the errorType URL and ends the process, so the user cannot keep using
                // the app.
                if (errorCode == T4CErrorCodes.FORCE_UPDATE_ERROR)
                {
                    Dialogs.ShowMessage(ctx, "", errorDetail, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	// A copy of the URL is changed so the final errorType captured by the
                        	// listener stays untouched.
                        	String testUrl = errorType;
                        	if (testUrl.contains("appvendor.example")) {
                        		testUrl += "?t=" + System.currentTimeMillis();
                        	}
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(testUrl));
                            // The view intent is dispatched before System.exit ends this process,
                            // which is why startActivity comes first.
                            ctx.startActivity(i);
                            System.runFinalizersOnExit(true);
                            // Exit status 0 for an update, while the fault branch below exits with
                            // 1.
                            System.exit(0);
                        }
                    });
                }
                else if (errorCode == T4CErrorCodes.CONDITIONAL_UPDATE_ERROR)
                {
                    // Conditional update: the first listener opens the errorType URL and exits
                    // with status 0, as the forced update does but without the time query. The
                    // second listener only dismisses, so the user can go on with the current
                    // version.
                    Dialogs.ShowMessage(ctx, "", errorDetail, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(errorType));
                            ctx.startActivity(i);
                            System.runFinalizersOnExit(true);
                            System.exit(0);
                        }
                    }, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                }
                else if (errorCode == T4CErrorCodes.FAULT_ERROR)
                {
                    // Fault error: the single listener ends the process with status 1 and does not
                    // dismiss first.
                    Dialogs.ShowMessage(ctx, "", errorDetail, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            System.runFinalizersOnExit(true);
                            System.exit(1);
                        }
                    });
                }
                else if (errorCode == 1003)
                {
                    // After the click, stored preferences and settings are wiped and the static
                    // server address and license key are emptied, so the app goes back through
                    // BaseStartupActivity as a fresh install would. ctx must be an Activity
                    // because of the cast before finish().
                    Dialogs.ShowMessage(ctx, "", errorDetail, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CommonPreferences.clear();
                            T4CSettingsManager.clear();
                            Urls.CURRENT_SERVER_IP_ADDRESS = "";
                            Urls.CURRENT_LICENSE_KEY = "";
                            
                            Intent intent = new Intent(ctx, BaseStartupActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
							// BaseStartupActivity in the task instead of stacking a second copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ctx.startActivity(intent);
							((Activity) ctx).finish();
                        }
                    });
                }
                else if (errorCode == 1106) // InAppBilling Service Error
                {
                    // The lock serializes this check with the 1108 branch. This branch only reads
                    // the in-app-billing flag and never sets it, so repeated 1106 errors each show
                    // a dialog until something sets that flag.
                    synchronized (mInAppBillingLockObject)
                    {
                        if (T4CBaseApplication.getInstance().isInAppBillingOpen()) return; // zaten acilmis dialog
                        
                        Dialogs.ShowError(ctx, errorDetail);
                    }
                }
                else if (errorCode == 1107)
                {
                    // The rescan flag is checked and set without the lock. It is set before the
                    // dialog appears, so a second 1107 arriving while the dialog is open returns
                    // early, and both listeners below clear it again.
                    if (T4CBaseApplication.getInstance().isReScanOpen()) return; // zaten acilmis dialog
                    
                    T4CBaseApplication.getInstance().setReScanOpen(true);
                    
                    // The two labelled buttons are Common_ScanNow, which resets and restarts the
                    // app, and Common_ScanLater, which reports the deferral to the server.
                    Dialogs.ShowMessage(ctx, "", errorDetail, ctx.getResources().getString(R.string.Common_ScanNow), new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The flag is cleared first so that a later 1107 can show a dialog
                            // again after the app restarts through BaseStartupActivity.
                            T4CBaseApplication.getInstance().setReScanOpen(false);
                            
                            // This is the same reset as in the 1003 branch: preferences, settings,
                            // server address and license key are cleared before navigating to
                            // startup, and ctx must again be an Activity.
                            CommonPreferences.clear();
                            T4CSettingsManager.clear();
                            Urls.CURRENT_SERVER_IP_ADDRESS = "";
                            Urls.CURRENT_LICENSE_KEY = "";
                            
                            Intent intent = new Intent(ctx, BaseStartupActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ctx.startActivity(intent);
							((Activity) ctx).finish();
                        }
                    }, ctx.getResources().getString(R.string.Common_ScanLater), new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Scan later clears the flag and dismisses before the request starts,
                            // so the dialog does not wait on the network.
                            T4CBaseApplication.getInstance().setReScanOpen(false);
                            dialog.dismiss();
                            
                            // onPreExecute and onPostExecute run on the UI thread and
                            // doInBackground on a worker thread. doInBackground cannot throw
                            // checked exceptions, so the failure is kept in mException and shown
                            // after the progress dialog closes.
                            new AsyncTask<Void, Void, Void>()
                            {
                                private Exception mException;
                                private ProgressDialogComponent mProgressDialog;
                                
                                @Override
                                protected void onPreExecute()
                                {
                                    super.onPreExecute();
                                    
                    				mProgressDialog = new ProgressDialogComponent(ctx);
                    				mProgressDialog.show();
                                }
                                
                                @Override
                                protected Void doInBackground(Void... params)
                                {
                                    try
                                    {
                                        String url = "_IPADDRESS_/common.service/analysis.svc/scanlater";
                                        // BaseData has no instance fields, so a new instance is
                                        // enough to reach the protected instance method get from
                                        // this static context.
                                        BaseData baseData = new BaseData();
        								// get only checks the transport result and status code and
        								// does not parse the body. A non-200 status or a transport
        								// exception is thrown and lands in mException.
        								baseData.get(url);
                                    }
                                    catch (Exception e)
                                    {
                                        mException = e;
                                    }
                                    return null;
                                }
                                
                                @Override
                                protected void onPostExecute(Void result)
                                {
                                	// The progress dialog is dismissed before any error dialog is
                                	// shown, so the two do not overlap.
                                	mProgressDialog.dismiss();
                                    
                                    if (mException != null)
                                    {
                                        Dialogs.ShowError(ctx, mException.getMessage());
                                    }
                                }
                            }.execute();
                            
                        }
                    }, null, null);
                }
                else if (errorCode == T4CErrorCodes.VALIDATION_ERROR)
                {
                    // Validation errors only inform: the single listener dismisses and nothing
                    // else changes.
                    Dialogs.ShowMessage(ctx, "", errorDetail, new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                }
                else if (errorCode == 1108) // Payment Confirmation
                {
                    // The check and set of the payment-confirmation flag share the 1106 lock. The
                    // flag stays true until the onPostExecute of whichever button's request
                    // finishes, so no second confirmation can stack up while one is shown or its
                    // request is still running.
                    synchronized (mInAppBillingLockObject)
                    {
                        if (T4CBaseApplication.getInstance().isPaymentConfirmation()) return; // daha önce açilmis confirmation var
                        
                        T4CBaseApplication.getInstance().setPaymentConfirmation(true);
                        
                        // Yes sends paymentconfirm/1. No sends paymentconfirm/0 and then logs the
                        // user out.
                        Dialogs.ShowMessage(ctx, "", errorDetail, ctx.getResources().getString(R.string.dialog_yes_button), new OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                
                                new AsyncTask<Void, Void, Void>()
                                {
                                    private Exception mException;
                                    private ProgressDialogComponent mProgressDialog;
                                    
                                    @Override
                                    protected void onPreExecute()
                                    {
                                        super.onPreExecute();
                                        
                        				mProgressDialog = new ProgressDialogComponent(ctx);
                        				mProgressDialog.show();
                                        mProgressDialog.setText(null);
                                    }
                                    
                                    @Override
                                    protected Void doInBackground(Void... params)
                                    {
                                        try
                                        {
                                            // Path ending in 1 is sent for the yes button; the no
                                            // button sends 0 and the 1109 remind button sends 2.
                                            String url = "_IPADDRESS_/common.service/analysis.svc/paymentconfirm/1";
                                            BaseData baseData = new BaseData();
            								baseData.get(url);
                                        }
                                        catch (Exception e)
                                        {
                                            mException = e;
                                        }
                                        return null;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Void result)
                                    {
                                        mProgressDialog.dismiss();
                                        
                                        // The listener is told about the choice before mException
                                        // is checked, so it gets true even when the server call
                                        // failed.
                                        if (ctx instanceof PaymentConfirmOnClickedListener)
                                            ((PaymentConfirmOnClickedListener) ctx).onClicked(true);
                                        
                                        // The flag is cleared whether or not the request
                                        // succeeded, so a later 1108 can ask again.
                                        T4CBaseApplication.getInstance().setPaymentConfirmation(false); // confirmation sonlandı
                                        
                                        if (mException != null)
                                        {
                                            Dialogs.ShowError(ctx, mException.getMessage());
                                        }
                                    }
                                }.execute();
                            }
                        }, ctx.getResources().getString(R.string.dialog_no_button), new OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                
                                new AsyncTask<Void, Void, Void>()
                                {
                                    private Exception mException;
                                    private ProgressDialogComponent mProgressDialog;
                                    
                                    @Override
                                    protected void onPreExecute()
                                    {
                                        super.onPreExecute();
                                        
                        				mProgressDialog = new ProgressDialogComponent(ctx);
                        				mProgressDialog.show();
                                        mProgressDialog.setText(null);
                                    }
                                    
                                    @Override
                                    protected Void doInBackground(Void... params)
                                    {
                                        try
                                        {
                                            String url = "_IPADDRESS_/common.service/analysis.svc/paymentconfirm/0";
                                            BaseData baseData = new BaseData();
            								baseData.get(url);
                                        }
                                        catch (Exception e)
                                        {
                                            mException = e;
                                        }
                                        return null;
                                    }
                                    
                                    @Override
                                    protected void onPostExecute(Void result)
                                    {
                                        mProgressDialog.dismiss();
                                        
                                        // The no choice is reported as false, also before the
                                        // error check.
                                        if (ctx instanceof PaymentConfirmOnClickedListener)
                                            ((PaymentConfirmOnClickedListener) ctx).onClicked(false);
                                        
                                        T4CBaseApplication.getInstance().setPaymentConfirmation(false); // confirmation sonlandı
                                        
                                        if (mException != null)
                                        {
                                            Dialogs.ShowError(ctx, mException.getMessage());
                                        }
                                        
                                        // Logout and the move to BaseLoginListActivity happen
                                        // whether or not paymentconfirm/0 succeeded. The activity
                                        // is finished right after the error dialog is requested,
                                        // and ctx must be an Activity.
                                        T4CBaseApplication.getInstance().logout();
                                        
                                        Activity activity = ((Activity) ctx);
                        				Intent intent = new Intent(activity, BaseLoginListActivity.class);
                        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        				activity.startActivity(intent);
                        				activity.finish();
                                    }
                                }.execute();
                            }
                        }, null, null);
                    }
                }
                else if (errorCode == 1109) // Remind me later (Payment Confirmation)
                {
                    // In this overload the first label and listener slots are null. The OK
                    // listener sends paymentconfirm/0 and the remind-me-later listener sends
                    // paymentconfirm/2. This branch uses neither the lock nor a flag, so repeated
                    // 1109 errors can each show a dialog.
                    Dialogs.ShowMessage(ctx, "", errorDetail, null, null, ctx.getResources().getString(R.string.dialog_ok_button), new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            
                            new AsyncTask<Void, Void, Void>()
                            {
                                private Exception mException;
                                private ProgressDialogComponent mProgressDialog;
                                
                                @Override
                                protected void onPreExecute()
                                {
                                    super.onPreExecute();
                                    
                    				mProgressDialog = new ProgressDialogComponent(ctx);
                    				mProgressDialog.show();
                                    mProgressDialog.setText(null);
                                }
                                
                                @Override
                                protected Void doInBackground(Void... params)
                                {
                                    try
                                    {
                                        // Same endpoint and value that the no button of the 1108
                                        // dialog sends, but without logout or navigation
                                        // afterwards.
                                        String url = "_IPADDRESS_/common.service/analysis.svc/paymentconfirm/0";
                                        BaseData baseData = new BaseData();
        								baseData.get(url);
                                    }
                                    catch (Exception e)
                                    {
                                        mException = e;
                                    }
                                    return null;
                                }
                                
                                @Override
                                protected void onPostExecute(Void result)
                                {
                                    mProgressDialog.dismiss();
                                }
                            }.execute();
                        }
                    }, ctx.getResources().getString(R.string.remindMeLater), new OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            
                            new AsyncTask<Void, Void, Void>()
                            {
                                private Exception mException;
                                private ProgressDialogComponent mProgressDialog;
                                
                                @Override
                                protected void onPreExecute()
                                {
                                    super.onPreExecute();
                                    
                    				mProgressDialog = new ProgressDialogComponent(ctx);
                    				mProgressDialog.show();
                                    mProgressDialog.setText(null);
                                }
                                
                                @Override
                                protected Void doInBackground(Void... params)
                                {
                                    try
                                    {
                                        // Value 2 is sent only from the remind-me-later button.
                                        String url = "_IPADDRESS_/common.service/analysis.svc/paymentconfirm/2";
                                        BaseData baseData = new BaseData();
        								baseData.get(url);
                                    }
                                    catch (Exception e)
                                    {
                                        mException = e;
                                    }
                                    return null;
                                }
                                
                                @Override
                                protected void onPostExecute(Void result)
                                {
                                    mProgressDialog.dismiss();
                                }
                            }.execute();
                        }
                    });
                }
                else
                {
                    // Any code not handled above, including 500, 503 and connection failures
                    // raised by CheckResponseObjectError, gets a plain error dialog with its
                    // detail.
                    Dialogs.ShowError(ctx, errorDetail);
                }
                
            }
            else
            {
                // Exceptions that are not ResponseException, such as DeserializationException or
                // an IOException rethrown from the response, show their message, or toString()
                // when the message is null or empty.
                String errorMsg = !TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : ex.toString();
                Dialogs.ShowError(ctx, errorMsg);
            }
        }
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single ResponseModel.
     * @param url
     * @return ResponseModel.Data
     * @throws Exception
     */
    protected <T> T getModel(String url, Type type) throws Exception
    {
        // A null key means no timing object is created and nothing is added to PerformanceLogData.
        return getModel(url, type, null);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single ResponseModel.
     * @param url
     * @return ResponseModel.Data
     * @throws Exception
     */
    @SuppressWarnings(
    { "unchecked" })
    protected <T> T getModel(String url, Type type, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // A timing log is created only for a non-empty key. Every later write to log is guarded,
        // and HttpHelper gets null when no timing is wanted.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        T result = null;
        ResponseModel<T> responseModel = null;
        // One helper is created per call for this URL and closed at the end of the successful
        // path.
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject = httpHelper.get(log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        // CheckResponseObjectError has already thrown for a transport exception or any status
        // other than 200. If the body stream is null, nothing is parsed, the model check is
        // skipped and null is returned.
        if (responseObject.Data != null)
        {
            // Starts empty so that, if reading the stream fails, the DeserializationException
            // carries "" as the raw body.
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                // The whole body is read into one string so it can be logged and attached to a
                // DeserializationException.
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                LogHelper.e("DBG", "devuser getModel response: " + jsonElement);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                // type must describe the full envelope, for example new
                // TypeToken<ResponseModel<Foo>>(){}.getType(), not Foo alone. The assignment to
                // ResponseModel<T> is unchecked.
                responseModel = gson.fromJson(jsonElement, type);
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                // Both read and parse failures are wrapped with the URL and the raw JSON, so the
                // error points at the exact payload.
                throw new DeserializationException(err.getMessage(), url, jsonElement);
            }
            
            // The cast is unchecked because T is erased. A mismatch between type and the caller's
            // T surfaces where the caller uses the result, not here.
            if (responseModel.Data != null)
            {
                result = (T) responseModel.Data;
            }
            
            try
            {
                // The model check runs after Data is taken out, so a ResponseException for a
                // non-success Meta.Code still carries whatever data the server sent.
                CheckResponseModelError(responseModel, result, url);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw e;
            }
        }
        
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            // Timing is recorded only when no exception was thrown above, under the caller's key.
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }
    
    /**
     * Despite the name, this sends a POST: the item is turned into JSON with toJson and posted as
     * the body. Any serialization failure becomes a SerializationException without the original
     * cause.
     */
    protected <T, S extends BaseModel> T getModel(String url, S item, Type type) throws Exception
    {
        String itemJson;
        try
        {
            itemJson = item.toJson();
        }
        catch (Exception e)
        {
            throw new SerializationException();
        }
        
        return getModel(url, itemJson, type);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single ResponseModel.
     * @param url
     * @param requestBody
     * @return ResponseModel.Data
     * @throws Exception
     */
    protected <T> T getModel(String url, String requestBody, Type type) throws Exception
    {
        // The POST variant of getModel with no key, so no timing is recorded.
        return getModel(url, requestBody, type, null);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single ResponseModel.
     * @param url
     * @param requestBody
     * @return ResponseModel.Data
     * @throws Exception
     */
    @SuppressWarnings(
    { "unchecked" })
    protected <T> T getModel(String url, String requestBody, Type type, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // The same flow as the GET getModel, except the request is a POST with requestBody, and a
        // DeserializationException also carries the request body.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        T result = null;
        ResponseModel<T> responseModel = null;
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject = httpHelper.post(requestBody, log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        if (responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                // The body string is not logged here, unlike the GET variant.
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                // type must describe a ResponseModel envelope whose Data matches T.
                responseModel = gson.fromJson(jsonElement, type);
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                throw new DeserializationException(err.getMessage(), url, requestBody, jsonElement);
            }
            
            if (responseModel.Data != null)
            {
                result = (T) responseModel.Data;
            }
            
            // Non-success codes throw ResponseException directly, with the parsed data attached.
            CheckResponseModelError(responseModel, result, url);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }

    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single List.
     * @param url
     * @return List
     * @throws Exception
     */
    protected <T> List<T> getModelList(String url, Type type) throws Exception
    {
        // Delegates with a null key, so no timing is recorded.
        return getModelList(url, type, null);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single List.
     * @param url
     * @return List
     * @throws Exception
     */
    @SuppressWarnings(
    { "unchecked" })
    protected <T> List<T> getModelList(String url, Type type, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // The list GET follows the getModel steps, but the envelope is a ResponseListModel and
        // Data is returned as List<T>.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        ResponseListModel<T> responseModel = null;
        List<T> result = null;
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject = httpHelper.get(log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        if (responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                // type must describe the list envelope, for example new
                // TypeToken<ResponseListModel<Foo>>(){}.getType(), so that Gson builds Foo
                // elements and not maps.
                responseModel = gson.fromJson(jsonElement, type);
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                throw new DeserializationException(err.getMessage(), url, jsonElement);
            }
            
            // A null Data leaves the result null and not an empty list, so callers must handle
            // null as well as an empty list.
            if (responseModel.Data != null) result = (List<T>) responseModel.Data;
            
            CheckResponseModelError(responseModel, result, url);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single List.
     * @param url
     * @param requestBody
     * @return List
     * @throws Exception
     */
    protected <T> List<T> getModelList(String url, String requestBody, Type type) throws Exception
    {
        // Delegates with a null key.
        return getModelList(url, requestBody, type, null);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single List.
     * @param url
     * @param requestBody
     * @return List
     * @throws Exception
     */
    @SuppressWarnings(
    { "unchecked" })
    protected <T> List<T> getModelList(String url, String requestBody, Type type, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // The POST list variant: requestBody is sent with httpHelper.post, and it is included in
        // any DeserializationException.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        ResponseListModel<T> responseModel = null;
        List<T> result = null;
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject = httpHelper.post(requestBody, log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        if (responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                responseModel = gson.fromJson(jsonElement, type);
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                throw new DeserializationException(err.getMessage(), url, requestBody, jsonElement);
            }
            
            // As in the GET list variant, a missing Data yields null.
            if (responseModel.Data != null)
            {
                result = (List<T>) responseModel.Data;
            }
            
            CheckResponseModelError(responseModel, result, url);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single Data.
     * @param url
     * @param item
     * @return Data
     * @throws Exception
     */
    protected <T, S extends BaseModel> T saveModel(String url, S item) throws Exception
    {
        // The item is serialized here so the string overload can post it. The envelope type is
        // fixed to ResponseModel<Object>.
        String itemJson;
        try
        {
            itemJson = item.toJson();
        }
        catch (Exception e)
        {
            throw new SerializationException();
        }
        
        // With Object as Data's type, Gson builds maps for JSON objects, lists for arrays and
        // Double for numbers, so the T that callers receive has those shapes.
        return saveModel(url, itemJson, new TypeToken<ResponseModel<Object>>()
        {
        }.getType());
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single Data.
     * @param url
     * @param item
     * @param logKey logging request
     * @return Data
     * @throws Exception
     */
    protected <T, S extends BaseModel> T saveModel(String url, S item, String logKey) throws Exception
    {
        // Same as the two-argument saveModel, but logKey turns on timing for this request.
        String itemJson;
        try
        {
            itemJson = item.toJson();
        }
        catch (Exception e)
        {
            throw new SerializationException();
        }
        
        return saveModel(url, itemJson, new TypeToken<ResponseModel<Object>>()
        {
        }.getType(), logKey);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single Data.
     * @param url
     * @param body
     * @return Data
     * @throws Exception
     */
    protected <T> T saveModel(String url, String body, Type type) throws Exception
    {
        // Delegates with a null key, so no timing is recorded.
        return saveModel(url, body, type, null);
    }
    
    /**
     * Base request method that uses Https and Http Helpers.
     * Given T is a single Data.
     * @param url
     * @param body
     * @param key logging request
     * @return Data
     * @throws Exception
     */
    @SuppressWarnings(
    { "unchecked" })
    protected <T> T saveModel(String url, String body, Type type, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // A save is a POST of body whose envelope is parsed with the given type, in the same steps
        // as getModel.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        T result = null;
        ResponseModel<T> responseModel = null;
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Call Http Helper
        HttpResponseObject responseObject = httpHelper.post(body, log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        // A null type skips parsing and the Meta.Code check entirely, so any 200 response counts
        // as success and null is returned.
        if (type != null && responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                responseModel = gson.fromJson(jsonElement, type);
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                // The exception carries the URL, the sent body and the received JSON.
                throw new DeserializationException(err.getMessage(), url, body, jsonElement);
            }
            
            if (responseModel.Data != null)
            {
                result = (T) responseModel.Data;
            }
            
            // For a non-success Meta.Code, the exception carries any data that was parsed.
            CheckResponseModelError(responseModel, result, url);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }
    
    /**
     * Base upload method that uses Http Helper.
     * @param filePath
     * @param fileContent
     * @return
     * @throws Exception
     */
    protected UploadResponseModel upload(String filePath, byte[] fileContent) throws Exception
    {
        // Delegates with a null key.
        return upload(filePath, fileContent, null);
    }
    
    /**
     * Base upload method that uses Http Helper.
     * @param filePath
     * @param fileContent
     * @return
     * @throws Exception
     */
    protected UploadResponseModel upload(String filePath, byte[] fileContent, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // The upload follows the same steps as getModel, but the URL and envelope type are fixed
        // here and the file bytes are sent through HttpHelper.upload.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        UploadResponseModel result = null;
        ResponseModel<UploadResponseModel> responseModel = null;
        
        // Create url
        String urlStr = String.format("_IPADDRESS_/common.service/file.svc/upload?filename=%s", filePath);
        
        // Call Http Helper
        HttpHelper httpHelper = new HttpHelper(urlStr);
        // The helper gets both the path and the raw bytes; the same path is also part of the URL
        // built above.
        HttpResponseObject responseObject = httpHelper.upload(filePath, fileContent, log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        
        if (responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                // The envelope type is fixed, so Data is parsed as an UploadResponseModel.
                responseModel = gson.fromJson(jsonElement, new TypeToken<ResponseModel<UploadResponseModel>>()
                {
                }.getType());
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception err)
            {
                err.printStackTrace();
                throw new DeserializationException(err.getMessage(), urlStr, jsonElement);
            }
            
            if (responseModel.Data != null)
            {
                result = responseModel.Data;
            }
            
            // urlStr, and not filePath, goes to the model check, whose URL split produces the
            // tracking label "file.svc/upload?filename=...".
            CheckResponseModelError(responseModel, result, urlStr);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
        
        return result;
    }
    
    /**
     * Http Get request.
     * @param url
     * @throws Exception
     */
    protected void get(String url) throws Exception
    {
        get(url, null);
    }
    
    /**
     * Http Get request.
     * @param url
     * @param key logging request
     * @throws Exception
     */
    protected void get(String url, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // A GET whose body is never read. Success means HttpHelper reported no exception and the
        // status was 200. The CheckException dialogs use this for their fire-and-forget endpoint
        // calls.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject = httpHelper.get(log);
        
        // Check the response object for any exceptions
        CheckResponseObjectError(responseObject);
        // Closed only after the status check passes.
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
    }
    
    /**
     * Http Post Request.
     * @param url
     * @throws Exception
     */
    protected void post(String url) throws Exception
    {
        // A null body selects the no-body post call below; both flags are false.
        post(url, null);
    }
    
    /**
     * Http Post Request.
     * @param url
     * @param body
     * @throws Exception
     */
    protected void post(String url, String body) throws Exception
    {
        // With both flags false, neither response check runs, so this returns normally even for a
        // transport exception or a non-200 status.
        post(url, body, false, false);
    }
    
    /**
     * Http Post Request.
     * @param url
     * @param body
     * @param callback
     * @param parseResponse
     * @throws Exception
     */
    protected void post(String url, String body, boolean callback, boolean parseResponse) throws Exception
    {
        post(url, body, callback, parseResponse, null);
    }
    
    /**
     * Http Post Request.
     * @param url
     * @param body
     * @param callback
     * @param parseResponse
     * @param key logging request
     * @throws Exception
     */
    protected void post(String url, String body, boolean callback, boolean parseResponse, String key) throws Exception
    {
        // measure time
        HttpRequestPerformanceLogModel log = null;
        // Timing is recorded only for a non-empty key, as in the other request methods.
        if (!TextUtils.isEmpty(key))
        {
            log = new HttpRequestPerformanceLogModel();
        }
        
        ResponseModel<Object> responseModel = null;
        HttpHelper httpHelper = new HttpHelper(url);
        
        // Get the HTTP response object
        HttpResponseObject responseObject;
        // A null body sends a POST with no content; any other string, even "", is sent as the
        // body.
        if (body != null)
        {
            responseObject = httpHelper.post(body, log);
        }
        else
        {
            responseObject = httpHelper.post(log);
        }
        
        // The callback flag alone decides whether transport exceptions and non-200 statuses are
        // raised.
        if (callback)
        {
            // Check the response object for any exceptions
            CheckResponseObjectError(responseObject);
        }
        
        // parseResponse decides whether the envelope is parsed and its Meta.Code checked. If
        // callback is false, this can parse the body of a non-200 response.
        if (parseResponse && responseObject.Data != null)
        {
            String jsonElement = "";
            
            try
            {
                // Make the response created by gson
                if (log != null) log.DataDeserializeStartTime = System.currentTimeMillis();
                
                jsonElement = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                
                GsonHelper gsonHelper = new GsonHelper();
                Gson gson = gsonHelper.Create();
                responseModel = gson.fromJson(jsonElement, new TypeToken<ResponseModel<Object>>()
                {
                }.getType());
                if (log != null) log.DataDeserializeEndTime = System.currentTimeMillis();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new DeserializationException(e.getMessage(), url, body, jsonElement);
            }
            
            // Data is not returned from post, so null is passed and any ResponseException carries
            // no data.
            CheckResponseModelError(responseModel, null, url);
        }
        httpHelper.closeConnection();
        
        // log
        if (log != null)
        {
            PerformanceLogData.addHttpRequestPerformance(key, log);
        }
    }
    
    /**
     * Checks the response object for any errors or exceptions.
     * Throwable exceptions raised from http methods are set into "Ex" field by the http method.
     * If there is no exception so far, the http status code is checked:
     * 500 - unhandled service error, 503 - server down or in maintenance,
     * any other status than 200 - connection error.
     * @param responseObject
     * @throws Exception
     */
    protected void CheckResponseObjectError(HttpResponseObject responseObject) throws Exception
    {
        // An exception recorded by HttpHelper is rethrown as-is, so callers can see IOExceptions
        // and other types, not only ResponseException.
        if (responseObject.Ex != null)
        { // http response has exception
            throw responseObject.Ex;
        }
        
        // Only 200 counts as success: 201 or 204 fall through to the connection alert branch
        // below.
        if (responseObject.StatusCode != HttpURLConnection.HTTP_OK)
        { // response status is not success
            if (responseObject.StatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
            { // unhandled exception thrown by the service
                // Status 500 becomes a ResponseException with code 500, an empty error type, a
                // localized message and no data.
                throw new ResponseException(responseObject.StatusCode, "", T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_UnhandledServiceError), null);
            }
            else if (responseObject.StatusCode == HttpURLConnection.HTTP_UNAVAILABLE)
            { // server is either down or in maintenance
                // A 503 body may hold a normal envelope. If reading or parsing it fails, the error
                // is ignored and jsonResponse stays null, which is treated as server down.
                ResponseModel<?> jsonResponse = null;
                try
                {
                    String jsonString = eu.torvaza.utils.TextUtils.InputStreamToString(responseObject.Data);
                    // convert to response object
                    GsonHelper gsonHelper = new GsonHelper();
                    Gson gson = gsonHelper.Create();
                    jsonResponse = gson.fromJson(jsonString, new TypeToken<ResponseModel<Object>>()
                    {
                    }.getType());
                }
                catch (Exception e)
                { // silent catch
                }
                
                // Unless the envelope parsed and Meta.Code equals MAINTENANCE_ERROR, a 503 is
                // reported as server unavailable.
                if (jsonResponse == null || jsonResponse.Meta.Code != T4CErrorCodes.MAINTENANCE_ERROR)
                { // creating the response object failed or it is no maintenance answer, server down
                    throw new ResponseException(responseObject.StatusCode, "", T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_ServerUnavailableMessage), null);
                }
                else if (jsonResponse.Meta.Code == T4CErrorCodes.MAINTENANCE_ERROR)
                { // server is in maintenance
                    Calendar c = Calendar.getInstance();
                    // In maintenance, ErrorDetail must hold epoch milliseconds. A non-numeric
                    // value throws NumberFormatException from here in place of the maintenance
                    // ResponseException.
                    c.setTimeInMillis(Long.parseLong(jsonResponse.Meta.ErrorDetail));
                    String serverInMaintenanceFormat = T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_ServerInMaintenanceMessage);
                    String estimatedEndDate = DateTimeUtils.getFormatedDateTime(c.getTime());
                    // The end time is formatted by DateTimeUtils and put into the format string
                    // resource, which has a single placeholder.
                    String serverInMaintenanceDetail = String.format(serverInMaintenanceFormat, estimatedEndDate);
                    
                    throw new ResponseException(responseObject.StatusCode, "", serverInMaintenanceDetail, null);
                }
            }
            else
            {
                // Any other non-200 status, such as 404 or 401, becomes the generic connection
                // alert, with the status kept as the error code.
                throw new ResponseException(responseObject.StatusCode, "", T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_ConnectionAlert), null);
            }
        }
    }
    
    /**
     * Checks response model code; if it is not 200, an event is tracked and a ResponseException is thrown.
     * Errors can be not succesfull operations, or silent errors from the service.
     * @param responseModel
     * @param data
     * @param url
     * @throws ResponseException
     */
    protected void CheckResponseModelError(ResponseBaseModel responseModel, Object data, String url) throws ResponseException
    {
        // Stays empty when the URL has no segments after the service name.
        String serviceFunction = "";
        
        // A missing envelope, for example when a 200 body is parsed to null, is reported as error
        // code 0 with "[ResponseIsNull]" appended to the connection alert.
        if (responseModel == null)
        {
            throw new ResponseException(0, "", T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_ConnectionAlert) + "\n[ResponseIsNull]", null);
        }
        else if (responseModel != null && responseModel.Meta.Code != T4CErrorCodes.SUCCESS)
        {
            // Both the configured IP and the literal "_IPADDRESS_/" prefix are stripped, so URLs
            // in either form split the same way.
            url = url.replace(T4CSettingsManager.getIp(), "");
            url = url.replace("_IPADDRESS_/", "");
            // Example: "_IPADDRESS_/common.service/analysis.svc/paymentconfirm/1" becomes
            // "common.service/analysis.svc/paymentconfirm/1", which splits into four parts. The
            // first part containing ".svc" is at index 1.
            String[] splitArray = url.split("/");
            // If no part contains ".svc", index 0 is used, so the first two path parts form the
            // service name.
            int contextIndx = 0;
            for (int i=0;i<splitArray.length;i++)
            {
                if (splitArray[i].contains(".svc"))
                {
                    contextIndx = i;
                    break;
                }
            }
            
            // In the example, serviceName is "analysis.svc/paymentconfirm" and the loop starts at
            // index 3.
            String serviceName = splitArray[contextIndx] + "/" + splitArray[contextIndx+1];
            int start = contextIndx+2;
            // The rest of the parts are joined with "/" and no trailing slash, so the example
            // gives serviceFunction "1" and the event label "1108-analysis.svc/paymentconfirm/1".
            for (int i=start;i<splitArray.length;i++)
            {
                serviceFunction += splitArray[i];
                if (i != splitArray.length-1)
                {
                    serviceFunction += "/";
                }
            }
            
            // The listed codes are tracked under the "Exception" category and every other
            // non-success code under "INFO"; the tracked value is always 0.
            if (responseModel.Meta.Code == 1000 || responseModel.Meta.Code == 1001 || responseModel.Meta.Code == 1002
            		|| responseModel.Meta.Code == 1003 || responseModel.Meta.Code == 1101 || responseModel.Meta.Code == 1103
            		|| responseModel.Meta.Code == 1104 || responseModel.Meta.Code == 1105 || responseModel.Meta.Code == 1106
            		|| responseModel.Meta.Code == 1107 || responseModel.Meta.Code == 1108) {
            	T4CBaseApplication.getInstance().trackEvent("Exception", responseModel.Meta.Code + "-" + serviceName + "/" + serviceFunction, 0);
            } else {
            	T4CBaseApplication.getInstance().trackEvent("INFO", responseModel.Meta.Code + "-" + serviceName + "/" + serviceFunction, 0);
            }
            
            LogHelper.e("DBG", "Basedata Exception code: " + responseModel.Meta.Code + ", errType: " + responseModel.Meta.ErrorType + ", detail: " + responseModel.Meta.ErrorDetail);
            // Meta.ErrorType becomes the exception's error type, which the update branches of
            // CheckException open as a URL, and data is attached so callers can still read a
            // partial result.
            throw new ResponseException(responseModel.Meta.Code, responseModel.Meta.ErrorType, responseModel.Meta.ErrorDetail, data);
        }
    }
}
